/*
 * Starts the example host against the test backend and checks the SDK's start-up and the calls a
 * host makes afterwards. Most tests launch the host, let every backend request be answered, and
 * fire the template's page-loaded callback. The first signal swaps in the SDK's layout and sends
 * the first page's load script, and a second one shows the template; startedHost bundles that
 * sequence. A single listener records load and loading callbacks by name in told. Assertions read
 * the request log, the last script given to the template, Preferences and the fragment in
 * tutorial_frame.
 */
package com.melriro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.melriro.core.config.Preferences;
import com.melriro.core.menu.GlassesOnWebViewFragment;
import com.melriro.core.menu.MenuAboutUsFragment;
import com.melriro.example.ExampleHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

/** Jobs 2, 29, 30, 31 and 32: starting the SDK in the host and the API the host calls afterwards. */
@RunWith(RobolectricTestRunner.class)
public class StartAndHostApiJobTest extends HostHarness {

    /**
     * Callback names in arrival order; JUnit builds a new test instance per test, so each test
     * starts with an empty list.
     */
    private final List<String> told = new ArrayList<>();
    private final Listener listener = new Listener();

    /**
     * Implements both listener interfaces so one object can be passed to load and to
     * startWhenLoaded.
     */
    private class Listener implements ListenerToSdkInitalize, GlassesOnSdkLoadingListener {
        @Override public void onSuccess() { told.add("onSuccess"); }
        @Override public void onError() { told.add("onError"); }
        @Override public void onFailure() { told.add("onFailure"); }
        @Override public void onWaitingForFinishLoading() { told.add("waiting"); }
        @Override public void onFinishLoading() { told.add("finished"); }
    }

    /** The example host with the template loaded and the first page (a ListPage) in it. */
    private ExampleHostActivity startedHost() {
        ExampleHostActivity host = launchHost("demo");
        // The page-loaded signal needs the backend's answers in first; the idle after it lets the
        // work it starts finish.
        idleUntilAllAnswered();
        templateInterface().sendPageLoaded();
        idleUntilAllAnswered();
        return host;
    }

