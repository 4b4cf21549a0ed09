/*
 * Describes a web page that carries a prescription. parseJson lets the base page parse the shared
 * fields and records the id. It then copies pd and the is_pd_oor flag from the nested prescription
 * object into prescriptionObject, under the keys pd and isPdOutOfRange. A missing or JSON-null
 * prescription is only logged.
 */
package com.melriro.core;

import com.google.gson.JsonObject;
import com.melriro.core.logs.Logger;
import com.melriro.core.logs.loggly.LogglyException;

public class PrescriptionPdAlertPage extends GlassesonPage {

    public JsonObject prescriptionObject = new JsonObject();
    public JsonObject prescriptionObjectFull ;
    public MixpanelEventNew mixpanelEvent;
    public void parseJson(JsonObject json) {
        super.parseJson(json);
        setId(json.get("id"));
        if(json.get("prescription") != null && !json.get("prescription").isJsonNull() ) {
            prescriptionObjectFull = json.get("prescription").getAsJsonObject();

            if(prescriptionObjectFull != null) {
                prescriptionObject.add("pd", prescriptionObjectFull.get("pd"));
                prescriptionObject.add("isPdOutOfRange", prescriptionObjectFull.get("is_pd_oor"));
            }else {
                Logger.d("PrescriptionPdAlertPage", "prescription is null", new LogglyException("prescription is null"));
            }

        }else {
            Logger.d("PrescriptionPdAlertPage" , "prescription is missing",new LogglyException("prescription is missing"));
        }

}
    /**
     * Always true, so this page is treated as a web page.
     */
    public boolean isWebPage() {
        return true;
    }
}
