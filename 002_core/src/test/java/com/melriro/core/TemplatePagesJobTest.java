/*
 * Sends page transitions and actions as if from the template and checks how each page type comes
 * out. Web pages load by href in the shared web view, data pages become load scripts for the
 * template, and tutorial pages are built as native views. Video pages get loadVideo scripts, and
 * prescriptions are handed to the host. scripts rebuilds the ordered scripts from the web view
 * service's log, and tagged reads the tags SetTagAction stores in Preferences, which is how a test
 * sees that a button's or fetched action ran. The prescription test captures standard output,
 * where the example host prints what it receives.
 */
package com.melriro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.melriro.core.config.Preferences;
import com.melriro.example.ExampleHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Jobs 6-11: pages shown by URL, in the web template or natively, and what they hand the host. */
@RunWith(RobolectricTestRunner.class)
public class TemplatePagesJobTest extends HostHarness {

    /**
     * Has no closing brace: each use appends further fields and then closes it, so RX + "}" gives
     * the bare prescription object.
     */
    private static final String RX = "{'l_sph':'-1.25','l_cyl':'-0.50','l_axis':'90','r_sph':'-1.00','r_cyl':'-0.25','r_axis':'85','pd':'63'";

    private static boolean tagged(String tag) {
        return Preferences.getInstance().getTags().contains(tag);
    }

