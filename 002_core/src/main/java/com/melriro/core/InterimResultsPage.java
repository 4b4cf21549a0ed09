/*
 * Describes an interim results web page parsed from server JSON. Besides the base fields and the
 * id, parseJson copies a fixed subset of the nested prescription_view.prescription object into
 * prescriptionObject.
 */
package com.melriro.core;

import com.google.gson.JsonObject;

public class InterimResultsPage extends GlassesonPage implements IGlassesonPage {

    public String title;
    public MixpanelEventNew mixpanelEvent;
    public String id;
    public JsonObject prescriptionObjectFull;
    public JsonObject prescriptionObject = new JsonObject();

    @Override
    public boolean isWebPage() {
        return true;
    }

    @Override
    public void parseJson(JsonObject jsonObject) {
        super.parseJson(jsonObject);

        // Both prescription_view and its prescription must be present and not JSON null. Otherwise
        // prescriptionObject stays empty.
        if(jsonObject.has("prescription_view") && !jsonObject.get("prescription_view").isJsonNull()
                && jsonObject.get("prescription_view").getAsJsonObject().has("prescription") && !jsonObject.get("prescription_view").getAsJsonObject().get("prescription").isJsonNull()) {
            prescriptionObjectFull = jsonObject.get("prescription_view").getAsJsonObject().get("prescription").getAsJsonObject();

            if (prescriptionObjectFull != null) {
                // Copies l_sph, l_cyl, l_axis, r_sph, r_cyl, r_axis and pd under the same keys,
                // and renames is_pd_oor to isPdOutOfRange. Other keys of the source are left out.
                prescriptionObject.add("l_sph", prescriptionObjectFull.get("l_sph"));
                prescriptionObject.add("l_cyl", prescriptionObjectFull.get("l_cyl"));
                prescriptionObject.add("l_axis", prescriptionObjectFull.get("l_axis"));
                prescriptionObject.add("r_sph", prescriptionObjectFull.get("r_sph"));
                prescriptionObject.add("r_cyl", prescriptionObjectFull.get("r_cyl"));
                prescriptionObject.add("r_axis", prescriptionObjectFull.get("r_axis"));
                prescriptionObject.add("pd", prescriptionObjectFull.get("pd"));
                prescriptionObject.add("isPdOutOfRange", prescriptionObjectFull.get("is_pd_oor"));
            }
        }

        setId(jsonObject.get("id"));
    }
}
