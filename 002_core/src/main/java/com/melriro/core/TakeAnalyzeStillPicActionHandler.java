/*
 * Takes one analyze still picture. It builds the upload extras, creates a StillsPicCameraHandler
 * with a square rotate-crop editor and the full request URL, and sets the camera's picture size.
 * That size comes from the camera's high video resolution when isHighRes is set, otherwise from
 * the action's preview resolution. The handler is installed as the camera output when needed, and
 * then a still is taken.
 */
package com.melriro.core;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Size;

import com.melriro.core.config.Preferences;

import java.util.HashMap;

public class TakeAnalyzeStillPicActionHandler implements IActionHandler<TakeAnalyzeStillPicAction> {

    StillsPicCameraHandler stillsPicCameraHandler;
    CameraFragment cameraFragment;

    @Override
    public void handle(final Activity activity, final TakeAnalyzeStillPicAction action) {

        final HashMap<String, Object> extraData = new HashMap<String, Object>();
        // The number of images fills both numOfPictures and maxSeries.
        extraData.put("numOfPictures", action.number_of_images);
        extraData.put("maxSeries", action.number_of_images);
        cameraFragment = ((CameraFragment.CameraFragmentInteraction) activity).getCameraFragment();
        stillsPicCameraHandler = new StillsPicCameraHandler(activity, new EditBitmapActionRotateCropSquare(), action.compress, Preferences.getInstance().getBaseUrl() + action.url_request, extraData);
        Size previewSize = new Size(action.preview_resolution_width, action.preview_resolution_height);
        if(action.isHighRes) {
            Camera.Size videoSize = cameraFragment.getCameraVideoHightResoultion();
            setCameraPictureResoultion(videoSize.width, videoSize.height);
        } else {
            setCameraPictureResoultion(previewSize.getWidth(), previewSize.getHeight());
        }

        // Installs the new handler only when the fragment has no output or the output has no
        // handler.
        if(cameraFragment.getCameraOutput() == null || cameraFragment.getCameraOutput().getCameraHandler() == null) {
            ((CameraFragment.CameraFragmentInteraction) activity).setLastCameraHandler(stillsPicCameraHandler);
            cameraFragment.cameraOutput(stillsPicCameraHandler);
        }

        // StillsPicCameraHandler does not override equals, so this is an identity check against
        // the handler created in this call. Otherwise the new handler is installed before the
        // picture is taken.
        if (((CameraFragment.CameraFragmentInteraction) activity).getLastVerifyCameraHandler().equals(stillsPicCameraHandler)) {
            cameraFragment.takeStillsPicture();
        }
        else {
            ((CameraFragment.CameraFragmentInteraction) activity).setLastCameraHandler(stillsPicCameraHandler);
            cameraFragment.cameraOutput(stillsPicCameraHandler);
            cameraFragment.takeStillsPicture();
        }
    }
    /**
     * Uses the cameraFragment field, so it must run after handle has assigned it.
     */
    protected void setCameraPictureResoultion(int width, int height) {
        cameraFragment.changeCurrentCamera(CameraParameters.Builder.create().pictureSize(width, height));
    }
}