    /** The scripts the SDK gave the template, in order. */
    private static List<String> scripts() {
        List<String> scripts = new ArrayList<>();
        // Each executeJavascript log line holds its script between brackets.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GlassesonSdkWebViewLoaderService")) {
            if (item.msg.startsWith("executeJavascript [")) {
                // Skips the 19-character "executeJavascript [" prefix and the closing bracket, so
                // "executeJavascript [load('x')]" gives load('x').
                scripts.add(item.msg.substring(19, item.msg.length() - 1));
            }
        }
        return scripts;
    }

    @Test
    public void webPageByHrefRunsItsNativeButtons() {
        ExampleHostActivity host = launchOnFirstPage();
        templateSends("[" + goTo("w1", "fadein", null, null, page("WebViewPage", "'href':'pages/info','shouldDisplayHeader':false,'button':null,"
                + "'buttons':[{'name':'ok','buttonTitle':'OK','mixpanelEvent':null,'buttonActions':[{'type':'SetTagAction','id':'b1','tag':'web;ok'}]},"
                + "{'name':'later','buttonTitle':'Later','mixpanelEvent':null,'buttonActions':null}]")) + "]");
        WebView page = GlassesonSdkWebViewLoaderService.getInstance().getWebView();
        // The href is resolved against the backend's base URL.
        assertEquals(backend.baseUrl() + "pages/info", shadowOf(page).getLastLoadedUrl());
        // Reports the page as finished through the web view's client, then runs the main looper so
        // the frame can show it.
        shadowOf(page).getWebViewClient().onPageFinished(page, backend.baseUrl() + "pages/info");
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(page, webViewOf(host.getSupportFragmentManager().findFragmentById(R.id.tutorial_frame)));

        // Buttons reach the SDK through the JavaScript interface registered as Android.
        JavaScriptWrapper buttons = (JavaScriptWrapper) shadowOf(page).getJavascriptInterface("Android");
        // A button with null actions must click without failing and without blocking the next
        // button.
        buttons.onBtnClick("later");
        buttons.onBtnClick("ok");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tagged("web;ok"));
    }

    @Test
    public void dataPagesShowInTheTemplateAndTutorialPagesNatively() {
        ExampleHostActivity host = launchOnFirstPage();
        templateSends("[" + goTo("a1", "fadein", null, null, page("AlertPage", "'title':'Rock & roll'")) + "]");
        // An ampersand reaches the load script as &amp with no semicolon.
        assertTrue(lastTemplateScript().startsWith("load('{\"type\":\"AlertPage\"") && lastTemplateScript().contains("Rock &amp roll"));
        templateSends("[" + goTo("a2", "fadein", null, null, page("AlertPage", "'title':'Say \\'hi\\'\\nnow'")) + "]");
        // In the script the title's quotes appear as double quotes and its newline as n, each
        // preceded by two backslashes.
        assertTrue(lastTemplateScript(), lastTemplateScript().contains("Say \\\\\"hi\\\\\"\\\\nnow"));

        // A background image with no resource does not stop the tutorial page from being built
        // natively.
        templateSends("[" + goTo("t1", "fadein", null, null, page("TutorialPage", "'title':'Step 1','content':'Hold the card',"
                + "'bgImage':{'value':'no-such-image'},'image_in_center':null,'soundResources':[{'value':'visit-clearly.ogg'}],'mixpanelEvent':null,"
                + "'button':{'name':'n','buttonTitle':'Next','mixpanelEvent':null,'buttonActions':[{'type':'SetTagAction','id':'b2','tag':'tutorial;next'}]}")) + "]");
        View tutorial = host.getSupportFragmentManager().findFragmentById(R.id.tutorial_frame).getView();
        assertEquals("Step 1", ((TextView) tutorial.findViewById(R.id.large_title)).getText().toString());
        assertEquals("Hold the card", ((TextView) tutorial.findViewById(R.id.tutorial_text)).getText().toString());
        assertEquals("Next", ((TextView) tutorial.findViewById(R.id.btn)).getText().toString());
        // The page's sound plays under its resource name, with the hyphen as an underscore and no
        // extension.
        idleUntil("tutorial sound", () -> "visit_clearly".equals(SoundManager.get().printCurrentMusic()) && SoundManager.get().isPlaying());
        tutorial.findViewById(R.id.btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tagged("tutorial;next"));
    }

    @Test
    public void videoPagesLoadTheirVideoAndFetchTheNextActions() {
        launchOnFirstPage();
        String video = page("VideoPage", "'buttonTitle':'Got it','tutorialId':null,'bg_image':null,'presentButtonDelayinSeconds':0,"
                + "'replayVideoStartPointInSeconds':0,'videoResource':{'value':'oops.mp3'},'soundResources':[],'mixpanelEvent':null,"
                + "'buttonModel':{'name':'ok','buttonTitle':'Got it','buttonActions':null,'mixpanelEvent':null}");
        // Answer for the next-action request the video page makes once shown.
        backend.answer("flow/get-next-action", "[{\"type\":\"SetTagAction\",\"id\":\"n1\",\"tag\":\"video;next\"}]");
        templateSends("[" + goTo("v1", "fadein", null, null, video) + "]");
        assertTrue(lastTemplateScript().startsWith("load('{\"type\":\"VideoPage\""));
        // Waits for the request carrying this page's action id.
        idleUntilAnswered("actionId=v1");
        templateSends(null);
        // The fetched action's tag shows those actions were run.
        assertTrue(tagged("video;next"));

        String tutorial = page("TutorialPage", "'title':'Step 1','content':'Hold the card','bgImage':{'value':'bg'},'image_in_center':null,"
                + "'soundResources':[],'mixpanelEvent':null,'button':{'name':'n','buttonTitle':'Next','buttonActions':null,'mixpanelEvent':null}");
        backend.answer("flow/get-next-action", "[{\"type\":\"SetTagAction\",\"id\":\"n2\",\"tag\":\"video;twv\"}]");
        templateSends("[" + goTo("v2", "fadein", null, null, page("TutorialWithVideoPage", "'tutorial_page':" + tutorial
                + ",'video_page':" + video)) + "]");
        assertTrue(lastTemplateScript().startsWith("load('{\"type\":\"TutorialWithVideoPage\""));
        idleUntilAnswered("actionId=v2");
        templateSends(null);
        assertTrue(tagged("video;twv"));

        templateSends("[" + goTo("v3", "fadein", null, null, video.replace("oops.mp3", "no-such-video.mp4")) + "]");
        assertTrue(lastTemplateScript().startsWith("load('{\"type\":\"VideoPage\""));
        // Only the two earlier pages produced loadVideo, both with the same argument; the video
        // with no resource adds none.
        assertEquals("[loadVideo('b29wcw=='), loadVideo('b29wcw==')]",
                scripts().stream().filter(s -> s.startsWith("loadVideo")).collect(Collectors.toList()).toString());

        // without a button (buttonModel null) the next actions are fetched too
        String noButton = video.replaceAll("'buttonModel':\\{[^}]*\\}", "'buttonModel':null");
        // Two transitions in one list, each without a button, must still make their own
        // next-action requests.
        templateSends("[" + goTo("v4", "fadein", null, null, noButton) + "," + goTo("v5", "fadein", null, null,
                page("TutorialWithVideoPage", "'tutorial_page':" + tutorial + ",'video_page':" + noButton)) + "]");
        idleUntilAnswered("actionId=v4");
        idleUntilAnswered("actionId=v5");
    }

    @Test
    public void prescriptionsReachTheHostAndTheTemplate() {
        launchOnFirstPage();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // Captures standard output with autoflush; finally restores it even when an assertion
        // fails.
        System.setOut(new PrintStream(out, true));
        try {
            templateSends("[" + goTo("r1", "fadein", null, null, page("PrescriptionPage", "'title':'Your results','prescription_view':{'prescription':" + RX + ",'is_pd_oor':false}}")) + "]");
            assertTrue(lastTemplateScript().startsWith("load('{\"type\":\"PrescriptionPage\""));
            templateSends("[" + goTo("r2", "fadein", null, null, page("PrescriptionPdAlertPage", "'prescription':{'pd':'70','is_pd_oor':true}")) + "]");
            assertTrue(lastTemplateScript().startsWith("load('{\"type\":\"PrescriptionPdAlertPage\""));
            templateSends("[" + goTo("r3", "fadein", null, null, page("PrescriptionPdAlertPage", "'title':'No PD'")) + "]");
            assertTrue(lastTemplateScript().contains("No PD"));
            templateSends("[" + goTo("r5", "fadein", null, null, page("PrescriptionPage", "'title':'No view'")) + "]");
            assertTrue(lastTemplateScript().contains("No view"));
            templateSends("[" + goTo("r6", "fadein", null, null, page("PrescriptionPage", "'title':'Empty view','prescription_view':{}")) + "]");
            assertTrue(lastTemplateScript().contains("Empty view"));
            // Publishes the prescription directly, with no page.
            templateSends("[{'type':'PublishPrescriptionAction','id':'r4','prescription':" + RX + "}}]");
        } finally {
            System.setOut(console);
        }
        String host = out.toString();
        // Host output uses JSON double quotes.
        String rx = RX.replace('\'', '"');
        // is_pd_oor is handed to the host as isPdOutOfRange.
        assertTrue(host.contains("host: onPrescription " + rx + ",\"isPdOutOfRange\":false}\n"));
        assertTrue(host.contains("host: onPrescription {\"pd\":\"70\",\"isPdOutOfRange\":true}\n"));
        // One of the pages without a prescription reaches the host as an empty object.
        assertTrue(host.contains("host: onPrescription {}\n"));
        assertTrue(host.contains("host: onPrescription " + rx + "}\n"));
    }

    @Test
    public void interimResultsShowTheProcessingPercentage() {
        launchOnFirstPage();
        // Progress starts fresh here, and the expected list begins at 1.
        TiltPercentagesService.get().initProgress();
        // Only scripts sent after this point are compared.
        int start = scripts().size();
        templateSends("[" + goTo("i1", "fadein", null, null, page("InterimResultsPage", "'title':'Almost there','prescription_view':null")) + "]");
        // 1700 ms on the first page gives three percentage steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
        templateSends("[" + goTo("i2", "fadein", null, null, page("InterimResultsPage", "'title':'Nearly','prescription_view':{'prescription':" + RX + ",'is_pd_oor':false}}")) + "]");
        // The second page goes on from 3 rather than 1, and 800 more ms add one step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        List<String> shown = new ArrayList<>();
        for (String script : scripts().subList(start, scripts().size())) {
            // Reduces each load script to load and its title, so a load whose JSON has
            // "title":"Nearly" becomes load Nearly; other scripts are kept whole.
            shown.add(script.replaceAll("^load\\('.*\"title\":\"([^\"]*)\".*", "load $1"));
        }
        assertEquals("[load Almost there, setProcessingPercentage(1), setProcessingPercentage(2), setProcessingPercentage(3), "
                + "load Nearly, setProcessingPercentage(4)]", shown.toString());
    }

    @Test
    public void popUpShowsItsPageInTheTemplate() {
        launchOnFirstPage();
        templateSends("[{'type':'PresentPopUpAction','id':'u1','page':" + page("AlertPage", "'title':'Heads up'") + "}]");
        assertTrue(lastTemplateScript().startsWith("load('{\"type\":\"AlertPage\"") && lastTemplateScript().contains("Heads up"));
        // An unknown page type in one action must not stop the next action in the list.
        templateSends("[{'type':'PresentPopUpAction','id':'u2','page':{'type':'NoSuchPage','id':'x'}},"
                + "{'type':'PresentPopUpAction','id':'u3','page':" + page("OnboardingPage", "'title':'Hello'") + "}]");
        assertTrue(lastTemplateScript().contains("Hello"));
    }
}
