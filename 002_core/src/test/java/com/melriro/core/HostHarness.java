package com.melriro.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.volley.Request;
import com.melriro.example.ExampleHostActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInBackend;

/** Test base: the stand-in backend on a free port and the example host activity, as a host app runs them. */
public abstract class HostHarness {

    protected StandInBackend backend;
    protected ActivityController<ExampleHostActivity> controller;
    /** URLs of the requests whose answers were handled (filled after launchOnFirstPage). */
    protected final List<String> answered = new CopyOnWriteArrayList<>();

    @Before
    public void startBackend() {
        backend = new StandInBackend(0);
        backend.start();
    }

    /** Robolectric's MediaPlayer knows no media: every sound or video lasts half a second (the SDK keeps its player between tests). */
    @Before
    public void feedMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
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

    /** Runs the main looper until every request the SDK has sent to this test's backend is answered and handed back to it. */
    protected void idleUntilAllAnswered() {
        Collection<Request<?>> current = ReflectionHelpers.getField(VolleyHelper.getRequestQueue(), "mCurrentRequests");
        idleUntil("answers", () -> {
            synchronized (current) {
                return current.stream().noneMatch(request -> request.getUrl().startsWith(backend.baseUrl()));
            }
        });
    }

    protected boolean requested(String prefix) {
        return !requests(prefix).isEmpty();
    }

    protected List<String> requests(String prefix) {
        List<String> found = new ArrayList<>();
        for (String line : backend.requests()) {
            if (line.startsWith(prefix)) {
                found.add(line);
            }
        }
        return found;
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

    /** Launches the host and plays the template up to the first page (the scenario's ListPage) and its fetched next actions. */
    protected ExampleHostActivity launchOnFirstPage() {
        ExampleHostActivity host = launchHost("demo");
        VolleyHelper.getRequestQueue().addRequestFinishedListener(request -> answered.add(request.getUrl()));
        idleUntil("template", () -> templateUrl().startsWith(backend.baseUrl()));
        templateInterface().sendPageLoaded();
        idleUntilAnswered("flow/get-next-action");
        return host;
    }

    /** Runs the main looper until a request whose URL contains part has had its answer handled (after launchOnFirstPage). */
    protected void idleUntilAnswered(String part) {
        idleUntil("answer to " + part, () -> answered.toString().contains(part));
    }

    /** Plays the template page sending actions (JSON with ' for "; null = its Next button) and runs what they start. */
    protected static void templateSends(String actions) {
        templateInterface().sendActionsToMobile(actions == null ? null : actions.replace('\'', '"'));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GoToNextPageAction (' for "; finish and sound are JSON or null) to the page. */
    protected static String goTo(String id, String transition, String finish, String sound, String page) {
        return "{'type':'GoToNextPageAction','id':'" + id + "','transitionType':'" + transition
                + "','finishPreviousPageRequestUrl':" + finish + ",'sound':" + sound + ",'page':" + page + "}";
    }

    /** A page of the type with the keys every page needs and the extra fields ("'title':'T',..."). */
    protected static String page(String type, String extra) {
        return "{'type':'" + type + "','id':'p-" + type + "','webStage':null,'headerTitle':null,'mixpanelStep':null,"
                + "'hamburgerIconColor':null,'scanner_rect_width':null,'scanner_rect_height':null," + extra + "}";
    }

    /** The web view a GlassesOnWebViewFragment shows. */
    protected static WebView webViewOf(Fragment fragment) {
        return (WebView) ((ViewGroup) fragment.getView().findViewById(R.id.webview_container)).getChildAt(0);
    }
}
