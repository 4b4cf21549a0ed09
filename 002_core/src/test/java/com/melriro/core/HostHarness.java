package com.melriro.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.melriro.example.ExampleHostActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import standin.StandInBackend;

/** Test base: the stand-in backend on a free port and the example host activity, as a host app runs them. */
public abstract class HostHarness {

    protected StandInBackend backend;
    protected ActivityController<ExampleHostActivity> controller;

    @Before
    public void startBackend() {
        backend = new StandInBackend(0);
        backend.start();
    }

    @After
    public void stopAll() {
        GlassesonSDK.get().close();
        backend.stop();
    }

    /** Creates and shows the example host, which loads the SDK from the stand-in and starts it when loaded. */
    protected ExampleHostActivity launchHost(String campaign) {
        Intent intent = new Intent().putExtra(ExampleHostActivity.EXTRA_BACKEND_URL, backend.baseUrl())
                .putExtra(ExampleHostActivity.EXTRA_CAMPAIGN, campaign);
        controller = Robolectric.buildActivity(ExampleHostActivity.class, intent).setup();
        return controller.get();
    }

    /** Runs the main looper (and real network threads) until the condition holds, or fails after 10 s. */
    protected static void idleUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected boolean requested(String prefix) {
        for (String line : backend.requests()) {
            if (line.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** The "Android" interface of the template web view, called as the template page would. */
    protected static JavaScriptWrapper templateInterface() {
        WebView webView = GlassesonSdkWebViewLoaderService.getInstance().getWebView();
        return (JavaScriptWrapper) shadowOf(webView).getJavascriptInterface("Android");
    }

    /** The address the template web view was given ("" before it exists). */
    protected static String templateUrl() {
        WebView webView = GlassesonSdkWebViewLoaderService.getInstance().getWebView();
        return webView == null || shadowOf(webView).getLastLoadedUrl() == null ? "" : shadowOf(webView).getLastLoadedUrl();
    }

    /** The last JavaScript the SDK gave the template. */
    protected static String lastTemplateScript() {
        return shadowOf(GlassesonSdkWebViewLoaderService.getInstance().getWebView()).getLastEvaluatedJavascript();
    }
}
