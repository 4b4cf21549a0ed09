/*
 * Robolectric tests for full-screen alerts. They cover the no-connection page shown at launch or
 * when the network drops, its Try again button that restarts only once online, a single alert
 * after the activity is recreated, and the update screen that MobileInit's forced version brings
 * up. A camera harness supplies the host, the fake backend and the camera preview. alert()
 * flattens the shown alert into one string, so each screen is checked with a single equality.
 */
package com.melriro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melriro.core.alert.AlertPageFragment;
import com.melriro.example.ExampleHostActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AlertScreensJobTest extends CameraHarness {

    @Before
    public void freshNetworkReceiver() {
        // Its listener list is static: drop the activities earlier tests left in it.
        ReflectionHelpers.setStaticField(NetworkReceiver.class, "instance", null);
    }

    private Fragment shown() {
        return host.getSupportFragmentManager().findFragmentById(R.id.tutorial_frame);
    }

    /** The alert on top: title, message, icon resource, primary button text and secondary button visibility. */
    private String alert() {
        // Fields are joined with '|' in a fixed order: the icon is identified by the resource id
        // its drawable was created from, and the secondary button by its visibility constant.
        View v = shown().getView();
        return ((TextView) v.findViewById(R.id.alert_title)).getText() + "|" + ((TextView) v.findViewById(R.id.alert_message)).getText() + "|"
                + shadowOf(((ImageView) v.findViewById(R.id.alert_icon)).getDrawable()).getCreatedFromResId() + "|"
                + ((TextView) v.findViewById(R.id.primary_button)).getText() + "|" + v.findViewById(R.id.secondary_button).getVisibility();
    }

    /**
     * A null network means none. The broadcast makes receivers read the new state again, and the
     * always-true wait only pauses so the broadcast can be handled.
     */
    private void connectivity(NetworkInfo network) {
        ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(network);
        host.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("broadcast", () -> true);
    }

    @Test
    public void lostConnectionShowsTryAgainThatRestartsOnceOnline() {
        // launched with no network: the example host shows the page in its own layout
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the online state can be restored once the launch alert has been checked.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        host = launchHost("demo");
        waitFor("alert", () -> shown() instanceof AlertPageFragment);
        assertEquals("Oops|No Internet Connection Detected. Please reconnect and try again.|" + R.drawable.no_connection + "|Try again|" + View.GONE, alert());
        shadowOf(cm).setActiveNetworkInfo(online);

        startHost(false);
        connectivity(null);
        assertTrue(shown() instanceof AlertPageFragment);
        assertEquals("Oops|No Internet Connection Detected. Please reconnect and try again.|" + R.drawable.no_connection + "|Try again|" + View.GONE, alert());
        Fragment first = shown();
        // Still offline: Try again only animates.
        first.getView().findViewById(R.id.primary_button).performClick();
        waitFor("retry", () -> true);
        // Both must be false: no restart request is sent, and the button stops being clickable
        // after the click.
        assertFalse(requested("POST /copy-glass/restart") || first.getView().findViewById(R.id.primary_button).isClickable());

        // A second offline broadcast is expected to put a new alert fragment on top instead of
        // keeping the first.
        connectivity(null);
        assertNotSame(first, shown());
        // A connected mobile network makes the next Try again send the restart request, which also
        // drops the loader's WebView.
        connectivity(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        shown().getView().findViewById(R.id.primary_button).performClick();
        waitFor("restart", () -> requested("POST /copy-glass/restart"));
        assertNull(GlassesonSdkWebViewLoaderService.getInstance().getWebView());
    }

    @Test
    public void aRecreatedHostShowsTheNoConnectionPage() {
        startHost(false);
        Bundle saved = new Bundle();
        // Runs the full teardown with saved state, then builds a new activity from the same intent
        // with that bundle, as the system does on recreation.
        controller.pause().stop().saveInstanceState(saved).destroy();
        controller = Robolectric.buildActivity(ExampleHostActivity.class, host.getIntent()).setup(saved);
        host = controller.get();
        connectivity(null);
        // Exactly one alert: the restored fragments and the new broadcast must not stack a second
        // AlertPageFragment.
        assertEquals(1, host.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof AlertPageFragment).count());
    }

    @Test
    public void newerForcedVersionShowsTheUpdateScreen() throws Exception {
        scanQrWithForcedVersion("9.9.9");
        waitFor("update screen", () -> shown() instanceof AlertPageFragment);
        assertEquals("Update|GlassesOn is not up to date, please update to the latest version|" + R.drawable.update + "|OK|" + View.GONE, alert());
        // The newer forced version blocks the scan before its request is sent.
        assertFalse(requested("POST /copy-glass/qr-scanned"));
        shown().getView().findViewById(R.id.primary_button).performClick();
        assertTrue(host.isFinishing());
        assertNull(GlassesonSdkWebViewLoaderService.getInstance().getWebView());

        // An empty forced version counts as the default 1.0.0: the scan goes on.
        scanQrWithForcedVersion("");
        waitFor("scanned", () -> requested("POST /copy-glass/qr-scanned"));
        assertFalse(shown() instanceof AlertPageFragment);
    }

    /** A host on campaign "pro" (no QR image sent) whose MobileInit forces the version, scanning a QR of its backend. */
    private void scanQrWithForcedVersion(String version) throws Exception {
        // Quotes are written as apostrophes and swapped for double quotes; the forced version goes
        // into mobile-settings next to the web view URL.
        backend.answer("@/mobile/init", ("{'campagin-properties':{'styleType':'glasseson'},'mobile-settings':{'force_android_version':'"
                + version + "','web_view_url':'@/web-view/init'}}").replace('\'', '"'));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        host = launchHost("pro");
        waitFor("template", () -> templateUrl().startsWith(backend.baseUrl()));
        templateInterface().sendPageLoaded();
        send(page("QRScanPage", "\"url_request\":\"copy-glass/qr-scanned\",\"actions\":[]"));
        // NV21 holds a 1280 x 720 luma plane of 921,600 bytes followed by half as many chroma
        // bytes, 1,382,400 bytes in all; filling with 255 makes the frame white.
        byte[] nv21 = new byte[1280 * 720 * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        BitMatrix code = new QRCodeWriter().encode("s1;" + backend.baseUrl() + ";prod", BarcodeFormat.QR_CODE, 400, 400);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                // Only luma bytes are written, dark modules as 0; offsets 440 and 160 centre the
                // 400 px code, since (1280 - 400) / 2 = 440 and (720 - 400) / 2 = 160.
                nv21[(y + 160) * 1280 + x + 440] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        preview(openCamera(), nv21);
    }
}
