/*
 * Each test starts a RecordingHost that points at the test backend, lets the template reach its
 * first page, then takes one way out of the SDK or places a phone call. The ways out are a socket
 * onRestart event, Try again on the no-connection page, the back-key dialog, an
 * ExitApplicationAction or a support action. Outcomes are read from three places: the host's
 * recorded callback names, the backend's request log, and whether GlassesonSDK.get() now returns a
 * different instance from the one captured before.
 */
package com.melriro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.melriro.example.ExampleHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Jobs 38, 39 and 40: the SDK hands control back to the host (failure, exit, support). */
@RunWith(RobolectricTestRunner.class)
public class ExitAndRestartJobTest extends HostHarness {

    /** The example host, also recording what the SDK tells it. */
    public static class RecordingHost extends ExampleHostActivity {
        /**
         * Callback names in the order they were called; each override records first and then runs
         * the example host's own handling.
         */
        final List<String> told = new ArrayList<>();
        @Override public void userNeedsSupport() { told.add("userNeedsSupport"); super.userNeedsSupport(); }
        @Override public void onSdkFailure() { told.add("onSdkFailure"); super.onSdkFailure(); }
        @Override public void onExitSdk() { told.add("onExitSdk"); super.onExitSdk(); }
    }

    /** The recording host started as the example host runs, on its first page. */
    private RecordingHost startedHost() {
        // The backend URL goes in through ExampleHostActivity's extra, and setup() takes the
        // activity through create, start and resume.
        Intent intent = new Intent().putExtra(ExampleHostActivity.EXTRA_BACKEND_URL, backend.baseUrl());
        RecordingHost host = Robolectric.buildActivity(RecordingHost.class, intent).setup().get();
        // The first wait lets the start-up requests finish before the template reports its page
        // loaded; the second lets the requests that sendPageLoaded triggers finish.
        idleUntilAllAnswered();
        templateInterface().sendPageLoaded();
        idleUntilAllAnswered();
        return host;
    }

    /**
     * Runs only what is already due on the main looper, without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Checks what restartApp leaves: the host told once, the web side restarted, the SDK closed. */
    private void assertRestarted(RecordingHost host, GlassesonSDK before) {
        // Exactly one callback, onSdkFailure, and no other.
        assertEquals(Collections.singletonList("onSdkFailure"), host.told);
        idleUntil("web restart", () -> requested("POST /copy-glass/restart"));
        // A restart leaves a different SDK instance from the one captured before and no web view
        // in the loader.
        assertNotSame(before, GlassesonSDK.get());
        assertNull(GlassesonSdkWebViewLoaderService.getInstance().getWebView());
    }

    @Test
    public void theSocketsRestartTellsTheHostOnSdkFailure() {
        RecordingHost host = startedHost();
        templateInterface().sendActionsToMobile("[{\"type\":\"OpenWebSocketAction\",\"id\":\"ws\"}]");
        // The event is pushed only once the backend has logged the subscription to onRestart, so
        // it has a listener.
        idleUntil("subscribed", () -> requested("WS < [5,\"onRestart\""));
        GlassesonSDK sdk = GlassesonSDK.get();
        backend.pushEvent("onRestart", "{\"message\":{}}");
        idleUntil("restart", () -> !host.told.isEmpty());
        assertRestarted(host, sdk);
    }

    @Test
    public void tryAgainOnTheNoConnectionPageRestartsOnlyOnceTheNetworkIsBack() {
        RecordingHost host = startedHost();
        // hosts of earlier tests are never destroyed and stay registered: keep only this one
        ReflectionHelpers.setStaticField(NetworkReceiver.class, "listeners", new ArrayList<>(Collections.singletonList(host)));
        ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network plus a connectivity broadcast puts the host on the no-connection
        // page.
        shadowOf(cm).setActiveNetworkInfo(null);
        host.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        tryAgain(host); // still offline: the page stays
        assertTrue(host.told.isEmpty());
        assertFalse(requested("POST /copy-glass/restart"));

        GlassesonSDK sdk = GlassesonSDK.get();
        // No broadcast follows this change, so Try again itself must find the network back before
        // it restarts.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        tryAgain(host);
        assertRestarted(host, sdk);
    }

