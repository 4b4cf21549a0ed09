/*
 * Two Robolectric tests drive the camera page through CameraHarness. startHost plays the template
 * up to its first page, send pushes a GoToNextPageAction to a VerificationPage, and openCamera
 * makes the preview surface available and returns the camera it opened. The first test follows the
 * camera permission from its request, through a denial and then a grant, and checks that the
 * page's own actions wait until the camera is open. The second checks that pausing releases the
 * camera and resuming reopens it in a single preview.
 */
package com.melriro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.widget.FrameLayout;

import com.melriro.core.config.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraHostJobTest extends CameraHarness {

    /**
     * The VerificationPage fields up to the "actions" key; each test appends its own JSON array,
     * so page() receives a complete set of fields.
     */
    private static final String VERIFY = "\"camera_mode\":\"back_camera\",\"preview_resolution_width\":1280,\"preview_resolution_height\":720,"
            + "\"scale_down_resolution_width\":null,\"scale_down_resolution_height\":null,\"url_request\":\"verify/frame\",\"should_detect_face\":false,"
            + "\"compress\":0.8,\"crop_mode\":\"none\",\"actions\":";

    @Test
    public void cameraIsAskedForThenShownOnceGrantedAndThePageActionsRunWhenItIsReady() {
        // The camera is not granted, so showing the page asks for the permission instead of
        // showing the camera fragment.
        startHost(false);
        send(page("VerificationPage", VERIFY + "[{\"type\":\"SetTagAction\",\"id\":\"t\",\"tag\":\"camera;ready\"}]"));
        String[] camera = {Manifest.permission.CAMERA};
        assertEquals(Manifest.permission.CAMERA, shadowOf(host).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(shownCamera());

        // With PERMISSION_DENIED no camera fragment appears; waitFor with a condition that is
        // already true just runs one 20 ms step of the looper.
        host.onRequestPermissionsResult(1, camera, new int[] {PackageManager.PERMISSION_DENIED});
        waitFor("denied", () -> true);
        assertNull(shownCamera());

        // The permission is granted in the shadow application as well as in the result handed to
        // the host's callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        host.onRequestPermissionsResult(1, camera, new int[] {PackageManager.PERMISSION_GRANTED});
        // The page's SetTagAction has not run yet, even with the permission granted; the tag
        // appears only after openCamera brings the preview up.
        assertFalse(Preferences.getInstance().getTags().contains("camera;ready"));
        openCamera();
        waitFor("page actions", () -> Preferences.getInstance().getTags().contains("camera;ready"));
    }

    @Test
    public void aPausedCameraPageGivesTheCameraBackAndOpensItAgainInOnePreviewOnResume() {
        startHost(true);
        send(page("VerificationPage", VERIFY + "[]"));
        Camera first = openCamera();
        // Pausing must release the camera opened by the first openCamera.
        controller.pause();
        assertTrue(shadowOf(first).isReleased());
        controller.resume();
        // After resume the container holds exactly one child, so the reopened camera uses a single
        // preview view, and openCamera then returns a camera that is not released.
        FrameLayout container = shownCamera().getView().findViewById(R.id.camera_preview_container);
        assertEquals(1, container.getChildCount());
        assertFalse(shadowOf(openCamera()).isReleased());
    }
}
