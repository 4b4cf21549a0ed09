/*
 * Robolectric tests that drive a launched example host through the shared harness. A fake backend
 * answers flow requests and the template sends action lists as JSON. Each test checks what can be
 * observed afterwards: the stored tags, the current action id, the script last pushed to the
 * template, the recorded requests and the fragments on screen. Together they cover running action
 * lists, going to pages, retrying a failed next-action request, check marks before pages, and
 * template calls that open a browser or a web view.
 */
package com.melriro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.melriro.core.config.Preferences;
import com.melriro.core.menu.GlassesOnWebViewFragment;
import com.melriro.core.tutorial.CheckmarkFragment;
import com.melriro.example.ExampleHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

/** Jobs 3, 4, 5, 12: the action engine, page navigation, check marks and the template's calls into the SDK. */
@RunWith(RobolectricTestRunner.class)
public class ActionEngineJobTest extends HostHarness {

    private static Set<String> tags() {
        return Preferences.getInstance().getTags();
    }

    /**
     * Id of the action the service holds as current; the navigation test expects it to stay on the
     * last shown page's action even after a later SetTagAction.
     */
    private static String currentActionId() {
        return NextActionService.getInstance().getCurrentAction().getId();
    }

    @Test
    public void actionListsRunEachActionByItsHandlerUpToAnUnknownType() {
        // The fourth action follows an unknown type, so its tag must never appear: the engine is
        // expected to stop at the unknown action rather than skip it.
        backend.answer("flow/get-next-action", ("[{'type':'SetTagAction','id':'1','tag':'engine;1'},"
                + "{'type':'RemoveTagAction','id':'2','tag':'engine-gone'},{'type':'NoSuchAction','id':'3'},"
                + "{'type':'SetTagAction','id':'4','tag':'engine-after'}]").replace('\'', '"'));
        launchOnFirstPage();
        templateSends("[{'type':'SetTagAction','id':'t1','tag':'engine-gone'},{'type':'SetTagAction','id':'t2','tag':'engine;0'}]");
        assertTrue(tags().contains("engine-gone") && tags().contains("engine;0"));

        // With no actions from the template, the list queued on the fake backend is expected to
        // run.
        templateSends(null);
        assertTrue(tags().contains("engine;1"));
        // engine;0 is gone though nothing removed it: setting engine;1 is expected to replace it,
        // as both share the part before the semicolon.
        assertFalse(tags().contains("engine;0") || tags().contains("engine-gone") || tags().contains("engine-after"));
    }

    @Test
    public void goToNextPageShowsThePageAfterItsRequestAndSound() {
        launchOnFirstPage();
        // The request path and the sound given here are what the later checks wait for; the page
        // JSON reaches the template as a load(...) script.
        templateSends("[" + goTo("g1", "fadein", "'flow/page-finished'", "{'value':'oops.mp3'}", page("OnboardingPage", "'title':'Welcome'")) + "]");
        assertEquals("g1", currentActionId());
        assertTrue(lastTemplateScript().startsWith("load('{\"type\":\"OnboardingPage\"") && lastTemplateScript().contains("Welcome"));
        // The request is sent asynchronously, so the looper is idled until it is recorded; it must
        // carry the current user id header.
        idleUntil("page-finished request", () -> requested("POST /flow/page-finished"));
        assertTrue(requests("POST /flow/page-finished").get(0).contains("GlassesOn-User-Id: " + UserIdentificationService.getInstance().getCurrentUserId()));
        // The sound oops.mp3 is expected to be reported without its extension.
        idleUntil("page sound", () -> "oops".equals(SoundManager.get().printCurrentMusic()));

        templateSends("[" + goTo("g2", "jump_bottomup", null, null, page("AlertPage", "'title':'Careful'")) + "]");
        assertEquals("g2", currentActionId());
        assertTrue(lastTemplateScript().contains("Careful"));

        // An unknown page type leaves the current action at g2, yet the tag action after it still
        // runs: unlike an unknown action type, an unknown page does not stop the list.
        templateSends("[" + goTo("g3", "fadein", null, null, "{'type':'NoSuchPage','id':'x'}") + ",{'type':'SetTagAction','id':'g4','tag':'page;after'}]");
        assertEquals("g2", currentActionId());
        assertTrue(tags().contains("page;after"));
    }

