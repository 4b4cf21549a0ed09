/*
 * Drives the SDK's WebViews from native code. load either builds a fresh WebView for a page
 * without JSON and reports readiness through onPageFinished, or pushes the page's JSON into the
 * long-lived template WebView by calling a JavaScript load or loadPopUp function. Every JavaScript
 * call, including injection and the set methods, goes through executeJavascript, which only
 * targets the template. So initTemplateWebView must run first, or those calls are logged and
 * dropped. Pages call back through a JavaScriptWrapper registered as "Android", and a single
 * shared instance holds the listener, both WebViews and the last activity.
 */
package com.melriro.core;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.drew.lang.annotations.Nullable;
import com.melriro.core.config.Preferences;
import com.melriro.core.config.SettingsPrefHandler;
import com.melriro.core.logs.Logger;

/**
 *
 * ## bidirectional webView - SDK.
 *
 * In order to load a webView Object you need to call load({@link WebViewPage} , {@link Activity}).
 * A page without json to inject is loaded into a new webView, and you get a callBack to
 * {@link WebViewLoaderServiceListener#onWebViewFinishedLoading(WebView)} when it has finished loading.
 *
 * ###Injecting data
 * A page with json to inject sends its data into the template webView created by
 * {@link GlassesonSdkWebViewLoaderService#initTemplateWebView(Activity)}.
 *
 * The following api sends values into the template webView :
 * {@link GlassesonSdkWebViewLoaderService#setCampaignId()}
 * {@link GlassesonSdkWebViewLoaderService#setFlowId()}
 * {@link GlassesonSdkWebViewLoaderService#setProcessingPercentage(int)}
 * {@link GlassesonSdkWebViewLoaderService#setSessionId()}
 * {@link GlassesonSdkWebViewLoaderService#setUserId()}
 * The callBacks from the webView are handled by the {@link JavaScriptWrapper} class.
 *
 */

public class GlassesonSdkWebViewLoaderService {

    private static final String TAG = GlassesonSdkWebViewLoaderService.class.getSimpleName();

    /**
     * Lazily filled by getInstance and cleared by close; the next getInstance after close builds a
     * fresh object with no WebViews or listener.
     */
    private static GlassesonSdkWebViewLoaderService instance = null;
    /**
     * Must be set before a plain page finishes loading, because onPageFinished calls it without a
     * null check; the template callback checks for null first.
     */
    private WebViewLoaderServiceListener listener;
    /**
     * Created on each plain (no JSON) page load and never cleared, so once it is set getWebView
     * keeps returning it instead of the template.
     */
    private WebView webView;
    /**
     * The only target of executeJavascript; null until initTemplateWebView runs.
     */
    private WebView webViewTemplate;

    private Activity activity;;

    private GlassesonSdkWebViewLoaderService() {
    }

    public static GlassesonSdkWebViewLoaderService getInstance() {
        if (instance == null) {
            instance = new GlassesonSdkWebViewLoaderService();
        }
        return instance;
    }

    /**
     * Only drops the static reference; this object and its WebViews stay usable through any
     * reference callers still hold.
     */
    public void close() {
        instance = null;
    }

    /**
     * Returns this so setListener and other calls can be chained.
     */
    public GlassesonSdkWebViewLoaderService load(WebViewPage webViewPage, Activity activity) {
        this.activity = activity;
        setWebViewNative(webViewPage, activity);

        return this;
    }

    private void setWebViewNative(WebViewPage webViewPage, final Activity activity) {
        // Pages carrying JSON reuse the template WebView, so no new WebView is created and nothing
        // is loaded by URL here.
        if (webViewPage.jsonToInject != null) {
            loadTemplateWebView(webViewPage, activity);
            return;
        }

        // Passing null gives this wrapper no ListenForJsInteraction, unlike the template's
        // wrapper; it gets the page's button map instead.
        JavaScriptWrapper javascriptInterface = new JavaScriptWrapper(null);
        javascriptInterface.setActivity(activity);
        javascriptInterface.setWebViewPageButtonsMap(webViewPage.buttons);

        webView = new WebView(activity);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from following navigations started inside the
                // page, so it stays on the loaded URL.
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                // Hands the new WebView to the listener, which must already be set.
                listener.onWebViewFinishedLoading(webView);
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.addJavascriptInterface(javascriptInterface, "Android");

        // The page href is concatenated straight onto the base URL with no separator added.
        webView.loadUrl(Preferences.getInstance().getBaseUrl() + webViewPage.href);
    }

