/*
 * Robolectric tests that start a tilt capture from the camera page and check what goes up to the
 * backend and what the screen shows afterwards. Each test builds a StartTiltAction with tilt() and
 * passes it to tiltWith(), which waits until the capture has taken over the camera output. The
 * test then feeds shadow preview frames with frames(), or a recorded video file, and waits on the
 * backend's logged requests with idleUntil or spinUntil. Requests are matched as text, so the part
 * order in the assertions follows the upload format. The multifocal test starts an ffmpeg process,
 * so ffmpeg must be on the path.
 */
package com.melriro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.CamcorderProfile;
import android.os.Looper;

import com.melriro.core.alert.AlertPageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** Jobs 21 (tilt capture and upload) and 22 (processing spinner), started by a frame answer on the scenario's camera page. */
@RunWith(RobolectricTestRunner.class)
public class TiltJobTest extends CameraPageHarness {

    /** A StartTiltAction (' for "); its processing instructions sound visit_clearly, image_blurry, oops. */
    private static String tilt(int pictures, int series, String url, String type, String mode, String cropArea, String processingPage) {
        // The crop mode is derived from cropArea: null gives "square", anything else "area". The
        // type and processingPage arguments are spliced in unquoted, so callers pass "null",
        // "'video'" or a JSON array. For example, tilt(2, 2, ...) asks for two pictures per series
        // and at most two series, so four frames are uploaded in two requests.
        return "[{'type':'StartTiltAction','id':'t1','instructionAction':" + instruction("i1", "Tilt slowly", "hold_phone_straight")
                + ",'numOfPictures':" + pictures + ",'delayBetweenPictures':10,'maxSeries':" + series + ",'delayBeforeStartCapture':0,'requestUrl':'" + url
                + "','cropArea':" + cropArea + ",'cropMode':'" + (cropArea == null ? "square" : "area") + "','compress':0.8,'processingInstructionActions':["
                + instruction("p1", "Done", "visit_clearly") + "," + instruction("p2", "Analyzing", "image_blurry") + "," + instruction("p3", "Almost there", "oops")
                + "],'tiltRequestType':" + type + ",'tiltMode':'" + mode + "','showProcessingPageActions':" + processingPage + "}]";
    }

    /** The tilt starts on the camera page and takes over its output. */
    private void tiltWith(String startTilt) {
        startOnCameraPageWith(startTilt);
        // Two conditions cover the two capture paths: video tilts install an ICameraVideoHandler,
        // and frame tilts set the shadow camera's private previewCallback field, which can only be
        // read by reflection.
        idleUntil("tilt output", () -> shownCamera().getCameraOutput().getCameraHandler() instanceof ICameraVideoHandler
                || ReflectionHelpers.getField(shadowOf(camera), "previewCallback") != null);
    }

