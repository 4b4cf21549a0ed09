/*
 * Bridges page JavaScript to the app. The page's script can call methods marked
 * @JavascriptInterface, and they run on a WebView background thread rather than the UI thread.
 * Button clicks and action lists from the page go to NextActionService and are executed. Load and
 * button-trigger events go to the optional listener given to the constructor. setActivity and
 * setWebViewPageButtonsMap must be called before the methods that use them.
 */
package com.melriro.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melriro.core.menu.GlassesOnWebViewFragment;
import com.melriro.core.menu.WebViewMode;

import java.util.HashMap;

public class JavaScriptWrapper implements IJavaScriptWrapper {

    private HashMap<String, ButtonModel> buttons;

    private Runnable runnable;
    Activity activity = null;

    String url;
    boolean alreadySelectFlow = false;
    private GlassesonSdkWebViewLoaderService.ListenForJsInteraction listenForJsInteraction;


    public JavaScriptWrapper(GlassesonSdkWebViewLoaderService.ListenForJsInteraction listenForJsInteraction) {

        this.listenForJsInteraction = listenForJsInteraction;
    }


    public void init() {
        alreadySelectFlow = false;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void onBtnClick(String buttonName) {
        // buttonName must be a key of the map set by setWebViewPageButtonsMap. Its actions replace
        // the service's current actions before they run.
        BaseAction[] actions = buttons.get(buttonName).actions;

        NextActionService.getInstance().setActions(actions);
        NextActionService.getInstance().executeActions();
    }

    @JavascriptInterface
    public void sendActionsToMobile(String messageActions) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // ActionAdapter is registered for BaseAction[], so parsing the message goes through it.
        gsonBuilder.registerTypeAdapter(BaseAction[].class, new ActionAdapter());
        gsonBuilder.setPrettyPrinting();
        Gson gson = gsonBuilder.create();
        BaseAction[] actions = gson.fromJson(messageActions, BaseAction[].class);
        // When parsing gives null, such as for an empty message, the tutorial actions run instead.
        if (actions != null) {
            NextActionService.getInstance().setActions(actions);
            NextActionService.getInstance().executeActions();
        } else {
            NextActionService.getInstance().executeTutorialActions();
        }
    }

    @JavascriptInterface
    public void openWebView(final String url) {
        // Fragment work has to happen on the UI thread, hence the post. The activity must
        // implement INavigationActions.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GlassesOnWebViewFragment glassesOnWebViewFragment = new GlassesOnWebViewFragment();
                glassesOnWebViewFragment.setWebUrl(url);
                glassesOnWebViewFragment.setMenuMode(WebViewMode.DIALOG);
                ((INavigationActions) activity).setHamburgerColor(Color.WHITE);
                ((INavigationActions) activity).addDialogFragment(glassesOnWebViewFragment);
            }
        });
    }


    @JavascriptInterface
    public void sendPageLoaded() {
        if (this.listenForJsInteraction != null) {
            this.listenForJsInteraction.onWebViewFinishedLoading();
        }
    }

    @JavascriptInterface
    public void openUrlInMobileBrowser(String url) {
        // Starts the activity directly, and the url opens in whatever app handles ACTION_VIEW.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(browserIntent);

    }


    @JavascriptInterface
    public void triggerClickOnButton(String button) {
        if (this.listenForJsInteraction != null) {
            this.listenForJsInteraction.onClickJsButton(button);

        }
    }

    public void setWebViewPageButtonsMap(HashMap<String, ButtonModel> buttons) {
        this.buttons = buttons;
    }
}