    private void loadTemplateWebView(WebViewPage webViewPage, Activity activity) {
        // Pop-up pages call the page's loadPopUp function and others call its load function; both
        // receive the same escaped JSON.
        if (webViewPage.isPopUp()) {
            injectDataToPopUpWebView(webViewPage.jsonToInject);
        }
        else {
            injectDataToWebView(webViewPage.jsonToInject);
        }
    }

    private void injectDataToPopUpWebView(String jsonToInject) {
        String injectionFunctionName = "loadPopUp";
        inject(injectionFunctionName, jsonToInject);
    }

    private void injectDataToWebView(String jsonToInject) {
        String injectionFunctionName = "load";
        inject(injectionFunctionName, jsonToInject);
    }

    /**
     * Builds a call such as load('{"k":"v"}'), with the JSON as one single-quoted string argument.
     */
    private void inject(String injectionFunctionName, String jsonToInject) {
        // escape the json so it can be passed inside a single-quoted javascript string
        String clearedJson = jsonToInject.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
        // & is replaced before ' so that the & inside the inserted &#39 is not replaced again; for
        // example it's becomes it&#39s and a&b becomes a&ampb.
        clearedJson = clearedJson.replace("&", "&amp");
        clearedJson = clearedJson.replace("\'", "&#39");
        String javascript = injectionFunctionName + "('" + clearedJson + "')";
        executeJavascript(javascript);
    }

