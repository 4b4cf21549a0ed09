/*
 * Tests QR scanning on a QRScanPage. A preview frame is sent to the backend's qr-verify, and a
 * frame whose code is in the SDK's format is posted to the page's url_request. Codes are fields
 * separated by semicolons. A code naming another base URL moves the SDK to that backend, and text
 * in no known format brings up a scan-again alert. Frames are drawn as NV21 with ZXing and
 * compressed to JPEG by JpegYuvImageShadow.
 */
package com.melriro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melriro.core.alert.AlertPageFragment;
import com.melriro.core.config.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import standin.StandInBackend;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JpegYuvImageShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrScanJobTest extends CameraHarness {

    private static final String QR_PAGE = page("QRScanPage", "\"url_request\":\"copy-glass/qr-scanned\",\"actions\":[]");

    /** A 1280x720 NV21 preview frame: the QR code of text on white. */
    private static byte[] frame(String text) throws WriterException {
        // The 921600-byte Y plane is set to 255 for white, and the 460800 chroma bytes stay at
        // 128, which means no colour.
        byte[] nv21 = new byte[1280 * 720 * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        Arrays.fill(nv21, 0, 1280 * 720, (byte) 255);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                // The 400x400 code is centred: (1280-400)/2 = 440 across and (720-400)/2 = 160
                // down; dark modules get luma 0.
                nv21[(y + 160) * 1280 + x + 440] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        return nv21;
    }

    /** Shows the QR page, then sends the frame once the camera lets one through. */
    private void scan(byte[] frame) {
        send(QR_PAGE);
        preview(openCamera(), frame);
    }

    @Test
    public void framesGoToQrVerifyAndAScannedCodePairsWithTheDesktop() throws Exception {
        startHost(true);
        send(QR_PAGE);
        Camera camera = openCamera();
        int before = backend.requests().size();
        preview(camera, new byte[1280 * 720 * 3 / 2]);
        // Even an all-zero frame is verified, sent as an image part with compress=100.
        assertTrue(nextRequest(before, "POST /@/qr-verify").matches(".*image\\(\\d+ bytes\\).*compress=100.*"));

        before = backend.requests().size();
        preview(camera, frame("s1;" + backend.baseUrl() + ";prod;d1"));
        String scanned = nextRequest(before, "POST /copy-glass/qr-scanned");
        // The code's fields map to value s1, the base URL, environment prod and paired device d1,
        // and the request carries a 120 s timeout header.
        assertTrue(scanned, scanned.matches(".*GlassesOn-Timeout: 120 .*image\\(\\d+ bytes\\).*value=s1, pairedDeviceId=d1, .*"));
        assertEquals("prod", Preferences.getInstance().getEnvironment());
        waitFor("the answer's page", () -> "a-list".equals(NextActionService.getInstance().getCurrentAction().getId()));
    }

    @Test
    public void aCodeForAnotherHostSwitchesTheSdkToIt() throws Exception {
        StandInBackend other = new StandInBackend(0);
        other.start();
        // The try ensures the second backend is stopped even when an assertion fails.
        try {
            startHost(true);
            scan(frame("s2;" + other.baseUrl()));
            waitFor("template from the other host", () -> templateUrl().startsWith(other.baseUrl() + "@/web-view/init"));
            // The other backend's first request is the init for the same campaign, so the SDK
            // reloads there.
            assertTrue(other.requests().get(0).startsWith("GET /@/mobile/init?campaign=demo"));
            templateInterface().sendPageLoaded();
            waitFor("scanned on the other host", () -> other.requests().toString().contains("POST /copy-glass/qr-scanned"));
            assertEquals(other.baseUrl(), Preferences.getInstance().getBaseUrl());
            // The scan is posted only to the new host.
            assertFalse(requested("POST /copy-glass/qr-scanned"));
        } finally {
            other.stop();
        }
    }

    @Test
    public void aCodeNotInTheSdksFormatAsksToScanAgain() throws Exception {
        startHost(true);
        scan(frame("hello"));
        waitFor("scan again", () -> host.getSupportFragmentManager().findFragmentById(R.id.tutorial_frame) instanceof AlertPageFragment);
        assertEquals("Oops!", ((TextView) host.findViewById(R.id.alert_title)).getText().toString());
        // The alert's primary button returns to scanning; nextRequest from 0 finds s3 because
        // hello was never posted.
        host.findViewById(R.id.primary_button).performClick();
        preview(openCamera(), frame("s3;" + backend.baseUrl()));
        assertTrue(nextRequest(0, "POST /copy-glass/qr-scanned").contains("value=s3"));
    }
}
