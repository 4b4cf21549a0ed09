/*
 * Drives the example host through three steps under Robolectric, after granting the camera
 * permission and registering one back camera. Because the web view runs no script, the run sends
 * the template page's messages itself through templateInterface(). After each message it uses
 * idleUntil to wait for the effect it expects: a request seen by the backend, a script given to
 * the template, or a fragment change. Each wait is followed by show, which reports the screen and
 * saves it as a numbered PNG.
 */
package com.melriro.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melriro.core.HostHarness;
import com.melriro.core.R;
import com.melriro.core.menu.GlassesOnWebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Runs the example host under Robolectric against the stand-in backend (README: mvn test -Dtest=ExampleHostRun).
 * Robolectric's WebView runs no JavaScript, so the run plays the template page's part through the SDK's
 * "Android" interface. After each step it prints what the screen shows and saves a picture under target/example/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleHostRun extends HostHarness {

    private ExampleHostActivity host;
    /**
     * Step counter for show; it is incremented before printing, so the first step and its picture
     * are numbered 1.
     */
    private int step;
    /**
     * The load(...) script captured during step 2. Once the next page-loaded call has run,
     * lastTemplateScript() may hold a later script, so show prints this one instead and then
     * clears it.
     */
    private String given;

    @Test
    public void run() throws Exception {
        System.out.println("stand-in backend at " + backend.baseUrl());
        // the user allowed the camera when the host asked
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // and the device has a back camera
        Camera.CameraInfo back = new Camera.CameraInfo();
        // Camera id 0 is a back-facing camera mounted at 90 degrees, so a host looking for a back
        // camera finds one.
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        host = launchHost("demo");
        idleUntil("MobileInit", () -> requested("GET /@/mobile/init"));
        idleUntil("the template page", () -> !templateUrl().isEmpty());
        show("SDK loading; template web view at " + templateUrl());

        templateInterface().sendPageLoaded();
        // Checks for null first because lastTemplateScript() stays null until the template has
        // been given any script.
        idleUntil("the first page in the template", () -> lastTemplateScript() != null && lastTemplateScript().startsWith("load("));
        given = lastTemplateScript();
        // The second page-loaded report comes after the first page was given, and this step ends
        // only once GET /flow/get-next-action has been requested.
        templateInterface().sendPageLoaded();
        idleUntil("the next actions", () -> requested("GET /flow/get-next-action"));
        show("template page loaded, first page given to it");

        // Stands for the page's button tap. The wait below ends once tutorial_frame holds anything
        // but GlassesOnWebViewFragment, which includes holding no fragment, since null is never
        // instanceof.
        templateInterface().sendActionsToMobile(null);
        idleUntil("the next page", () -> !(current() instanceof GlassesOnWebViewFragment));
        show("tapped the page's button");
    }

    private Fragment current() {
        return host.getSupportFragmentManager().findFragmentById(R.id.tutorial_frame);
    }

    private void show(String what) throws Exception {
        StringBuilder texts = new StringBuilder();
        collectTexts(host.getWindow().getDecorView(), texts);
        System.out.println("== step " + (++step) + ": " + what);
        // An empty tutorial_frame is reported as the template web view being on screen.
        System.out.println("   fragment in tutorial_frame: " + (current() == null ? "none (the template web view)" : current().getClass().getSimpleName()));
        System.out.println("   texts:" + texts);
        System.out.println("   template was given: " + (given != null ? given : lastTemplateScript()));
        // Cleared so that every later step prints lastTemplateScript() again.
        given = null;
        View root = host.getWindow().getDecorView();
        // Each side is at least 1 because Bitmap.createBitmap throws for a zero width or height,
        // which the decor view has before its first layout.
        Bitmap picture = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/example/step" + step + ".png");
        // Creates target/example on the first step; on later steps it already exists.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // isShown() is false when the view or any ancestor is not visible, so hidden texts and
        // empty texts are left out.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        // Walks the tree depth-first in child order, so texts appear parent before children and in
        // the order the children were added.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
