/*
 * Page parsed from JSON that keeps the full prescription object from prescription_view and a
 * reduced copy with eight fields; isWebPage always returns true.
 */
package com.melriro.core;

import com.google.gson.JsonObject;

public class PrescriptionPage extends GlassesonPage implements  IGlassesonPage {

    public String id;

    public String title;

    public MixpanelEventNew mixpanelEvent;

    /**
     * The selected fields; starts empty and stays empty when the JSON has no prescription.
     */
    public JsonObject prescriptionObject;

    public JsonObject prescriptionObjectFull;



    public PrescriptionPage() {
        this.prescriptionObject = new JsonObject();
    }

    public void parseJson(JsonObject jsonObject) {
        super.parseJson(jsonObject);



        // Without a "prescription_view", or a "prescription" in it, the prescription stays empty.
        if (jsonObject.has("prescription_view") && !jsonObject.get("prescription_view").isJsonNull()
                && jsonObject.get("prescription_view").getAsJsonObject().has("prescription") && !jsonObject.get("prescription_view").getAsJsonObject().get("prescription").isJsonNull()) {
            // getAsJsonObject throws IllegalStateException if "prescription" is not a JSON object.
            this.prescriptionObjectFull = jsonObject.get("prescription_view").getAsJsonObject().get("prescription").getAsJsonObject();

            if (prescriptionObjectFull != null) {
                // Gson's add stores JsonNull for a null element, so a field missing from the full
                // object is still present here as null.
                prescriptionObject.add("l_sph", this.prescriptionObjectFull.get("l_sph"));
                prescriptionObject.add("l_cyl", this.prescriptionObjectFull.get("l_cyl"));
                prescriptionObject.add("l_axis", this.prescriptionObjectFull.get("l_axis"));
                prescriptionObject.add("r_sph", this.prescriptionObjectFull.get("r_sph"));
                prescriptionObject.add("r_cyl", this.prescriptionObjectFull.get("r_cyl"));
                prescriptionObject.add("r_axis", this.prescriptionObjectFull.get("r_axis"));
                prescriptionObject.add("pd", this.prescriptionObjectFull.get("pd"));
                // The source key is_pd_oor is renamed isPdOutOfRange.
                prescriptionObject.add("isPdOutOfRange", this.prescriptionObjectFull.get("is_pd_oor"));
            }
        }

        setId(jsonObject.get("id"));
    }


    public boolean isWebPage() {
        return true;
    }
}
