/*
 * Tests of the verification camera page. A page action opens the shadow camera, each preview frame
 * is uploaded to verify/frame with camera and sensor fields, and the actions in the backend's
 * answer are run. verificationPage() starts the host, sends the page and opens its camera. frame()
 * sets the backend's answer before sending a frame, then returns the first matching request logged
 * after that point. Sensor readings come from the harness's tilt() and light(). Other tests cover
 * lab pages, page resets, overlays, instruction text, images, sounds and timers, and the vertical
 * observer.
 */
package com.melriro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melriro.core.config.Preferences;
import com.melriro.core.menu.GlassesOnWebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JpegYuvImageShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VerificationJobTest extends CameraHarness {

    /**
     * Shared page body, ending in "actions": so that callers append an action array. It selects
     * the back camera, a 1280×720 preview, no scaling, no face detection and no crop.
     */
    private static final String VERIFY = "\"camera_mode\":\"back_camera\",\"preview_resolution_width\":1280,\"preview_resolution_height\":720,"
            + "\"scale_down_resolution_width\":null,\"scale_down_resolution_height\":null,\"url_request\":\"verify/frame\",\"should_detect_face\":false,"
            + "\"compress\":0.8,\"crop_mode\":\"none\",\"actions\":";
    /**
     * One YUV 4:2:0 frame for the 1280×720 preview, 1280 × 720 × 3 / 2 = 1,382,400 bytes, reused
     * by every test.
     */
    private static final byte[] FRAME = new byte[1280 * 720 * 3 / 2];

    /**
     * The image and sound arguments are spliced in unquoted, so callers pass "null" or a JSON
     * object.
     */
    private static String instruction(String id, String title, String image, String sound, String priority) {
        return "{\"type\":\"InstructionAction\",\"id\":\"" + id + "\",\"title\":\"" + title + "\",\"image\":" + image + ",\"sound\":" + sound
                + ",\"alignToLeft\":false,\"priority\":\"" + priority + "\",\"shouldDisplayInstructionText\":true}";
    }

    private Camera verificationPage(String actions) {
        // The host must be running before the page is sent, and the camera is opened only after
        // the page exists, so the returned Camera is the one the page uses.
        startHost(true);
        send(page("VerificationPage", VERIFY + actions));
        return openCamera();
    }

    private String instructionText() {
        return ((TextView) shownCamera().getView().findViewById(R.id.error_text)).getText().toString();
    }

    /** Sends a preview frame that the backend answers with these actions, and returns its upload. */
    private String frame(Camera camera, String answer) {
        // The answer is registered before the frame is sent so that this frame's upload receives
        // these actions. Counting requests first keeps an earlier upload from being matched.
        backend.answer("verify/frame", answer);
        int before = backend.requests().size();
        preview(camera, FRAME);
        return nextRequest(before, "POST /verify/frame");
    }

    private static String targetsValid(boolean valid) {
        return "[{\"type\":\"SetTargetsValidAction\",\"id\":\"t\",\"targets_valid\":" + valid + "}]";
    }

    @Test
    public void framesGoUpWithCameraAndSensorFieldsAndTheAnswersRun() {
        startHost(true);
        templateInterface().sendActionsToMobile(null);
        Camera camera = openCamera();
        // Gravity almost entirely along y. That gives pitch -90, and roll −atan(0.3 / 9.8) ≈
        // −1.75°, as asserted.
        tilt(0.3f, 9.8f, 0f);
        String first = frame(camera, targetsValid(false));
        // The request must carry a 36-character test id, an image part, and the lens and
        // video-resolution fields.
        assertTrue(first, first.matches(".*GlassesOn-Test-Id: [-0-9a-f]{36} .*image\\(\\d+ bytes\\).* efl=4.2, hor_fov=62.0, ver_fov=48.0, .*"
                + "video_resolution_x=1920, video_resolution_y=1080, pitch=-90.0, yaw=[-0-9.]+, roll=-1.75.*"));
        // Equal y and z components tilt the phone 45°, so the next upload reports pitch -45.0.
        tilt(0f, 6.9f, 6.9f);
        light(120f);
        String second = frame(camera, targetsValid(true));
        // The second upload still reports targets_valid=false: it carries the state set by the
        // first answer, before this frame's answer is applied.
        assertTrue(second, second.contains("pitch=-45.0") && second.contains("light=120.0") && second.contains("targets_valid=false"));
        waitFor("the answer's actions", () -> TargetsValidService.getInstance().isTargetsIsValid()); // they may run after the camera resumes
        // Only after the true answer has been applied does the next upload report
        // targets_valid=true.
        assertTrue(frame(camera, "{}").contains("targets_valid=true"));
        frame(camera, "[]");
    }

    @Test
    public void aCameraWithoutSeparateVideoSizesReportsItsLargestPreviewSize() {
        Camera device = Camera.open(0);
        // The device's parameters are changed before the page opens the camera: no video sizes,
        // and preview sizes 1280×720 and 640×480. Releasing it lets the page open it again.
        Camera.Parameters parameters = device.getParameters();
        parameters.remove("video-size-values");
        parameters.set("preview-size-values", "1280x720,640x480");
        device.setParameters(parameters);
        device.release();
        String upload = frame(verificationPage("[]"), "[]");
        // Without video sizes, the reported video resolution falls back to the largest preview
        // size.
        assertTrue(upload, upload.contains("video_resolution_x=1280, video_resolution_y=720, "));
    }

    @Test
    public void theLabPageRunsItsActionsOnTheBackCameraWithoutUploading() {
        startHost(true);
        // The page asks for the front camera, yet camera 0 is asserted to open, and no camera
        // output exists, so no frames are uploaded. The SetTagAction shows that the page's actions
        // still ran.
        send(page("VerificationPageLab", VERIFY.replace("back_camera", "front_camera") + "[{\"type\":\"SetTagAction\",\"id\":\"t\",\"tag\":\"lab\"}]"));
        openCamera();
        waitFor("page actions", () -> Preferences.getInstance().getTags().contains("lab"));
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertNull(shownCamera().getCameraOutput());
    }

    @Test
    public void resetAndGoBackReturnToVerification() {
        Camera camera = verificationPage("[]");
        CameraFragment verifying = shownCamera();
        // The frame's answer moves to a ListPage. The test then waits for that action's next-page
        // request and reports the template as loaded.
        backend.answer("verify/frame", "[{\"type\":\"GoToNextPageAction\",\"id\":\"a-away\",\"transitionType\":\"fadein\",\"finishPreviousPageRequestUrl\":null,\"sound\":null,"
                + "\"page\":{\"type\":\"ListPage\",\"id\":\"l\",\"webStage\":null,\"headerTitle\":null,\"mixpanelStep\":null,\"hamburgerIconColor\":null,"
                + "\"scanner_rect_width\":null,\"scanner_rect_height\":null,\"title\":\"Away\"}}]");
        preview(camera, FRAME);
        waitFor("the next page", () -> requested("GET /flow/get-next-action?version=3.0.915&actionId=a-away"));
        templateInterface().sendPageLoaded();
        waitFor("template shown", () -> host.getSupportFragmentManager().findFragmentById(R.id.tutorial_frame) instanceof GlassesOnWebViewFragment);

        // ResetToVerifyAction brings back the very same CameraFragment instance, and frames keep
        // uploading from it.
        send("[{\"type\":\"ResetToVerifyAction\",\"id\":\"r\"}]");
        camera = openCamera();
        assertSame(verifying, shownCamera());
        frame(camera, "[]");

        // Going back to the previous verification page creates a new camera fragment rather than
        // reusing the old one.
        send("[{\"type\":\"GoBackToPreviousVerificationPageAction\",\"id\":\"b\"}]");
        waitFor("a new verification camera", () -> shownCamera() != null && shownCamera() != verifying);
        frame(openCamera(), "[]");
    }

    @Test
    public void overlaysShowThePrescriptionAndTheFocusBorder() {
        verificationPage("[]");
        // The format slots are left sphere, right sphere, phone distance and whether the distance
        // is in range. The required distance is fixed at 450.
        String prescription = "{\"type\":\"ShowPrescriptionOnVerifyAction\",\"id\":\"x\",\"l_sph\":\"%s\",\"l_cyl\":\"-0.50\",\"l_axis\":\"90\",\"r_sph\":\"%s\","
                + "\"r_cyl\":\"-0.25\",\"r_axis\":\"85\",\"glasses_distance\":\"30\",\"glasses_angle\":\"0\",\"phone_distance\":%d,\"required_distance\":450,\"is_distance_in_range\":%b}";
        // A distance of 400 reported as out of range is drawn in red, and the focus border action
        // shows its indicator with "Focusing...".
        send("[" + String.format(prescription, "-1.25", "-1.00", 400, false) + ",{\"type\":\"ShowFocusBorderAction\",\"id\":\"f\"}]");
        View view = shownCamera().getView();
        assertEquals("-1.25", ((TextView) view.findViewById(R.id.prescription_left_sphere)).getText().toString());
        assertEquals("-1.00", ((TextView) view.findViewById(R.id.prescription_right_sphere)).getText().toString());
        TextView distance = view.findViewById(R.id.camera_distance_actual);
        assertEquals("400", distance.getText().toString());
        assertEquals(host.getResources().getColor(R.color.red), distance.getCurrentTextColor());
        assertEquals(View.VISIBLE, view.findViewById(R.id.camera_border_focus_indicator).getVisibility());
        assertEquals("Focusing...", ((TextView) view.findViewById(R.id.camera_border_focus_indicator_text)).getText().toString());

        // Zero spheres with the distance in range leave the prescription container hidden.
        send("[" + String.format(prescription, "0", "0", 0, true) + "]");
        assertEquals(View.GONE, view.findViewById(R.id.camera_prescription_container).getVisibility());
    }

    @Test
    public void instructionsShowTextAndImageAndPlayTheirSound() {
        // The title's HTML bold markup does not appear in the shown text. The sound file
        // hold-phone-straight.mp3 plays the raw resource hold_phone_straight.
        verificationPage("[" + instruction("i1", "Hold <b>still</b>", "{\"value\":\"qr_scan.png\"}", "{\"value\":\"hold-phone-straight.mp3\"}", "high") + "]");
        waitFor("instruction", () -> instructionText().equals("Hold still"));
        assertNotNull(((ImageView) shownCamera().getView().findViewById(R.id.content_pic)).getDrawable());
        ViewGroup.LayoutParams image = shownCamera().getView().findViewById(R.id.content_pic).getLayoutParams();
        assertEquals(image.width, image.height); // the square image is scaled up square
        DataSource sound = DataSource.toDataSource(host, Uri.parse("android.resource://" + host.getPackageName() + "/raw/hold_phone_straight"));
        waitFor("sound", () -> {
            // SoundManager's player is a private field, so it is read by reflection. The wait ends
            // once that player has the expected source and is started.
            MediaPlayer player = ReflectionHelpers.getField(SoundManager.get(), "mMediaPlayer");
            return player != null && sound.equals(shadowOf(player).getDataSource()) && shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED;
        });
        assertEquals("i1", LastInstructionActionsHolder.getInstance().getLastInstructionActionId());
        // A low-priority instruction that arrives while a sound is playing is dropped, so the text
        // stays the same.
        send("[" + instruction("i0", "Dropped while a sound plays", "null", "null", "low") + "]");
        assertEquals("Hold still", instructionText());

        // The timed instruction appears only after its 5 s timer: it is not shown at 4 s, and is
        // shown once 6 s have passed.
        send("[{\"type\":\"InstructionWithTimerAction\",\"id\":\"w\",\"timer\":5,\"instructionAction\":"
                + instruction("i2", "Still there?", "null", "null", "high") + "}]");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("Hold still", instructionText());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor("the timed instruction", () -> instructionText().equals("Still there?"));
    }

    @Test
    public void anInstructionDueAfterTheCameraPageLeftDoesNotHoldUpLaterSounds() {
        // Every sound reports a 3000 ms duration, so the instruction sound is still playing when
        // the page changes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0)); // outlasts the page change
        verificationPage("[" + instruction("i1", "Hold still", "null", "{\"value\":\"hold-phone-straight.mp3\"}", "high") + "]");
        waitFor("sound", () -> SoundManager.get().isPlaying());
        CameraFragment camera = shownCamera();
        // This instruction is queued behind the playing sound.
        send("[" + instruction("i2", "Due after the sound", "null", "null", "high") + "]");
        // A web page by href, which (unlike other pages) leaves the queued instruction in place.
        send(page("WebViewPage", "\"href\":\"pages/info\",\"shouldDisplayHeader\":false,\"button\":null,\"buttons\":[]"));
        WebView web = GlassesonSdkWebViewLoaderService.getInstance().getWebView();
        // The web view's finished-loading callback is called by hand so that the web page replaces
        // the camera page.
        shadowOf(web).getWebViewClient().onPageFinished(web, backend.baseUrl() + "pages/info");
        waitFor("the camera page gone", () -> camera.getActivity() == null);
        // A sound played after the camera page has left must still start, even though the queued
        // instruction is never shown.
        GlassesonSDK.get().playSound(new ArrayList<>(Arrays.asList("oops")), null);
        waitFor("a later sound", () -> "oops".equals(SoundManager.get().printCurrentMusic()));
    }

    @Test
    public void theUploadCountsTheRepeatsOfTheLastInstructionOnly() {
        Camera camera = verificationPage("[]");
        // The ids run a, a, b, b. The upload counts repeats of the last id only, so b's one repeat
        // gives 1 and a's repeat is not added.
        for (String id : new String[] {"a", "a", "b", "b"}) {
            send("[" + instruction(id, "Step " + id, "null", "null", "high") + "]");
        }
        String upload = frame(camera, "[]");
        assertTrue(upload, upload.contains("count_action_id=1,"));
    }

    @Test
    public void theVerticalObserverHaltsFramesWhileThePhoneIsNotUpright() {
        // The upper and lower vertical thresholds are 120 and 60, the sound threshold is 30, and a
        // single upright instruction is given.
        Camera camera = verificationPage("[{\"type\":\"StartVerticalObserverAction\",\"id\":\"v\",\"highVerticalThreshold\":120,\"lowVericalThreshold\":60,"
                + "\"verticalPlaySoundThreshold\":30,\"instrcution_actions\":[" + instruction("up", "Hold the phone upright", "null", "null", "high") + "]}]");
        // Tilts are applied only after the observer has registered with the sensor manager.
        waitFor("observer", () -> com.melriro.core.sensor.SensorManager.getinstance().countObservers() > 0);
        int before = backend.requests().size();
        tilt(0f, 6.9f, 6.9f);
        waitFor("instruction", () -> instructionText().equals("Hold the phone upright"));
        // Frames delivered at a 45° tilt and lying flat go straight to the shadow camera, and they
        // produce no upload.
        shadowOf(camera).invokePreviewCallback(FRAME);
        tilt(0f, 0f, 9.8f);
        shadowOf(camera).invokePreviewCallback(FRAME);
        tilt(0.3f, 9.8f, 0f);
        preview(camera, FRAME);
        // The first upload after the count is the upright frame's, with pitch -90, so neither
        // halted frame was sent.
        assertTrue(nextRequest(before, "POST /verify/frame").contains("pitch=-90.0"));
    }
}
