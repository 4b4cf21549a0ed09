/*
 * Turns one JSON action into capture settings: camera mode, image count, upload URL and
 * compression are read from required keys, while preview size, scale-down size and crop mode are
 * read only when their value is not JSON null.
 */
package com.melriro.core;

import com.google.gson.JsonObject;
import com.melriro.core.config.CameraMode;

/**
 * This takes the picture if you want to send it to the server for analysis
 */
public class TakePicAction extends BaseAction {
    CameraMode camera_mode;
    int number_of_images;
    String url_request;
    int compress;
    int scale_down_resolution_width;
    int scale_down_resolution_height;
    String crop_mode;
    public int preview_resolution_width;
    public int preview_resolution_height;

    @Override
    public void parseJson(JsonObject json) {
        super.parseJson(json);
        // The string must match a CameraMode constant exactly, or valueOf throws
        // IllegalArgumentException.
        camera_mode = CameraMode.valueOf(json.get("camera_mode").getAsString());
        number_of_images = json.get("number_of_images").getAsInt();
        url_request = json.get("url_request").getAsString();
        // Stored as a percentage, so a JSON value of 0.85 becomes 85; the cast truncates, so 0.855
        // also gives 85.
        compress = (int) (json.get("compress").getAsFloat() * 100);
        // Each optional key must still be present, since only a JSON null value is checked; a null
        // leaves the field at its default of 0 or null.
        if (!json.get("preview_resolution_width").isJsonNull()) {
            preview_resolution_width = json.get("preview_resolution_width").getAsInt();
        }

        if (!json.get("preview_resolution_height").isJsonNull()) {
            preview_resolution_height = json.get("preview_resolution_height").getAsInt();
        }

        if (!json.get("scale_down_resolution_width").isJsonNull()) {
            scale_down_resolution_width = json.get("scale_down_resolution_width").getAsInt();
        }

        if (!json.get("scale_down_resolution_height").isJsonNull()) {
            scale_down_resolution_height = json.get("scale_down_resolution_height").getAsInt();
        }

        if (!json.get("crop_mode").isJsonNull()) {
            crop_mode = json.get("crop_mode").getAsString();
        }
    }
}