    @Test
    public void aFailedNextActionRequestOffersToTryTheActionAgain() {
        backend.fail("flow/get-next-action", 500, "");
        ExampleHostActivity host = launchOnFirstPage();
        View alert = host.getSupportFragmentManager().findFragmentById(R.id.tutorial_frame).getView();
        assertEquals("Try again", ((TextView) alert.findViewById(R.id.primary_button)).getText().toString());
        // The answer is switched before the click, so the retry is the second recorded answer for
        // that path, the failed 500 being the first.
        backend.answer("flow/get-next-action", "[{\"type\":\"SetTagAction\",\"id\":\"n1\",\"tag\":\"next;ok\"}]");
        alert.findViewById(R.id.primary_button).performClick();
        idleUntil("the second answer", () -> answered.stream().filter(url -> url.contains("flow/get-next-action")).count() == 2);
        templateSends(null);
        assertTrue(tags().contains("next;ok"));
    }

    @Test
    public void checkMarksShowBeforeThePage() {
        // Robolectric's idle() plays the check mark's animation to its end, which then shows the page.
        ExampleHostActivity host = launchOnFirstPage();
        templateSends("[{'type':'ShowCheckmarkAction','id':'c1'}]");
        // Earlier CheckmarkFragments stay in the fragment manager, so each expected count is
        // cumulative.
        assertEquals(1, checkmarks(host));

        templateSends("[{'type':'ShowChekcmarkAndGoToPageAction','id':'c2','page':" + page("OnboardingPage", "'title':'Checked'") + "}]");
        assertEquals(2, checkmarks(host));
        assertTrue(lastTemplateScript().contains("Checked"));

        templateSends("[" + goTo("c3", "checkmark", null, null, page("AlertPage", "'title':'Done'")) + "]");
        assertEquals(3, checkmarks(host));
        assertEquals("c3", currentActionId());
        assertTrue(lastTemplateScript().contains("Done"));

        // With an unknown page no check mark is added, so the count stays at 3, and the list goes
        // on to the tag.
        templateSends("[{'type':'ShowChekcmarkAndGoToPageAction','id':'c4','page':{'type':'NoSuchPage','id':'x'}},{'type':'SetTagAction','id':'c5','tag':'checkmark;after'}]");
        assertEquals(3, checkmarks(host));
        assertTrue(tags().contains("checkmark;after"));
    }

    private static int checkmarks(ExampleHostActivity host) {
        int count = 0;
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            count += fragment instanceof CheckmarkFragment ? 1 : 0;
        }
        return count;
    }

    @Test
    public void templateCallsReachTheSdk() {
        ExampleHostActivity host = launchOnFirstPage();
        JavaScriptWrapper template = templateInterface();
        // The template fragment is expected to show the very WebView instance the loader service
        // holds rather than a new one.
        template.sendPageLoaded();
        idleUntil("the template on screen", () -> host.getSupportFragmentManager().findFragmentById(R.id.tutorial_frame) != null);
        Fragment shown = host.getSupportFragmentManager().findFragmentById(R.id.tutorial_frame);
        assertSame(GlassesonSdkWebViewLoaderService.getInstance().getWebView(), webViewOf(shown));

        template.triggerClickOnButton("next");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastTemplateScript().contains("document.getElementById('next')"));

        // The absolute URL is expected to leave the app as an ACTION_VIEW intent with that exact
        // data.
        template.openUrlInMobileBrowser(backend.baseUrl() + "help");
        Intent browser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(backend.baseUrl() + "help", browser.getDataString());

        // A relative path gets the backend base URL in front and opens a GlassesOnWebViewFragment
        // in the same frame, replacing the template fragment.
        template.openWebView("faq");
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = host.getSupportFragmentManager().findFragmentById(R.id.tutorial_frame);
        assertNotSame(shown, dialog);
        assertTrue(dialog instanceof GlassesOnWebViewFragment);
        assertEquals(backend.baseUrl() + "faq", shadowOf(webViewOf(dialog)).getLastLoadedUrl());
    }
}
