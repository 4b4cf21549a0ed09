/*
 * Parses an action that publishes a prescription. After the base fields, when a non-null
 * prescription is present, it copies l_sph, l_cyl, l_axis, their r_ counterparts and pd into
 * prescriptionObject under the same keys. The handler passes that object on to the SDK listener.
 */
package com.melriro.core;

import com.google.gson.JsonObject;

public class PublishPrescriptionAction extends BaseAction {
    public JsonObject prescriptionObject = new JsonObject();
    public JsonObject prescriptionObjectFull ;

    @Override
    public void parseJson(JsonObject json) {
        super.parseJson(json);
        if( json.get("prescription") != null && !json.get("prescription").isJsonNull() ) {
            prescriptionObjectFull = json.get("prescription").getAsJsonObject();

            if(prescriptionObjectFull != null) {
                // A key absent from the source is added as null, which Gson's JsonObject.add
                // stores as JsonNull.
                prescriptionObject.add("l_sph", prescriptionObjectFull.get("l_sph"));
                prescriptionObject.add("l_cyl", prescriptionObjectFull.get("l_cyl"));
                prescriptionObject.add("l_axis", prescriptionObjectFull.get("l_axis"));
                prescriptionObject.add("r_sph", prescriptionObjectFull.get("r_sph"));
                prescriptionObject.add("r_cyl", prescriptionObjectFull.get("r_cyl"));
                prescriptionObject.add("r_axis", prescriptionObjectFull.get("r_axis"));
                prescriptionObject.add("pd", prescriptionObjectFull.get("pd"));
            }

        }
    }
}
