package com.melriro.core;

import android.app.Activity;
import android.util.Size;

import java.util.HashMap;

/**
 * Sets up one calibration capture run; the verify handler is shared statically, so later actions
 * in the same activity reuse it instead of building a new one.
 */
public class TakeCalibratePicActionHandler implements IActionHandler<TakeCalibratePicAction> {
    private CameraFragment cameraFragment;
    private static VerifyCameraCalibrationHandler verifyCameraHandler = null;
    @Override
    public void handle(Activity activity, TakeCalibratePicAction takeCalibratePicAction) {
        HashMap<String, Object> extraData = new HashMap<>();
        extraData.put("numOfPictures",takeCalibratePicAction.number_of_images);
        extraData.put("maxSeries", 1);
        // Each call takes the next calibration image number and then increments the shared
        // counter.
        extraData.put("calibrate_image_number", CameraFragment.calibrateCameraImageNumber.getAndIncrement());
        extraData.put("test_id", UserIdentificationService.getInstance().getTestId());
        cameraFragment =((CameraFragment.CameraFragmentInteraction) activity).getCameraFragment();
        // The first call in an activity fixes compress and url_request for the shared handler; later
        // calls in that activity only replace its extra data.
        if(verifyCameraHandler==null || verifyCameraHandler.activity.get()!=activity) {
            verifyCameraHandler = new VerifyCameraCalibrationHandler(activity,
                    new EditBitmapActionRotateToLeft(), takeCalibratePicAction.compress,
                    takeCalibratePicAction.url_request,
                    extraData);
        } else {
            // After the increment above, a value of 1 means this call took image number 0, the
            // first of a new calibration series, so earlier state is cleared.
            if(CameraFragment.calibrateCameraImageNumber.get()==1) {
                verifyCameraHandler.reset();
            }
            verifyCameraHandler.setExtraData(extraData);
        }

        // ---------------- creating the actual picture taking --------------//
        Size pictureSizeToTakePicture = new Size(
                takeCalibratePicAction.preview_resolution_width,
                takeCalibratePicAction.preview_resolution_height);
        cameraFragment.changeCurrentCamera( CameraParameters
                .Builder
                .create()
                .pictureSize(pictureSizeToTakePicture.getWidth(),pictureSizeToTakePicture.getHeight()));
        // When the activity's last handler is this one and camera output exists, output is
        // resumed; otherwise the handler is registered and a new listener is started.
        if(verifyCameraHandler.equals(((CameraFragment.CameraFragmentInteraction) activity).getLastVerifyCameraHandler())
                && ((CameraFragment.CameraFragmentInteraction) activity).getCameraFragment().getCameraOutput()!=null){
            // reuse the running camera output
            ((CameraFragment.CameraFragmentInteraction) activity).getCameraFragment().getCameraOutput().resume();
        } else {
            //start to take bulk
            ((CameraFragment.CameraFragmentInteraction) activity).setLastCameraHandler(verifyCameraHandler);
            cameraFragment.cameraOutput(verifyCameraHandler).startCameraOutputListener();
        }
    }
}
