/*
 * Carries the left and right eye prescription values, distances, glasses angle and an in-range
 * flag for the verify screen. The handler passes the whole object to
 * CameraFragment.updateCurrentPrescriptionInfo, which reads these public fields.
 */
package com.melriro.core;

import com.google.gson.JsonObject;

public class ShowPrescriptionOnVerifyAction extends BaseAction {


    /**
     * Sphere, cylinder and axis values are kept as the text sent, with no numeric parsing.
     */
    public  String  l_sph;
    public  String l_cyl;
    public  String l_axis;
    public  String r_sph;
    public  String r_cyl;
    public String r_axis;
    public   int required_distance;
    public int phone_distance;
    public String glasses_distance;
    public String glasses_angle;
    public  boolean is_distance_in_range;

    @Override
    public void parseJson(JsonObject json) {
        super.parseJson(json);

        // Every key must be present: Gson's get returns null for an absent key, and isJsonNull
        // would then throw. A JSON null leaves the field as it was, which is null, 0 or false on a
        // fresh object.
        if(!json.get("l_sph").isJsonNull()) {
            l_sph= json.get("l_sph").getAsString();
        }

        if(!json.get("l_cyl").isJsonNull()) {
            l_cyl = json.get("l_cyl").getAsString();
        }

        if(!json.get("l_axis").isJsonNull()) {
            l_axis= json.get("l_axis").getAsString();
        }
        if(!json.get("r_sph").isJsonNull()) {
            r_sph = json.get("r_sph").getAsString();
        }

        if(!json.get("r_cyl").isJsonNull()) {
            r_cyl= json.get("r_cyl").getAsString();
        }

        if(!json.get("r_axis").isJsonNull()) {
            r_axis = json.get("r_axis").getAsString();
        }

        if(!json.get("glasses_distance").isJsonNull()) {
            glasses_distance = json.get("glasses_distance").getAsString();
        }

        if(!json.get("glasses_angle").isJsonNull()) {
            glasses_angle= json.get("glasses_angle").getAsString();
        }
        if(!json.get("phone_distance").isJsonNull()) {
            // getAsInt needs a number or a numeric string; anything else throws.
            phone_distance  =  json.get("phone_distance").getAsInt();
        }

        if(!json.get("required_distance").isJsonNull()) {
            required_distance = json.get("required_distance").getAsInt();
        }
        if(!json.get("is_distance_in_range").isJsonNull()) {
            is_distance_in_range = json.get("is_distance_in_range").getAsBoolean();
        }

    }


}
