package com.melriro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.melriro.core.config.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraHostJobTest extends CameraHarness {

    @Test
    public void cameraIsAskedForThenShownOnceGrantedAndThePageActionsRunWhenItIsReady() {
        startHost(false);
        send(page("VerificationPage", "\"camera_mode\":\"back_camera\",\"preview_resolution_width\":1280,\"preview_resolution_height\":720,"
                + "\"scale_down_resolution_width\":null,\"scale_down_resolution_height\":null,\"url_request\":\"verify/frame\",\"should_detect_face\":false,"
                + "\"compress\":0.8,\"crop_mode\":\"none\",\"actions\":[{\"type\":\"SetTagAction\",\"id\":\"t\",\"tag\":\"camera;ready\"}]"));
        String[] camera = {Manifest.permission.CAMERA};
        assertEquals(Manifest.permission.CAMERA, shadowOf(host).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(shownCamera());

        host.onRequestPermissionsResult(1, camera, new int[] {PackageManager.PERMISSION_DENIED});
        waitFor("denied", () -> true);
        assertNull(shownCamera());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        host.onRequestPermissionsResult(1, camera, new int[] {PackageManager.PERMISSION_GRANTED});
        assertFalse(Preferences.getInstance().getTags().contains("camera;ready"));
        openCamera();
        waitFor("page actions", () -> Preferences.getInstance().getTags().contains("camera;ready"));
    }
}