    private String requestLine(String prefix) {
        // Returns the first recorded request with the prefix, so later repeats are never looked
        // at; when none matches, the failure message lists the whole log.
        for (String line : backend.requests()) {
            if (line.startsWith(prefix)) {
                return line;
            }
        }
        throw new AssertionError("no request " + prefix + " in " + backend.requests());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Calls the template's interface as a real web view does: from a bridge thread of its own. */
    private static void fromBridge(Runnable call) throws Exception {
        // get() blocks until the call ends and rethrows its exception wrapped in
        // ExecutionException; the idle afterwards runs whatever the call posted to the main
        // looper.
        FutureTask<Void> bridge = new FutureTask<>(call, null);
        new Thread(bridge, "JavaBridge").start();
        bridge.get();
        idle();
    }

    /** tutorial_frame shows the template web view. */
    private static void assertTemplateShown(ExampleHostActivity host) {
        Fragment shown = host.getSupportFragmentManager().findFragmentById(R.id.tutorial_frame);
        assertTrue(shown instanceof GlassesOnWebViewFragment);
        // The frame must hold the loader service's own web view, not just any web view fragment.
        assertSame(GlassesonSdkWebViewLoaderService.getInstance().getWebView(), webViewOf(shown));
    }

    @Test
    public void startInflatesTheHostLayoutAndTheTemplateShowsTheFirstPage() throws Exception {
        // startWhenLoaded right after load (the example host): inflated once the template has loaded
        ExampleHostActivity host = launchHost("demo");
        idleUntilAllAnswered();
        // Nothing is in the frame before the template reports loaded.
        assertNull(host.getSupportFragmentManager().findFragmentById(R.id.tutorial_frame));
        View hostLayout = host.findViewById(R.id.content_main_layout);
        JavaScriptWrapper templatePage = templateInterface();
        fromBridge(templatePage::sendPageLoaded);
        // A different view under that id means the host's layout was replaced.
        assertNotSame(hostLayout, host.findViewById(R.id.content_main_layout)); // the SDK's root view is set
        assertTrue(lastTemplateScript(), lastTemplateScript().startsWith("load('{\"type\":\"ListPage\""));
        fromBridge(templatePage::sendPageLoaded); // the first page is in: the template shows it
        assertTemplateShown(host);
        idleUntilAllAnswered();
    }

    @Test
    public void startWhenLoadedWithNoFirstPageShowsTheTemplate() {
        // startWhenLoaded while the template is still loading, and no first page: the template itself is shown
        ExampleHostActivity host = launchHost("demo");
        idleUntilAllAnswered();
        // Closing and loading again with a mobile init whose first-flow actions are empty leaves
        // the template with no first page to load.
        GlassesonSDK.get().close();
        backend.answer("@/mobile/init", "{\"mobile-settings\":{\"web_view_url\":\"@/web-view/init\"},\"first-flow-actions\":{\"actions\":[]}}");
        GlassesonSDK.get().load(host, listener, "demo", backend.baseUrl());
        idleUntilAllAnswered();
        GlassesonSDK.get().startWhenLoaded(R.layout.example_host, host, listener);
        // The template has not reported loaded yet, so startWhenLoaded only reports waiting.
        assertEquals(Arrays.asList("waiting"), told);
        templateInterface().sendPageLoaded();
        assertEquals(Arrays.asList("waiting", "finished"), told);
        // With no first page, the only script sent sets the user id.
        assertEquals("setUserId('" + GlassesonSDK.get().getUserId(host) + "')", lastTemplateScript());
        idle();
        assertTemplateShown(host);
    }

    @Test
    public void startBeforeTheTemplateExistsStillTellsTheLoadingHostOfAFailedMobileInit() {
        ExampleHostActivity host = launchHost("demo");
        idleUntilAllAnswered();
        GlassesonSDK.get().close();
        // Mobile init fails with 500, and start is called before any answer arrives, yet the error
        // must still reach the listener given to load.
        backend.fail("@/mobile/init", 500, "");
        GlassesonSDK.get().load(host, listener, "demo", backend.baseUrl());
        GlassesonSDK.get().start(R.layout.example_host, host);
        idleUntilAllAnswered();
        assertTrue(told.toString(), told.contains("onError"));
    }

    @Test
    public void scanQrCalibrateAndFeedbackRunTheMenuActionsMobileInitStored() {
        ExampleHostActivity host = startedHost();
        String session = GlassesonSDK.get().getCurrentSessionId();
        GlassesonSDK.get().scanQr();
        String qrSession = GlassesonSDK.get().getCurrentSessionId();
        // scanQr starts a new session and passes it to the template at once, before any request is
        // answered.
        assertNotEquals(session, qrSession);
        assertEquals("setSessionId('" + qrSession + "')", lastTemplateScript());
        assertEquals("qr-scan", Preferences.getInstance().getFlow());
        idleUntilAllAnswered();
        assertTrue(requested("POST /copy-glass/restart"));
        assertNotNull(host.getCameraFragment());

        GlassesonSDK.get().startCalibrateCamera();
        idle();
        // Calibration starts a new session too, while feedback below keeps the current one.
        assertNotEquals(qrSession, GlassesonSDK.get().getCurrentSessionId());
        assertEquals("qr-scan-fov", Preferences.getInstance().getFlow());
        assertEquals(95, Preferences.getInstance().getVolumeLevel());

        String calibrationSession = GlassesonSDK.get().getCurrentSessionId();
        GlassesonSDK.get().showFeedback();
        idle();
        assertEquals(calibrationSession, GlassesonSDK.get().getCurrentSessionId());
        assertEquals("feedback", Preferences.getInstance().getFlow());
        Fragment feedback = host.getSupportFragmentManager().findFragmentById(R.id.tutorial_frame);
        // Feedback loads the base URL plus feedback in the frame's web view.
        assertEquals(backend.baseUrl() + "feedback", shadowOf(webViewOf(feedback)).getLastLoadedUrl());
    }

    @Test
    public void startNewTestAsksForTheStartActionsRunsThemAndStartsANewSession() {
        // The model set here appears URL-encoded in the start-actions request, with its spaces as
        // %20.
        ShadowBuild.setModel("Pixel 7 Pro");
        launchHost("demo");
        idleUntilAllAnswered();
        // Before the first page is shown, startNewTest sends no request.
        GlassesonSDK.get().startNewTest(); // not started yet: nothing happens
        idleUntilAllAnswered();
        assertFalse(requested("GET /flow/get-start-actions-for-user"));

        templateInterface().sendPageLoaded();
        idleUntilAllAnswered();
        String session = GlassesonSDK.get().getCurrentSessionId();
        GlassesonSDK.get().startNewTest();
        assertNotEquals(session, GlassesonSDK.get().getCurrentSessionId());
        idleUntilAllAnswered();
        assertTrue(requested("GET /flow/get-start-actions-for-user/?phone_model=Pixel%207%20Pro&version=3.0.915 |"));
        assertTrue(requested("POST /copy-glass/restart"));
        // The fetched start actions go on to load a page titled New test into the template.
        assertTrue(lastTemplateScript(), lastTemplateScript().contains("\"title\":\"New test\""));
    }

    @Test
    public void aboutShowsTheVersionAndSetupOpensTermsAndItsBackArrowLeavesIt() {
        ExampleHostActivity host = startedHost();
        // Arguments as the assertions read them: terms path, an empty privacy path, client version
        // 1.2, and setup rows shown; the empty privacy path hides the privacy row.
        GlassesonSDK.get().displayAboutView("terms", "", "1.2", true);
        idle();
        View about = host.getSupportFragmentManager().findFragmentByTag("menu").getView();
        assertEquals("1.2", text(about, R.id.about_clientversion_value));
        // The host and campaign rows show the base URL and the campaign given at launch.
        assertEquals(backend.baseUrl(), text(about, R.id.about_host_value));
        assertEquals("demo", text(about, R.id.about_campaign_value));
        assertEquals(View.GONE, about.findViewById(R.id.about_privacy_container).getVisibility());

        // Tapping terms loads the base URL plus the terms path in the frame.
        about.findViewById(R.id.about_terms_container).performClick();
        idle();
        Fragment terms = host.getSupportFragmentManager().findFragmentById(R.id.tutorial_frame);
        assertEquals(backend.baseUrl() + "terms", shadowOf(webViewOf(terms)).getLastLoadedUrl());
        // The about view's back arrow removes the menu fragment.
        about.findViewById(R.id.menu_back).performClick();
        idle();
        assertNull(host.getSupportFragmentManager().findFragmentByTag("menu"));

        // no version and no setup rows asked: the last version given is kept, the setup rows hidden
        GlassesonSDK.get().displayAboutView("terms", "privacy", false);
        idle();
        about = host.getSupportFragmentManager().findFragmentByTag("menu").getView();
        assertEquals("1.2", text(about, R.id.about_clientversion_value));
        assertEquals(View.VISIBLE, about.findViewById(R.id.about_privacy_container).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.about_host_container).getVisibility());
        assertTrue(host.getSupportFragmentManager().findFragmentByTag("menu") instanceof MenuAboutUsFragment);
    }

