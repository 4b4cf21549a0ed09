/*
 * Covers event tracking, the debug dialog for server error pages, and network-timeout handling
 * around the stage watcher's polls, on a host started through CameraHarness. Each test calls
 * start, which records every finished request URL into answered and turns the stage watcher on,
 * then drives pages with send. Process-wide singletons are cleared before and after every test, so
 * counts and timeouts do not leak between tests. Failed polls are handed by hand to the watcher's
 * pending request while the request queue is stopped.
 */
package com.melriro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.melriro.core.monitoring.EventsMonitoringManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JpegYuvImageShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MonitoringAndDebugJobTest extends CameraHarness {

    /** The counters, timeout and stage watcher live for the process: each test starts from none. */
    @Before
    @After
    public void freshSingletons() {
        // Each of these classes keeps its object in a static field named instance, which is nulled
        // here.
        for (Class<?> singleton : new Class<?>[] {TimeoutService.class, EventsMonitoringManager.class, StageWatcherService.class}) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
    }

    private void start(boolean camera) {
        VolleyHelper.init(RuntimeEnvironment.getApplication());
        // In these tests answered is filled only by this listener, and the queue must exist before
        // the listener is added, hence init first.
        VolleyHelper.getRequestQueue().addRequestFinishedListener(request -> answered.add(request.getUrl()));
        startHost(camera);
        send("[{\"type\":\"StartSyncWatcherAction\",\"id\":\"w\"}]");
    }

    private static long tracked(String text) {
        // Counts the lines logged under the event-tracking tag that contain text, so a repeated
        // event shows as a count above 1.
        return ShadowLog.getLogsForTag("MixpanelAPI").stream().filter(log -> log.msg.contains(text)).count();
    }

    private static String onboarding(String id, String replace, String with) {
        // The page is built with ' quotes so replace can match a key such as 'webStage':null, then
        // turned into JSON; an empty replace and with leave the page unchanged.
        return ("[" + goTo(id, "fadein", null, null, HostHarness.page("OnboardingPage", "'title':'T'").replace(replace, with)) + "]").replace('\'', '"');
    }

    /** A page expecting a stage (the watcher is on), and the stage poll 3 s later. */
    private void stagePageAndPoll() {
        send(onboarding("s", "'webStage':null", "'webStage':'verify'"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** The n-th stage poll, answered. */
    private void stagePoll(int n) {
        stagePageAndPoll();
        // The count is cumulative over the test, so n must rise by one with each call.
        waitFor("stage poll " + n, () -> answered.stream().filter(url -> url.endsWith("stage/get")).count() == n);
    }

    /** The next stage poll fails with the error as Volley hands it on, made a VolleyExtendError by GsonRequest. */
    private void failedPoll(VolleyError error) {
        // Stopping the queue keeps the real poll from going out. The error is then parsed and
        // delivered as if Volley had passed it on, and the request is cancelled before the restart
        // so it is not sent late.
        VolleyHelper.getRequestQueue().stop();
        stagePageAndPoll();
        StageRequest request = StageWatcherService.get().stageRequest;
        request.deliverError(request.parseNetworkError(error));
        request.cancel();
        VolleyHelper.getRequestQueue().start();
    }

    @Test
    public void eventsGoToMixpanelAndTheLog() {
        start(false);
        String ids = "\"sessionId\":\"" + GlassesonSDK.get().getCurrentSessionId() + "\",\"userId\":\"" + GlassesonSDK.get().getUserId(host) + "\"";
        // Starting the host tracks the splash page view exactly once.
        assertEquals(1, tracked("track [YOUR_MIXPANEL_TOKEN/" + GlassesonSDK.get().getUserId(host) + "] pv mobile splash {\"step\":\"intro\""));
        assertEquals(1, ShadowLog.getLogsForTag("GlassesSDKLoaderService").stream()
                .filter(log -> log.msg.equals("Loading sdk version [3.0.915] with host [" + backend.baseUrl() + "] campaign [demo]")).count());
        // A page with an event and a step, then one without.
        send(onboarding("g1", "'mixpanelStep':null", "'mixpanelStep':'fit'").replace("\"id\":\"g1\",",
                "\"id\":\"g1\",\"mixpanelEvent\":{\"title\":\"Fit Page!\",\"eventType\":\"pv\",\"innerTitle\":\"Step-One\",\"category\":\"serenity\"},"));
        // g2 has no mixpanelEvent, so it must log nothing; the final size of 2 is the splash event
        // plus the fit page event.
        send(onboarding("g2", "", ""));
        // The event title and inner title are lowercased and the hyphen is dropped from the inner
        // title: Fit Page! becomes fit page, and Step-One becomes stepone.
        assertEquals(1, tracked("] fit page {\"step\":\"fit\",\"component\":\"mobile\",\"event\":\"pv\",\"title\":\"stepone\",\"category\":\"serenity\",\"app\":\"GlassesOn\","
                + ids + ",\"campaign\":\"demo\"}"));
        assertEquals(2, ShadowLog.getLogsForTag("MixpanelAPI").size());
    }

    /** The dialog DebugReceiver had DialogActivity show: its text, after it was closed. */
    private String debugDialogText() {
        // Taking the next started activity removes it from the queue, so a later call sees only
        // activities started after this one.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), started.getComponent().getClassName());
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, started).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.dialog_msg)).getText().toString().trim();
        dialog.findViewById(R.id.dialog_button).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        return text;
    }

    @Test
    public void serverErrorPagesOpenTheDebugDialogInDebugBuilds() {
        // The debuggable flag is set before start because the dialog opens only in debug builds.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        start(false);
        backend.fail("copy-glass/stage/get", 500, "<html><head><title>500</title></head><body><h1>Server error</h1><p>at line 7</p></body></html>");
        stagePoll(1);
        // For an HTML page, the heading text and paragraph text are joined by a blank line, and
        // the title is left out.
        assertEquals("Server error\n\nat line 7", debugDialogText());
        backend.fail("copy-glass/stage/get", 502, "Bad gateway");
        stagePoll(2);
        assertEquals("Bad gateway", debugDialogText());
        // An error with no page shows nothing.
        backend.fail("copy-glass/stage/get", 500, "");
        stagePoll(3);
        // An empty error body starts no dialog, so no activity is left to take.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void timeoutsRaiseTheTimeoutThenWarnAndGoUpWithTheNextUpload() {
        start(true);
        waitFor("next actions", () -> answered.toString().contains("get-next-action"));
        TextView popup = host.findViewById(R.id.popup_message);
        // A single timeout sets the timeout to 7000 ms but shows no warning yet.
        failedPoll(new TimeoutError());
        assertEquals(7000, TimeoutService.get().getTimeout());
        assertTrue(popup.getVisibility() != View.VISIBLE);
        failedPoll(new NoConnectionError());
        failedPoll(new TimeoutError());
        assertEquals(7000, TimeoutService.get().getTimeout());
        // After three failed polls the warning is shown, and the timeout stays at 7000.
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals("Slow Connection", popup.getText().toString());
        assertEquals(1, tracked("pv mobile error slow connection"));
        // The warning hides itself after 3 s of main looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, popup.getVisibility());

        // The two timeouts go up with the next upload.
        send(null);
        int before = backend.requests().size();
        // An all-zero 1280x720 NV21 frame is 1280*720*3/2 = 1382400 bytes; its upload must carry a
        // count of 2 and the 7000 ms interval.
        preview(openCamera(), new byte[1280 * 720 * 3 / 2]);
        String upload = nextRequest(before, "POST /verify/frame");
        assertTrue(upload, upload.contains("events={\"network\":{\"count\":2,\"timeOutInterval\":7000},\"memory\":0}"));
    }
}
