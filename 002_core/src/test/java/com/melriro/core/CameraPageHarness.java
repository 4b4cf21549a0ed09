package com.melriro.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melriro.example.ExampleHostActivity;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Server actions on the scenario's camera page: a back camera, sounds of 300 ms recorded by name, the SDK's
 * process-wide timers fresh. Unlike CameraHarness it leaves frames running, so idleUntil and spinUntil serve.
 */
@Config(shadows = JpegYuvImageShadow.class)
public abstract class CameraPageHarness extends HostHarness {

    protected ExampleHostActivity host;
    protected Camera camera;
    protected final List<String> sounds = new ArrayList<>();

    @Before
    public void feedCameraAndSounds() {
        ReflectionHelpers.setStaticField(TiltPercentagesService.class, "instance", null);
        ReflectionHelpers.setStaticField(SendFrameQueue.class, "instance", null);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(ReflectionHelpers.<String>getField(source, "dataSource").replaceAll(".*/", ""));
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.Parameters parameters = Camera.open(0).getParameters();
        parameters.set("video-size-values", "1920x1080,1280x720");
        parameters.set("focal-length", "4.2");
        parameters.set("horizontal-view-angle", "62.0");
        parameters.set("vertical-view-angle", "48.0");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** The scenario's verification page with its camera running; the server answers its first frame with these actions (' for "). */
    protected void startOnCameraPageWith(String actions) {
        // The host's load() and startWhenLoaded() each ask MobileInit, and each answer builds a new template
        // web view: the template page is played once both are in.
        host = launchHost("demo");
        VolleyHelper.getRequestQueue().addRequestFinishedListener(request -> answered.add(request.getUrl()));
        idleUntilAllAnswered();
        templateInterface().sendPageLoaded();
        idleUntilAnswered("flow/get-next-action");
        templateSends(null);
        idleUntil("camera fragment", () -> shownCamera() != null && shownCamera().getView() != null);
        FrameLayout container = shownCamera().getView().findViewById(R.id.camera_preview_container);
        TextureView preview = (TextureView) container.getChildAt(container.getChildCount() - 1);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        camera = ReflectionHelpers.callInstanceMethod(preview, "getmCamera");
        idleUntil("preview callback", () -> ReflectionHelpers.getField(shadowOf(camera), "previewCallback") != null);
        backend.answer("verify/frame", actions.replace('\'', '"'));
        shadowOf(camera).invokePreviewCallback(new byte[1280 * 720 * 3 / 2]);
        idleUntilAnswered("verify/frame");
    }

    protected static String instruction(String id, String title, String sound) {
        return "{'type':'InstructionAction','id':'" + id + "','title':'" + title + "','sound':" + (sound == null ? null : "{'value':'" + sound + ".mp3'}")
                + ",'image':null,'alignToLeft':false,'priority':'high'}";
    }

    /**
     * Advances the clock in 100 ms steps until the condition holds or ms have passed. Before each step it runs
     * what is due and waits (2 s at most) while a thread the SDK started (sound, orchestrator, request, ffmpeg)
     * still runs, so the clock does not run ahead of a slow machine.
     */
    protected static void spinUntil(String what, int ms, Callable<Boolean> condition) {
        try {
            for (int i = 0; !condition.call(); i++) {
                assertTrue("no " + what, i < ms / 100);
                long end = System.currentTimeMillis() + 2000;
                do {
                    Thread.sleep(10);
                    shadowOf(Looper.getMainLooper()).idle();
                } while (sdkThreadRunning() && !condition.call() && System.currentTimeMillis() < end);
                if (!condition.call()) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The SDK's threads are unnamed ("Thread-n"); one that waits on a queue or a lock is not running. */
    private static boolean sdkThreadRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Thread-") && thread.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    protected Fragment shown() {
        return host.getSupportFragmentManager().findFragmentById(R.id.tutorial_frame);
    }

    protected CameraFragment shownCamera() {
        return shown() instanceof CameraFragment ? (CameraFragment) shown() : null;
    }

    protected String shownText(int id) {
        return ((TextView) shown().getView().findViewById(id)).getText().toString();
    }
}
