/*
 * Covers the socket opened by OpenWebSocketAction and the stage watcher started by
 * StartSyncWatcherAction, on a host played to its first page by launchOnFirstPage. Socket tests
 * push events through the backend. The watcher polls copy-glass/stage/get every 3 s of main looper
 * time on pages whose webStage is set, and the polls are counted through answered. The watcher's
 * static instance is reset before each test.
 */
package com.melriro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melriro.core.alert.AlertPageFragment;
import com.melriro.core.config.Preferences;
import com.melriro.example.ExampleHostActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SocketAndStageJobTest extends HostHarness {

    /** The stage watcher lives for the process: each test starts with none. */
    @Before
    public void freshStageWatcher() {
        // Nulls the static instance field so no watcher from an earlier test carries over.
        ReflectionHelpers.setStaticField(StageWatcherService.class, "instance", null);
    }

    private static String event(String topic, String message) {
        // For example, topic socketId and message "mobile-2" give
        // {"message":{"socketId":"mobile-2"}}.
        return "{\"message\":{\"" + topic + "\":" + message + "}}";
    }

    private long count(String prefix) {
        return backend.requests().stream().filter(line -> line.startsWith(prefix)).count();
    }

    @Test
    public void socketStoresTheMobileIdRunsActionsAndRestarts() {
        launchOnFirstPage();
        templateSends("[{'type':'OpenWebSocketAction','id':'w1'}]");
        idleUntil("reconnect", () -> requested("POST /copy-glass/mobileReconnect"));
        // The socket opens with the wamp protocol, then one message of type 5 is sent for each of
        // onOpenMobileSocket, onRestart and onNextActions.
        assertTrue(requested("WS open /wss2/NNN | protocol: wamp"));
        for (String topic : new String[] {"onOpenMobileSocket", "onRestart", "onNextActions"}) {
            idleUntil(topic, () -> requested("WS < [5,\"" + topic + "\"]"));
        }
        // The first open event's socket id is stored and posted back in a request body.
        assertEquals("mobile-1", Preferences.getInstance().getMobileSocketId());
        assertTrue(backend.requests().toString().contains("body: {\"mobileSocketId\":\"mobile-1\"}"));

        backend.pushEvent("onOpenMobileSocket", event("socketId", "\"mobile-2\""));
        idleUntil("second reconnect", () -> backend.requests().toString().contains("body: {\"mobileSocketId\":\"mobile-2\"}"));
        assertEquals("mobile-2", Preferences.getInstance().getMobileSocketId());

        // The string null is sent first; the real actions that follow, sent as a JSON string
        // inside the event, must still reach the template.
        backend.pushEvent("onNextActions", event("actions", "\"null\""));
        String actions = "[" + goTo("d1", "fadein", null, null, page("OnboardingPage", "'title':'From the desktop'")) + "]";
        backend.pushEvent("onNextActions", event("actions", new Gson().toJson(actions.replace('\'', '"'))));
        idleUntil("desktop actions", () -> String.valueOf(lastTemplateScript()).contains("From the desktop"));

        backend.pushEvent("onRestart", "{\"message\":{}}");
        idleUntil("restart", () -> requested("POST /copy-glass/restart"));
        // A restart event posts copy-glass/restart and drops the template web view.
        assertNull(GlassesonSdkWebViewLoaderService.getInstance().getWebView());
        assertTrue(ShadowLog.getLogsForTag("MixpanelAPI").stream().anyMatch(log -> log.msg.contains("act mobile onrestartapplication")));
    }

    @Test
    public void stageWatcherShowsOutOfSyncAfterFiveMismatches() {
        List<Object> sounds = new CopyOnWriteArrayList<>();
        // Records each media player's data source, read from its private field, to check which
        // sound the alert plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(ReflectionHelpers.getField(source, "dataSource"));
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        ExampleHostActivity host = launchOnFirstPage();
        String stagePage = page("OnboardingPage", "'title':'Step'").replace("'webStage':null", "'webStage':'verify'");
        templateSends("[{'type':'StartSyncWatcherAction','id':'w1'}," + goTo("g1", "fadein", null, null, stagePage) + "]");
        // The first poll is answered by default and leaves the user in step.
        poll(1);
        // In step, and a page with no stage: no more polls.
        templateSends("[" + goTo("g2", "fadein", null, null, page("OnboardingPage", "'title':'No stage'")) + "]");
        // 7 s would cover two more 3 s polls, so a count of 1 proves that a page with no stage
        // stops the polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(1, count("POST /copy-glass/stage/get"));

        backend.answer("copy-glass/stage/get", "{\"stage\":\"other\"}");
        templateSends("[" + goTo("g3", "fadein", null, null, stagePage) + "]");
        // Polls 2 to 6 are five answers of stage other, the number of mismatches that brings up
        // the out-of-sync alert.
        for (int n = 2; n <= 6; n++) {
            poll(n);
        }
        idleUntil("out of sync", () -> host.getSupportFragmentManager().findFragmentById(R.id.tutorial_frame) instanceof AlertPageFragment);
        View alert = host.getSupportFragmentManager().findFragmentById(R.id.tutorial_frame).getView();
        assertEquals("Oops!", ((TextView) alert.findViewById(R.id.alert_title)).getText().toString());
        assertTrue(((TextView) alert.findViewById(R.id.alert_message)).getText().toString().contains("fell out of sync"));
        assertEquals(R.drawable.out_of_sync, shadowOf(((ImageView) alert.findViewById(R.id.alert_icon)).getDrawable()).getCreatedFromResId());
        // The alert offers only the Restart button.
        assertEquals(View.GONE, alert.findViewById(R.id.secondary_button).getVisibility());
        idleUntil("alert sound", () -> sounds.toString().endsWith("/raw/out_of_sync]"));

        TextView restart = alert.findViewById(R.id.primary_button);
        assertEquals("Restart", restart.getText().toString());
        restart.performClick();
        idleUntil("new test", () -> requested("GET /flow/get-start-actions-for-user/?phone_model=") && requested("POST /copy-glass/restart"));
        // Once the Restart button has started the new test, it can no longer be clicked.
        assertFalse(restart.isClickable());
    }

    @Test
    public void aWatcherStoppedBeforeItsPollStaysStopped() {
        launchOnFirstPage();
        backend.answer("copy-glass/stage/get", "{\"stage\":\"other\"}");
        String stagePage = page("OnboardingPage", "'title':'Step'").replace("'webStage':null", "'webStage':'verify'");
        templateSends("[{'type':'StartSyncWatcherAction','id':'w1'}," + goTo("g1", "fadein", null, null, stagePage) + "]");
        // startNewTest is called before the first poll's 3 s are up.
        GlassesonSDK.get().startNewTest();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        idleUntilAllAnswered();
        templateSends("[" + goTo("g2", "fadein", null, null, stagePage) + "]");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        idleUntilAllAnswered();
        // Neither the pending poll nor a new stage page restarts the watcher, so no stage request
        // is ever sent.
        assertEquals(0, count("POST /copy-glass/stage/get"));
    }

    /** The watcher's next poll, 3 s on, answered: the n-th stage request. */
    private void poll(int n) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // n counts all stage answers so far, so calls must go 1, 2, 3 in order.
        idleUntil("poll " + n, () -> answered.stream().filter(url -> url.endsWith("copy-glass/stage/get")).count() == n);
    }
}
