/*
 * Runs still-picture, torch and calibration camera actions on Robolectric's camera, with the two
 * shadows named in Config and native graphics. Each test starts the host and sends a page whose
 * camera button carries an action built from STILL or CALIBRATE. It then opens the camera, taps
 * the button or feeds a preview frame, and waits for the upload in the backend's request log. The
 * calibration tests first clear TakeCalibratePicActionHandler's static verifyCameraHandler, which
 * outlives an activity.
 */
package com.melriro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.widget.Button;

import com.android.volley.AuthFailureError;
import com.melriro.core.config.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JpegYuvImageShadow.class, JpegCameraShadow.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StillAndCalibrationJobTest extends CameraHarness {

    // A format string whose %b fills isHighRes; one image at a 1280x720 preview, uploaded to
    // analyze/still.
    private static final String STILL = "{\"type\":\"TakeAnalyzeStillPicAction\",\"id\":\"s\",\"camera_mode\":\"back_camera\",\"number_of_images\":1,"
            + "\"url_request\":\"analyze/still\",\"compress\":0.9,\"preview_resolution_width\":1280,\"preview_resolution_height\":720,"
            + "\"scale_down_resolution_width\":null,\"scale_down_resolution_height\":null,\"crop_mode\":null,\"isHighRes\":%b}";
    // Ten images at a 1920x1080 preview, each frame posted to calibration/frame.
    private static final String CALIBRATE = "{\"type\":\"TakeCalibratePicAction\",\"id\":\"c\",\"camera_mode\":\"back_camera\",\"number_of_images\":10,"
            + "\"url_request\":\"calibration/frame\",\"compress\":0.9,\"preview_resolution_width\":1920,\"preview_resolution_height\":1080,"
            + "\"scale_down_resolution_width\":null,\"scale_down_resolution_height\":null,\"crop_mode\":null}";

    // Only the title and the JSON array of actions vary; the name and event stay fixed.
    private static String button(String title, String actions) {
        return "{\"name\":\"b\",\"buttonTitle\":\"" + title + "\",\"buttonActions\":" + actions + ",\"mixpanelEvent\":null}";
    }

    private Button cameraButton() {
        return shownCamera().getView().findViewById(R.id.camera_button_id);
    }

    @Test
    public void theLabButtonTakesAStillPictureAndUploadsIt() {
        startHost(true);
        send(page("LabPage", "\"takeAnalyzePicButton\":" + button("Shoot", "[" + String.format(STILL, false) + "]") + ",\"focusButton\":null"));
        Camera camera = openCamera();
        assertEquals("Shoot", cameraButton().getText().toString());
        // The upload's answer sets a tag, so finding the tag shows the answer was run.
        backend.answer("analyze/still", "[{\"type\":\"SetTagAction\",\"id\":\"t\",\"tag\":\"still\"}]");
        List<String> bodies = new CopyOnWriteArrayList<>();
        // Records the body of every finished request; getBody may throw AuthFailureError, which is
        // turned into a test failure.
        VolleyHelper.getRequestQueue().addRequestFinishedListener(request -> {
            try {
                // A request with no body, such as a GET, is recorded as an empty string.
                bodies.add(request.getBody() == null ? "" : new String(request.getBody()));
            } catch (AuthFailureError e) {
                throw new AssertionError(e);
            }
        });
        // This light reading is expected in an uploaded body as "light":"120.0".
        light(120f);
        cameraButton().performClick();
        // A second tap while the first shot is under way; the count below still requires a single
        // upload.
        cameraButton().performClick();
        // One image, numbered from 1 in the upload's fields.
        assertTrue(nextRequest(0, "POST /analyze/still").matches(".*length=1, startIndex=1, .*image1\\(\\d+ bytes\\), input1.*"));
        // With isHighRes false the picture width follows the 1280 preview; the later send with
        // true gives 1920.
        assertEquals(1280, camera.getParameters().getPictureSize().width);
        // Ten seconds of main looper time lets the delayed work after the upload run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor("the answer", () -> Preferences.getInstance().getTags().contains("still"));
        assertTrue(bodies.toString().contains("\"light\":\"120.0\""));
        assertEquals(1, backend.requests().stream().filter(line -> line.startsWith("POST /analyze/still")).count());

        int before = backend.requests().size();
        send("[" + String.format(STILL, true) + "]");
        nextRequest(before, "POST /analyze/still");
        assertEquals(1920, camera.getParameters().getPictureSize().width);
    }

    @Test
    public void newPictureSettingsDoNotWaitForACameraTheResumedPageHasNotOpenedYet() throws InterruptedException {
        startHost(true);
        send(page("LabPage", "\"takeAnalyzePicButton\":" + button("Shoot", "[" + String.format(STILL, false) + "]") + ",\"focusButton\":null"));
        openCamera();
        // Pausing and resuming leaves a resumed page whose camera has not been opened again.
        controller.pause().resume();
        // As the still and calibration actions do; on a thread of its own, as a wait for ever would hold this one.
        Thread change = new Thread(() -> shownCamera().changeCurrentCamera(CameraParameters.Builder.create().pictureSize(1920, 1080)));
        // A daemon, so a thread left waiting cannot keep the test JVM alive; join gives it five
        // seconds.
        change.setDaemon(true);
        change.start();
        change.join(5000);
        assertFalse("changeCurrentCamera still waits", change.isAlive());
    }

    @Test
    public void theTorchTogglesOnTheShownCamera() {
        startHost(true);
        send(page("LabPage", "\"takeAnalyzePicButton\":" + button("Torch", "[{\"type\":\"ToggleTorchAction\",\"id\":\"t\"}]")));
        Camera camera = openCamera();
        cameraButton().performClick();
        // The torch may be set off the test thread, hence the wait; the server's own toggle action
        // then turns it off.
        waitFor("torch on", () -> Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode()));
        send("[{\"type\":\"ToggleTorchAction\",\"id\":\"t2\"}]");
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    }

    @Test
    public void calibrationPicturesAreNumberedAndUploaded() {
        // The calibration handler is kept process-wide: start from none, as a new process does.
        ReflectionHelpers.setStaticField(TakeCalibratePicActionHandler.class, "verifyCameraHandler", null);
        startHost(true);
        send(page("CameraCalibrationMatrixTakePicPage", "\"url\":\"calibration/start\",\"button\":" + button("Take picture", "[" + CALIBRATE + "]") + ",\"actions\":[]"));
        Camera camera = openCamera();
        // Showing the calibration page posts to its start url before any picture is taken.
        nextRequest(0, "POST /calibration/start");
        cameraButton().performClick();
        // An empty YUV 4:2:0 frame for 1920x1080: 2073600 luma bytes plus half as many chroma
        // bytes, 3110400 in all.
        preview(camera, new byte[1920 * 1080 * 3 / 2]);
        String first = nextRequest(0, "POST /calibration/frame");
        // The first frame is number 0, reports the 1920 full width and carries a 36-character test
        // id of hex digits and dashes.
        assertTrue(first, first.matches(".*image\\(\\d+ bytes\\).*full_resolution_x=1920, .*calibrate_image_number=0, .*test_id=[-0-9a-f]{36}.*"));
        int before = backend.requests().size();
        send("[" + CALIBRATE + "]");
        preview(camera, new byte[1920 * 1080 * 3 / 2]);
        // A second action goes on counting at 1 rather than starting again at 0.
        assertTrue(nextRequest(before, "POST /calibration/frame").contains("calibrate_image_number=1, "));
    }

    @Test
    public void aRecreatedActivityCalibratesWithItsOwnCameraAndAction() {
        ReflectionHelpers.setStaticField(TakeCalibratePicActionHandler.class, "verifyCameraHandler", null);
        startHost(true);
        calibrate(CALIBRATE);
        nextRequest(0, "POST /calibration/frame");
        // The activity goes and comes back, as on a rotation; the server then asks for calibration again.
        controller.pause().stop().destroy();
        int before = backend.requests().size();
        startHost(true);
        // Waits for the new activity's next-action request before sending the page.
        nextRequest(before, "GET /flow/get-next-action");
        calibrate(CALIBRATE.replace("calibration/frame", "calibration/again"));
        nextRequest(before, "POST /calibration/again");
    }

    /** Shows the calibration page with a button for this action, taps it and hands the camera a frame. */
    private void calibrate(String action) {
        send(page("CameraCalibrationMatrixTakePicPage", "\"url\":\"calibration/start\",\"button\":" + button("Take picture", "[" + action + "]") + ",\"actions\":[]"));
        Camera camera = openCamera();
        cameraButton().performClick();
        preview(camera, new byte[1920 * 1080 * 3 / 2]);
    }
}