    @Test
    public void theSessionTheHostStartedIsTheOneTheSdkUsesAndTheUserIdStays() {
        // Called before the host launches, and the SDK must adopt this session rather than make
        // its own.
        String hostSession = GlassesonSDK.get().startNewSessionFromHost();
        ExampleHostActivity host = startedHost();
        assertEquals(hostSession, GlassesonSDK.get().getCurrentSessionId());
        // The session reaches the backend as a request header.
        assertTrue(requestLine("GET /flow/get-next-action").contains("GlassesOn-Session-Id: " + hostSession));

        String user = GlassesonSDK.get().getUserId(host);
        assertEquals(user, GlassesonSDK.get().getUserId(host));
        // restartWeb sends the restart request carrying the same user id header.
        GlassesonSDK.get().restartWeb();
        idleUntilAllAnswered();
        assertTrue(requestLine("POST /copy-glass/restart").contains("GlassesOn-User-Id: " + user));

        // a later load with no new session from the host starts the SDK's own
        GlassesonSDK.get().close();
        GlassesonSDK.get().load(host, listener, "demo", backend.baseUrl());
        // Checked right after load and before any answer, so a new session exists at once.
        assertNotEquals(hostSession, GlassesonSDK.get().getCurrentSessionId());
        idleUntilAllAnswered();
        ReflectionHelpers.setStaticField(SessionManager.class, "mSessionIdFromHost", null); // not into other tests
    }
}
