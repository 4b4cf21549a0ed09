/*
 * Checks how GlassesonSDK.load reports its outcome to a host, either through ExampleHostActivity's
 * own launch or through a bare LoadOnlyHost whose listener appends each callback name to told.
 * Outcomes that depend on time are driven by advance, which moves the main looper's clock.
 * idleUntil waits for real network answers from the backend. The LoadOnlyHost is destroyed after
 * any test that built it.
 */
package com.melriro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.melriro.example.ExampleHostActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoadJobTest extends HostHarness {

    /** A host that calls load() itself and hears the outcome through the test's listener. */
    public static class LoadOnlyHost extends GlassesonMainActivity {
        /**
         * These host callbacks do nothing, so the listener's entries in told are the only outcome
         * a test sees.
         */
        @Override public void onPrescription(JsonObject jsonObject) { }
        @Override public void userNeedsSupport() { }
        @Override public void onSdkFailure() { }
        @Override public void onExitSdk() { }
    }

    /**
     * Holds the callback names in the order the SDK called them; tests compare the whole list, so
     * a second or unexpected callback fails the test.
     */
    private final List<String> told = new ArrayList<>();
    private ActivityController<LoadOnlyHost> host;

    private LoadOnlyHost host() {
        // Builds and sets up the activity on the first call and reuses it afterwards, so a
        // connectivity change and a load in the same test act on one host.
        return (host != null ? host : (host = Robolectric.buildActivity(LoadOnlyHost.class).setup())).get();
    }

    /** Destroyed, so it leaves the process-wide network listeners (it has no layout for an offline page). */
    @After
    public void destroyHost() {
        if (host != null) {
            host.pause().stop().destroy();
        }
    }

    private void load(String campaign) {
        GlassesonSDK.get().load(host(), new ListenerToSdkInitalize() {
            @Override public void onSuccess() { told.add("onSuccess"); }
            @Override public void onError() { told.add("onError"); }
            @Override public void onFailure() { told.add("onFailure"); }
        }, campaign, backend.baseUrl());
    }

    /**
     * Moves the main looper's clock forward, running every post that falls due within the span,
     * such as the load timer.
     */
    private static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void loadsFromTheBackendAndStartsOnTheFirstPage() {
        final ExampleHostActivity host = launchHost("demo");
        idleUntil("MobileInit", () -> requested("GET /@/mobile/init?campaign=demo&version=3.0.915"));
        idleUntil("template", () -> templateUrl().startsWith(backend.baseUrl() + "@/web-view/init?campaignId=demo"));
        templateInterface().sendPageLoaded();
        // idleUntil throws on timeout, so these waits are the test's checks; the print only shows
        // what was reached.
        idleUntil("first page", () -> lastTemplateScript() != null && lastTemplateScript().contains("Before you start"));
        System.out.println("shown: " + host.getSupportFragmentManager().findFragmentById(R.id.tutorial_frame) + " js: " + lastTemplateScript());
    }

    @Test
    public void aHostLoadingAloneIsToldOnSuccessOnceTheTemplateHasLoaded() {
        load("shop");
        idleUntil("template", () -> templateUrl().startsWith(backend.baseUrl() + "@/web-view/init?campaignId=shop"));
        assertTrue(told.isEmpty());
        templateInterface().sendPageLoaded();
        // 130 s passes the 120 s timer, so the single entry shows the timer adds no onError once
        // onSuccess has been told.
        advance(130);
        assertEquals(Collections.singletonList("onSuccess"), told);
    }

    @Test
    public void withoutAConnectedNetworkTheHostIsToldOnFailureAndNothingIsAsked() {
        ConnectivityManager cm = (ConnectivityManager) host().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        load("demo");
        // A network that is still connecting counts as not connected too, so both loads end in
        // onFailure without any init request.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        load("demo");
        advance(130);
        assertEquals(Arrays.asList("onFailure", "onFailure"), told);
        assertFalse(requested("GET /@/mobile/init"));
    }

    @Test
    public void whenTheTemplateNeverLoadsTheTimerTellsOnErrorAfter120Seconds() {
        load("demo");
        idleUntil("template", () -> !templateUrl().isEmpty());
        // Waiting 115 s and then 10 s more places the first callback after 115 s and no later than
        // 125 s.
        advance(115);
        assertTrue(told.isEmpty());
        advance(10);
        assertEquals(Collections.singletonList("onError"), told);
    }

    @Test
    public void aFirstLaunchWhoseMobileInitHasNoSettingsLoadsTheDefaultTemplate() {
        backend.answer("@/mobile/init", "{\"first-flow-actions\":{\"actions\":[]}}");
        load("demo");
        idleUntil("template", () -> templateUrl().startsWith(backend.baseUrl() + "@/web-view/init?campaignId=demo"));
    }

    @Test
    public void aCampaignTheBackendHasNoSetupForIsToldOnErrorAtOnce() {
        // An empty init answer ends the load at once with onError; the template is never loaded,
        // so templateUrl stays empty.
        backend.answer("@/mobile/init", "");
        load("nosuchcampaign");
        idleUntil("onError", () -> !told.isEmpty());
        advance(130);
        assertEquals(Collections.singletonList("onError"), told);
        assertTrue(requested("GET /@/mobile/init?campaign=nosuchcampaign&"));
        assertEquals("", templateUrl());
    }
}
