/*
 * Holds the server-configured settings of one verification camera step and fills them from a JSON
 * object. parseJson reads most keys directly, so a missing key makes get return null and the
 * following call throw. Only the two scale-down sizes tolerate an explicit JSON null, which leaves
 * them at 0. Send type and listener type start from fixed defaults, and any crop mode other than
 * none replaces the listener type and creates a crop action object.
 */
package com.melriro.core;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.melriro.core.config.CameraMode;
import com.melriro.core.config.CropType;

public class VerificationPage extends GlassesonPage implements IGlassesonPage {

    public CameraMode cameraMode;
    public String url;
    public IEditBitmapAction bitmapCropAction;
    public boolean shouldDetectFace;
    public SendTaskEnum sendType;
    public BaseAction[] actions;
    public int compress;
    public ListenerType listenerType;
    public CropType cropType;
    public int previewResolutionHeight;
    public int previewResolutionWidth;
    public int scale_down_resolution_width;
    public int scale_down_resolution_height;
    public Class multipartRequestClass;

    @Override
    public void parseJson(JsonObject propertiesFromServer) {
        super.parseJson(propertiesFromServer);
        setId(propertiesFromServer.get("id"));
        this.cameraMode = CameraMode.valueOf(propertiesFromServer.get("camera_mode").getAsString());
        this.previewResolutionWidth = propertiesFromServer.get("preview_resolution_width").getAsInt();
        this.previewResolutionHeight = propertiesFromServer.get("preview_resolution_height").getAsInt();
        // isJsonNull only covers a key present with null; an absent key returns Java null and
        // throws here.
        if (!propertiesFromServer.get("scale_down_resolution_width").isJsonNull())
            this.scale_down_resolution_width = propertiesFromServer.get("scale_down_resolution_width").getAsInt();
        if (!propertiesFromServer.get("scale_down_resolution_height").isJsonNull())
            this.scale_down_resolution_height = propertiesFromServer.get("scale_down_resolution_height").getAsInt();
        this.url = propertiesFromServer.get("url_request").getAsString();
        this.shouldDetectFace = propertiesFromServer.get("should_detect_face").getAsBoolean();
        this.sendType = SendTaskEnum.LowResFrame;
        // The server sends a fraction that becomes a whole percentage, truncated by the cast: 0.85
        // gives 85 and 0.859 also gives 85.
        this.compress = (int) (100 * propertiesFromServer.get("compress").getAsFloat());
        this.cropType = CropType.valueOf(propertiesFromServer.get("crop_mode").getAsString());
        this.actions = new ActionAdapter().parseToBaseActionArray(propertiesFromServer
                .get("actions").getAsJsonArray());
        // Default when cropping is off; the block below overrides it for any other crop mode.
        this.listenerType = ListenerType.TAKEPIC;
        try {
            if (cropType != null && !cropType.equals(CropType.none)) {
                this.listenerType = cropType.getListenerType();
                // The listener type is set before instantiation, so if creating the crop action
                // fails the exception is only printed, listenerType keeps the crop value and
                // bitmapCropAction stays null.
                this.bitmapCropAction = (IEditBitmapAction) cropType.getClassName().newInstance();
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        if(TextUtils.isEmpty(webStage))
            return "VerificationPage";
        // Capitalises the first letter of the stage, so a stage "lab" gives "LabVerificationPage".
        String webStagePretty = webStage.substring(0, 1).toUpperCase() + webStage.substring(1);
        return webStagePretty + "VerificationPage";
    }

}