    /**
     * Must run before any injection or set call. Calling it again replaces the template and its
     * JavaScript interface.
     */
    public void initTemplateWebView(final Activity activity) {

        webViewTemplate = new WebView(activity);
        this.activity = activity;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        webViewTemplate.setLayoutParams(params);

        WebSettings webSettings = webViewTemplate.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Lets the page start audio or video without a user tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        // This static switch applies to every WebView in the process, not only the template.
        WebView.setWebContentsDebuggingEnabled(Preferences.BUILD_DEBUG_FLAVOR);

        webViewTemplate.setVerticalScrollBarEnabled(true);
        webViewTemplate.setHorizontalScrollBarEnabled(true);
        // JavaScript interface methods are called off the UI thread, so both callbacks re-post to
        // runOnUiThread before touching the listener or the WebView.
        JavaScriptWrapper javascriptTemplateInterface = new JavaScriptWrapper(new ListenForJsInteraction() {
            @Override
            public void onWebViewFinishedLoading() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onWebViewFinishedLoading(webViewTemplate);
                        }
                    }
                });
            }

            @Override
            public void onClickJsButton(final String button) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clickJsButton(button);
                    }
                });
            }
        });
        javascriptTemplateInterface.setActivity(activity);
        webViewTemplate.addJavascriptInterface(javascriptTemplateInterface, "Android");

        webViewTemplate.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Blocks navigations started inside the template page.
                return true;
            }
        });

        String pathPrefix = "@/web-view/init";
        // The path comes from the web_view_url setting, with "@/web-view/init" passed as the
        // second argument.
        String webViewUrl = new SettingsPrefHandler().getSetting("web_view_url", pathPrefix);
        String campaignId = Preferences.getInstance().getCampaignId();
        String flowId = Preferences.getInstance().getFlow();
        new SessionManager().getCurrentSessionId().toString();
        UserIdentificationService.getInstance().getCurrentUserId();
        // Only the phone model is URI-encoded; campaign, flow and version are appended as they
        // are.
        String phoneModel = Uri.encode(Build.MODEL);
        String appVersion = Preferences.getInstance().getVersion();


        // For example, campaign c1 and flow f2 yield
        // path?campaignId=c1&flowId=f2&phone_model=...&app_version=..., which is then prefixed
        // with the base URL.
        webViewUrl += "?campaignId=" + campaignId;
        webViewUrl += "&flowId=" + flowId;
        webViewUrl += "&phone_model=" + phoneModel;
        webViewUrl += "&app_version=" + appVersion;

        webViewTemplate.loadUrl(Preferences.getInstance().getBaseUrl() + webViewUrl);
    }

    /**
     * Clicks the page element whose id equals button. If no element has that id, the page does
     * nothing.
     */
    private void clickJsButton(String button) {
        String javascript = "var el = document.getElementById('" + button + "') ; " +
                "if (el != null) {" +
                "el.click()" +
                "}";
        executeJavascript(javascript);

    }

    /**
     * Sets the listener that is called when the webView has finished loading.
     * @param listener - called when the webView is ready.
     * @return - the sdk
     */
    public GlassesonSdkWebViewLoaderService setListener(WebViewLoaderServiceListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * return the webView . Not ready until the webView has been loaded.
     * @return - the current webView object
     */
    public WebView getWebView() {
        // Prefers the plain-page WebView when one was ever created; otherwise returns the
        // template, which is null before initTemplateWebView.
        if (webView != null) {
            return webView;
        }

        return webViewTemplate;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * inject the campaignId into the current webView object.
     */
    public void setCampaignId() {
        // The value is placed inside single quotes as it is, unlike inject, which escapes its
        // JSON.
        String javascript = "setCampaignId('" + Preferences.getInstance().getCampaignId() + "')";
        executeJavascript(javascript);
    }

    /**
     * inject sessionId into the current webView
     */
    public void setSessionId() {
        String sessionIdCode = String.valueOf(new SessionManager().getCurrentSessionId());
        String javascript = "setSessionId('" + sessionIdCode + "')";
        executeJavascript(javascript);
    }

    /**
     * inject the userId to the current webView
     */
    public void setUserId() {
        String userIdCode = UserIdentificationService.getInstance().getCurrentUserId();
        String javascript = "setUserId('" + userIdCode + "')";
        executeJavascript(javascript);
    }

    public void setProcessingPercentage(int processingPercentage) {
        // Passed as a bare number; for example, 42 gives setProcessingPercentage(42).
        String javascript = "setProcessingPercentage(" + processingPercentage + ")";
        executeJavascript(javascript);
    }

    public void setFlowId() {
        String flowIdCode = Preferences.getInstance().getFlow();
        String javascript = "setFlowId('" + flowIdCode + "')";
        executeJavascript(javascript);
    }

    /**
     * inject the video resource name into the current webView object.
     * @param videoRes - the resource name in the website
     */
    public void loadVideo(String videoRes) {
        String javascript = "loadVideo('" + videoRes + "')";
        executeJavascript(javascript);
    }

    private void executeJavascript(String javascript) {
        executeJavascript(javascript, null);
    }

    /**
     * Debug builds log every script. The result string from evaluateJavascript is forwarded only
     * when a callback was supplied, and is otherwise ignored.
     */
    private void executeJavascript(String javascript, @Nullable final ValueCallback<String> callback) {
        if (webViewTemplate != null) {
            if (BuildConfig.DEBUG) {
                Logger.d(TAG, "executeJavascript [" + javascript + "]");
            }

            webViewTemplate.evaluateJavascript(javascript, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if (callback != null) {
                        callback.onReceiveValue(value);
                    }
                }
            });
        }
        else {
            // Calls made before initTemplateWebView, or on a fresh instance after close, end here.
            Logger.w(TAG, "executeJavascript webView is null, skipping");
        }
    }

    /**
     * Told when a WebView is ready: the plain-page WebView via onPageFinished, and the template
     * via its JavaScript callback.
     */
    public interface WebViewLoaderServiceListener {
        void onWebViewFinishedLoading(WebView webView);
    }

    /**
     * Callbacks from the template page through JavaScriptWrapper; the template's implementation
     * forwards both to the UI thread.
     */
    public interface ListenForJsInteraction {
        void onWebViewFinishedLoading();
        void onClickJsButton(String button);
    }

}
