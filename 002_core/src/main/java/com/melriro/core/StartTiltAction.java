/*
 * Parses the settings of a tilt capture session. These are the instruction, the picture count and
 * timing, the request URL, the crop, the JPEG compression, the upload service and the actions
 * shown while processing. instructionAction, numOfPictures, delayBetweenPictures, maxSeries,
 * delayBeforeStartCapture and requestUrl are required. The other keys must still be present but
 * may be JSON null, which keeps the field's default.
 */
package com.melriro.core;

import com.google.gson.JsonObject;
import com.melriro.core.tilt.ITiltUploadService;

public class StartTiltAction extends BaseAction {
    public InstructionAction instructionAction;
    public int numOfPictures;
    public int delayBetweenPictures;
    public int maxSeries;
    public int delayBeforeStartCapture;
    /**
     * JPEG quality from 0 to 100; stays 50 when the JSON compress value is null.
     */
    public int compress = 50;
    public BaseAction[] processingInstructionActions;
    /**
     * Filled from the JSON key requestUrl; a path that the handler appends to the base URL.
     */
    public String requesUrl;
    public String tiltRequestType;
    public ITiltUploadService tiltReqeustUploadService;
    public String tiltMode;
    public String cropMode;
    public CropArea cropArea;
    public BaseAction[] showProcessingPageActionArray;

    @Override
    public void parseJson(JsonObject jsonObject) {
        super.parseJson(jsonObject);
        instructionAction = new InstructionAction();
        instructionAction.parseJson(jsonObject.get("instructionAction").getAsJsonObject());
        numOfPictures = jsonObject.get("numOfPictures").getAsInt();
        delayBetweenPictures = jsonObject.get("delayBetweenPictures").getAsInt();
        maxSeries = jsonObject.get("maxSeries").getAsInt();
        delayBeforeStartCapture = jsonObject.get("delayBeforeStartCapture").getAsInt();
        requesUrl = jsonObject.get("requestUrl").getAsString();
        if (!jsonObject.get("cropArea").isJsonNull()) {
            cropArea = new CropArea(jsonObject.get("cropArea").getAsJsonObject());
        }
        if (!jsonObject.get("cropMode").isJsonNull()) {
            cropMode = jsonObject.get("cropMode").getAsString();
        }
        if (!jsonObject.get("compress").isJsonNull()) {
            // JSON sends a fraction, so 0.8 becomes 80; the product is truncated, not rounded.
            compress = (int) (jsonObject.get("compress").getAsFloat() * 100);
        }
        if (!jsonObject.get("processingInstructionActions").isJsonNull()) {
            processingInstructionActions = new ActionAdapter().parseToBaseActionArray(jsonObject.get("processingInstructionActions").getAsJsonArray());
        }
        if (!jsonObject.get("tiltRequestType").isJsonNull()) {
            tiltRequestType = jsonObject.get("tiltRequestType").getAsString();
        }
        // Only the exact string video picks the video uploader; any other value, or a null or
        // absent type, gets the frame uploader.
        if ("video".equals(tiltRequestType)) {
            tiltReqeustUploadService = new TiltUploadVideoService();
        } else {
            tiltReqeustUploadService = new TiltFrameUploadService();
        }
        if (!jsonObject.get("tiltMode").isJsonNull()) {
            tiltMode = jsonObject.get("tiltMode").getAsString();
        }
        if (!jsonObject.get("cropArea").isJsonNull()) {
            cropArea = new CropArea(jsonObject.get("cropArea").getAsJsonObject());
        }
        if (!jsonObject.get("showProcessingPageActions").isJsonNull()) {
            showProcessingPageActionArray = new ActionAdapter().parseToBaseActionArray(jsonObject.get("showProcessingPageActions").getAsJsonArray());
        }
    }
}