    private static void tryAgain(RecordingHost host) {
        // The fragment in tutorial_frame must be the no-connection page, whose primary button
        // reads Try again before it is clicked.
        View page = host.getSupportFragmentManager().findFragmentById(R.id.tutorial_frame).getView();
        assertEquals("Try again", ((TextView) page.findViewById(R.id.primary_button)).getText().toString());
        page.findViewById(R.id.primary_button).performClick();
        idle();
    }

    @Test
    public void theBackKeyAsksFirstAndOnlyYesClosesTheSdkAndTellsTheHost() {
        RecordingHost host = startedHost();
        GlassesonSDK sdk = GlassesonSDK.get();
        // Back shows NoticeDialogFragment; its negative button dismisses it, tells the host
        // nothing and keeps the same SDK.
        host.onBackPressed();
        idle();
        exitDialog(host).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(host.getSupportFragmentManager().findFragmentByTag("NoticeDialogFragment"));
        assertTrue(host.told.isEmpty());
        assertSame(sdk, GlassesonSDK.get());

        host.onBackPressed();
        idle();
        // Pressing back again shows the dialog again, and the positive button closes the SDK with
        // one onExitSdk.
        exitDialog(host).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Collections.singletonList("onExitSdk"), host.told);
        assertNotSame(sdk, GlassesonSDK.get());
    }

    private static AlertDialog exitDialog(RecordingHost host) {
        // The fragment's dialog must be showing and is used as an AlertDialog to reach its
        // buttons.
        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("NoticeDialogFragment");
        assertTrue(dialog.getDialog().isShowing());
        return (AlertDialog) dialog.getDialog();
    }

    @Test
    public void theExitActionFromTheServerFinishesTheHost() {
        RecordingHost host = startedHost();
        templateInterface().sendActionsToMobile("[{\"type\":\"ExitApplicationAction\",\"id\":\"x6\","
                + "\"mixpanelEvent\":{\"title\":\"exit\",\"eventType\":\"act\",\"innerTitle\":null,\"category\":\"serenity\"}}]");
        // No looper step runs after the actions are sent, so the host must already be finishing
        // when sendActionsToMobile returns.
        assertTrue(host.isFinishing());
    }

    @Test
    public void theSupportActionTellsTheHostUserNeedsSupport() {
        RecordingHost host = startedHost();
        // One action has no mixpanelEvent and the other has one; each must tell the host
        // userNeedsSupport once.
        templateInterface().sendActionsToMobile("[{\"type\":\"PresentIntercomMessangerAction\",\"id\":\"s1\"},"
                + "{\"type\":\"PresentIntercomMessangerAction\",\"id\":\"s2\","
                + "\"mixpanelEvent\":{\"title\":\"help\",\"eventType\":\"act\",\"innerTitle\":null,\"category\":\"serenity\"}}]");
        idle();
        assertEquals(Arrays.asList("userNeedsSupport", "userNeedsSupport"), host.told);
    }

    @Test
    public void aNumberCalledBeforeThePermissionIsCalledOnceItIsGranted() {
        RecordingHost host = startedHost();
        // The number is called before CALL_PHONE is granted; the call starts only when the result
        // for CALL_PHONE_PERMISSION_CODE arrives granted.
        host.callPhoneNumber("5550100");
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        host.onRequestPermissionsResult(host.CALL_PHONE_PERMISSION_CODE, new String[] {Manifest.permission.CALL_PHONE}, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(host).getNextStartedActivity();
        // Action and tel: URI are compared as a single string.
        assertEquals(Intent.ACTION_CALL + " tel:5550100", call.getAction() + " " + call.getDataString());
    }
}