    /** Preview frames further apart than the tilt's delay between pictures (each taken in by its own thread). */
    private void frames(int count) throws InterruptedException {
        // Each pass advances the main looper clock by 20 ms, which is more than the tilt's 10 ms
        // delay between pictures, so the next frame is not skipped.
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The buffer has 1280 × 720 × 3 / 2 = 1,382,400 bytes, the size of one YUV 4:2:0 frame
            // at the 1280×720 preview size.
            shadowOf(camera).invokePreviewCallback(new byte[1280 * 720 * 3 / 2]);
            // The real sleep gives work running outside the main looper time to take in the frame
            // before the next one arrives.
            Thread.sleep(30);
        }
    }

    private static int videoBytes(String request) {
        // Only the first "video(N bytes)" part is read. If there is none, the test fails with the
        // whole request as its message.
        Matcher video = Pattern.compile("video\\((\\d+) bytes\\)").matcher(request);
        assertTrue(request, video.find());
        return Integer.parseInt(video.group(1));
    }

    @Test
    public void bulkFramesGoUpOneSeriesPerRequestAndTheProcessingSpinnerEndsOnTheAnswer() throws Exception {
        // Two series of two pictures, plus a processing page action so that the spinner is shown
        // while the answer is pending.
        tiltWith(tilt(2, 2, "tilt/series", "null", "bulk", null, "[{'type':'StartMobileProcessingAction','id':'s1'}]"));
        // One more frame than the four that are needed, so the second series is never short of a
        // frame.
        frames(5);
        idleUntil("two series", () -> requests("POST /tilt/series").size() == 2);
        List<String> series = requests("POST /tilt/series");
        assertTrue(series.get(0), series.get(0).matches(".*GlassesOn-Tilt-Pass-Oor: true.* parts: version=3.0.915, length=2, startIndex=1, "
                + "software_version=35, image1\\(\\d+ bytes\\), input1\\(\\d+ bytes\\), image2\\(\\d+ bytes\\), input2\\(\\d+ bytes\\)"));
        // Frame numbering runs across series: the second request starts at index 3 and carries
        // frames 3 and 4, not 1 and 2 again.
        assertTrue(series.get(1), series.get(1).contains("startIndex=3, software_version=35, image3(") && series.get(1).contains("input4("));
        assertTrue(shown() instanceof SpinnerFragment);
        // The spinner stays up until the answer's page script arrives, allowing at most 2500 ms.
        spinUntil("the answer after the spinner", 2500, () -> lastTemplateScript().contains("p-tilt-done"));
    }

    @Test
    public void bulkFramesCarryTheirCropOriginAsBottomCrop() throws Exception {
        tiltWith(tilt(2, 1, "tilt/upload", "null", "bulk", null, "null"));
        // The handler is captured before any frames are sent so its collected frame list can be
        // read by reflection after the upload.
        Object handler = shownCamera().getCameraOutput().getCameraHandler();
        frames(3);
        idleUntil("upload", () -> requested("POST /tilt/upload"));
        CameraData first = ReflectionHelpers.<List<CameraData>>getField(handler, "cameraDataArrayList").get(0);
        // With the square crop of a 1280×720 frame, the horizontal crop origin is positive and is
        // the same value stored as the bottom crop height.
        assertTrue(first.crop_origin_x > 0);
        assertEquals(first.crop_origin_x, first.bottomCropHeight);
    }

    @Test
    public void spinnerCountsPlaysProcessingInstructionsInOrderAndFinishesWhenTheAnswerArrives() throws Exception {
        tiltWith(tilt(2, 1, "tilt/upload", "null", "bulk", null, "null"));
        // Stopping the shared Volley queue holds the upload unanswered, so the spinner's
        // instructions and counter can be watched. The finally block restarts it even if an
        // assertion fails.
        VolleyHelper.getRequestQueue().stop();
        try {
            frames(3);
            spinUntil("spinner", 1000, () -> shown() instanceof SpinnerFragment && shownText(R.id.processing).equals("Analyzing"));
            // By this point the tilt's own instruction and the first two processing instructions
            // have each played their sound, in order.
            assertEquals(Arrays.asList("hold_phone_straight", "visit_clearly", "image_blurry"), sounds);
            spinUntil("next instruction", 3000, () -> shownText(R.id.processing).equals("Almost there"));
            spinUntil("its sound", 1000, () -> sounds.size() == 4);
            assertEquals("oops", sounds.get(3));
            // The percentage counter keeps running for up to 7 s while no answer has come back.
            spinUntil("counting", 7000, () -> shownText(R.id.spinner_percentages).equals("10%"));
            assertFalse(lastTemplateScript().contains("p-tilt-result"));
        } finally {
            VolleyHelper.getRequestQueue().start();
        }
        idleUntilAnswered("tilt/upload");
        spinUntil("the answer after a rapid finish", 2500, () -> lastTemplateScript().contains("p-tilt-result"));
        // Finishing on the answer plays no further instruction sound, so the count stays at four.
        assertEquals(4, sounds.size());
    }

    @Test
    public void videoTiltCropsFramesAndUploadsOneFfmpegVideoPerSeries() throws Exception {
        // Request type 'video' in bulk mode: each series of cropped frames is joined into one
        // video and sent in its own request.
        tiltWith(tilt(2, 2, "tilt/series", "'video'", "bulk", null, "null"));
        frames(5);
        spinUntil("two videos", 8000, () -> requests("POST /tilt/series").size() == 2);
        // The saved third frame is 720 pixels wide, the short side of the 1280×720 preview after
        // the square crop.
        assertEquals(720, ImageIO.read(new File(host.getCacheDir(), "tilt/tilt-003.jpg")).getWidth());
        List<String> series = requests("POST /tilt/series");
        assertTrue(series.get(0), series.get(0).contains(", length=2, startIndex=1, software_version=35, input1("));
        assertTrue(series.get(1), series.get(1).contains(", length=2, startIndex=3, software_version=35, input3("));
        // Both series must carry a non-trivial video part, over 1000 bytes each.
        assertTrue(series.get(0), videoBytes(series.get(0)) > 1000 && videoBytes(series.get(1)) > 1000);
        assertTrue(new File(host.getCacheDir(), "tilt1.mp4").length() > 1000);
        spinUntil("the answer", 3000, () -> lastTemplateScript().contains("p-tilt-done"));
    }

    @Test
    public void multifocalTiltCropsTheRecordedVideoSplitsItIntoFramesAndUploadsThem() throws Exception {
        // Registers a high-quality 640×480, 30 fps profile for camera 0 so that multifocal
        // recording has a profile to use.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(3, 1, 2, 2, 2000000, 30, 640, 480, 3, 128000, 44100, 1));
        // Three pictures in one series, cropped to a 320×240 area at origin (40, 20).
        tiltWith(tilt(3, 1, "tilt/upload", "'video'", "multifocal", "{'origin_X':40,'origin_Y':20,'width':320,'height':240}", "null"));
        File recorded = new File(host.getCacheDir(), "tiltHigh.mp4");
        // ffmpeg writes a 2-second 640×480 test pattern into tiltHigh.mp4 in the cache directory,
        // the file the test expects the recording to be in. A non-zero exit fails the test, and
        // ffmpeg's output goes to a log file.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=640x480:rate=30", "-t", "2",
                "-pix_fmt", "yuv420p", recorded.getPath()).redirectErrorStream(true).redirectOutput(new File(host.getCacheDir(), "log")).start().waitFor());
        // Advancing the main looper 9 s lets the recording's scheduled steps finish before the
        // frames are split out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        spinUntil("video upload", 8000, () -> requests("POST /tilt/upload").size() == 1);
        // The split frames keep only the crop area, so the first frame is 320 pixels wide.
        assertEquals(320, ImageIO.read(new File(host.getCacheDir(), "tilt/tilt-001.jpg")).getWidth());
        String upload = requests("POST /tilt/upload").get(0);
        assertTrue(upload, upload.contains(", length=3, startIndex=1, software_version=35, input1(") && upload.contains("input3("));
        assertTrue(upload, videoBytes(upload) > 1000);
        spinUntil("the answer", 3000, () -> lastTemplateScript().contains("p-tilt-result"));
    }

    @Test
    public void aFailedUploadShowsOopsWhoseButtonGoesBackToVerification() throws Exception {
        // The upload goes to tilt/missing, whose request fails, so the Oops alert page appears
        // instead of an answer.
        tiltWith(tilt(2, 1, "tilt/missing", "null", "bulk", null, "null"));
        frames(3);
        spinUntil("oops", 3000, () -> shown() instanceof AlertPageFragment);
        assertEquals("Oops", shownText(R.id.alert_title));
        // The alert's primary button leads back to a camera page.
        shown().getView().findViewById(R.id.primary_button).performClick();
        idleUntil("camera again", () -> shownCamera() != null);
    }
}
