/*
 * Lists what a tilt handler exposes. initHandler hands in the context, compression and crop
 * settings, extra data, upload service, action arrays, url and delay. The other methods cover
 * taking, waiting for and uploading pictures, the checkmark, and stopping. TiltBulkHandler shows
 * that initHandler must run before frames are handled.
 */
package com.melriro.core.tilt;

import android.content.Context;

import com.melriro.core.BaseAction;
import com.melriro.core.CropArea;

import java.util.HashMap;

public interface ITiltHandler {
    void startTakePicturesInLoop();

    void waitForTakingAllPictures();

    void playSoundAndShowCheckmark();

    void waitForUploadingAllPictures();

    void runTiltRequest();

    void stopThread();

    void executePreRunnableRequest();

    void initHandler(Context context, int compress, HashMap<String, Object> extraData, String cropMode, CropArea cropArea, ITiltUploadService tiltUploadService, BaseAction[] instructionActionsArray, String url, int delayBetweenPictures, BaseAction[] showProcessingPageActionArray);
}
