/*
 * Drives the PD analysis and step timer actions on a camera page, using CameraPageHarness to start
 * on that page with server actions and to record the sounds played. The action builders write JSON
 * with ' quotes. Timer tests move the main looper's clock with idleFor, so a timer's timeout falls
 * at a known millisecond.
 */
package com.melriro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.melriro.core.config.Preferences;
import com.melriro.core.tutorial.CheckmarkFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

/** Jobs 23 (PD analysis) and 20 (step timers), started by server actions on the scenario's camera page. */
@RunWith(RobolectricTestRunner.class)
public class PdAndTimerJobTest extends CameraPageHarness {

    /**
     * The instruction plays hold_phone_straight first; processingSound plays during the analysis,
     * or nothing if it is null; nextPageActions is the action list run after the check mark.
     */
    private static String pdAnalyze(String processingSound, String nextPageActions) {
        return "[{'type':'StartPdAnalyzeAction','id':'pd1','instructionAction':" + instruction("i1", "Great", "hold_phone_straight") + ",'requestUrl':'pd/analyze',"
                + "'processingInstructionActions':[" + instruction("i2", "Analyzing", processingSound) + "],'nextPageAction':" + nextPageActions + "}]";
    }

    private static String startTimer(int seconds, String timeoutAction) {
        return "[{'type':'StartTimerAction','id':'t1','timeInSec':" + seconds + ",'onTimeOutActions':[" + timeoutAction + "]}]";
    }

    /**
     * An action that moves to a bare AlertPage with id p-alert, used to leave the camera page.
     */
    private static final String ALERT_PAGE = "[{'type':'GoToNextPageAction','id':'a-alert','transitionType':'fadein','finishPreviousPageRequestUrl':null,'sound':null,"
            + "'page':{'type':'AlertPage','id':'p-alert','webStage':null,'headerTitle':null,'mixpanelStep':null,'hamburgerIconColor':null,'scanner_rect_width':null,'scanner_rect_height':null}}]";

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void pdAnalysisHaltsTheCameraPlaysItsInstructionShowsTheCheckMarkThenRunsTheNextPageActions() {
        startOnCameraPageWith(pdAnalyze("visit_clearly", "[{'type':'PlaySoundsAction','id':'s1','sounds':[{'value':'oops.mp3'}]}]"));
        // A null camera handler right after start is how the test sees that the camera has halted.
        assertNull(shownCamera().getCameraOutput().getCameraHandler());
        assertTrue(PdErrorCheckerService.getInstance().wasPdAnalyzeSuccessful());
        spinUntil("instruction", 1000, () -> sounds.equals(Arrays.asList("hold_phone_straight")));
        spinUntil("check mark", 1000, () -> shown() instanceof CheckmarkFragment);
        spinUntil("next page actions", 2000, () -> sounds.size() == 3);
        // Sounds play in this order: the instruction, the processing instruction, then the next
        // page's oops.mp3, recorded as oops.
        assertEquals(Arrays.asList("hold_phone_straight", "visit_clearly", "oops"), sounds);
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof CameraFragment);
        }
    }

    @Test
    public void pdAnalysisWithASilentProcessingInstructionGoesOnToTheNextPage() {
        startOnCameraPageWith(pdAnalyze(null, ALERT_PAGE));
        spinUntil("next page", 3000, () -> lastTemplateScript().contains("p-alert"));
        // With no processing sound, only the instruction plays before the alert page.
        assertEquals(Arrays.asList("hold_phone_straight"), sounds);
    }

    @Test
    public void timerRunsItsTimeoutActionsOnlyWhileTheUserStaysOnThePage() {
        startOnCameraPageWith(startTimer(2, "{'type':'OnTimeoutAction','id':'o1','url':'flow/on-timeout'}"));
        // 1900 ms falls short of the 2 s timer and 100 ms more reaches it, so the request goes out
        // only at the full time.
        idleFor(1900);
        assertFalse(requested("POST /flow/on-timeout"));
        idleFor(100);
        idleUntilAnswered("flow/on-timeout");
        assertTrue(requests("POST /flow/on-timeout").get(0).endsWith("| parts: version=3.0.915"));
        idleUntil("the answer's instruction", () -> "t-still".equals(LastInstructionActionsHolder.getInstance().getLastInstructionActionId()));

        templateSends(startTimer(1, "{'type':'OnTimeoutAction','id':'o2','url':'flow/missing'}"));
        idleFor(1000);
        idleUntilAnswered("flow/missing");
        // After the answer from flow/missing, the camera page is still shown.
        assertTrue(shownCamera() != null);

        templateSends(startTimer(1, "{'type':'SetTagAction','id':'g1','tag':'timer;fired'}"));
        // The page changes before the 1 s timer is due, so its SetTagAction never runs and no
        // timer tag is stored.
        templateSends(ALERT_PAGE);
        idleFor(1000);
        assertFalse(Preferences.getInstance().getTags().toString().contains("timer"));
    }
}
