/*
 * Shows a WebView inside a fragment layout that has an optional title bar and an outer container
 * for extra content. Callers set the url, an existing WebView, the mode and the title before
 * onCreateView, which either creates and loads a new WebView or reattaches the kept one, then
 * configures the title bar from the mode. onAttach picks up optional host callbacks from the
 * context. Lifecycle hooks drive the page through JavaScript: onResume clicks resume elements by
 * id, onStop clicks the pause element, and onDestroyView clears video and detaches the WebView
 * while keeping the reference for the next onCreateView.
 */
package com.melriro.core.menu;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melriro.core.IApplication;
import com.melriro.core.IMenuActions;
import com.melriro.core.INavigationActions;
import com.melriro.core.R;
import com.melriro.core.SoundManager;
import com.melriro.core.config.Preferences;
import com.melriro.core.logs.Logger;

public class GlassesOnWebViewFragment extends Fragment implements IMenuContent {
    /**
     * Outlives the fragment's view: onDestroyView detaches it but keeps the reference, so a later
     * onCreateView reattaches this instance instead of loading the url again.
     */
    protected WebView webview;
    /**
     * Read only in onCreateView, and only when no WebView exists yet; setting it afterwards has no
     * effect until the view is created again.
     */
    private String webUrl;
    /**
     * Kept so a title set before the view exists can still be applied in onCreateView.
     */
    private String title;
    private TextView tv;
    private ImageButton backButton;
    private IMenuActions menuListener;
    private IApplication iApplication;
    /**
     * Shown when loadWebView starts a load and dismissed in onPageFinished.
     */
    private ProgressDialog progressBar;
    private RelativeLayout webViewLayout;
    private RelativeLayout titleLayout;
    /**
     * Root view inflated in onCreateView and returned to the framework.
     */
    private View v;
    /**
     * Null is treated as FULL_SCREEN by buildMode.
     */
    private WebViewMode mode;

    /**
     * relative layout to contain the menu content views.
     */
    RelativeLayout outerView;
    /**
     * Set in onAttach only when the host context implements INavigationActions; read only by the
     * DIALOG close button.
     */
    private INavigationActions inlineNavigationActions;

    public GlassesOnWebViewFragment() {
        // Required empty public constructor
    }

    /**
     * The order of steps matters here. The title view and web container are looked up first
     * because loadWebView needs the container. The back button, title layout and outer view must
     * be found before addContentView and buildMode, which use them. setTitle runs last so that a
     * title stored before creation reaches the new TextView.
     */
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.webview_fragment, container, false);

        tv = (TextView) v.findViewById(R.id.menu_title);

        webViewLayout = (RelativeLayout) v.findViewById(R.id.webview_container);

        // There are three cases. With no WebView and a url, a new one is created and loaded. With
        // no WebView and no url, the container stays empty. With a kept WebView, it is reattached.
        if (webview == null) {
            if (webUrl != null) {
                loadWebView(webUrl);
            }
        } else {
            // The inflated container starts empty, so this check is what keeps the kept WebView
            // from being added twice.
            if (webViewLayout.getChildAt(0) == null) {
                // A view can have only one parent, and addView throws if the child is still
                // attached elsewhere, so the WebView is first removed from whatever container it
                // last sat in.
                if (webview.getParent() != null) {
                    ViewGroup parent = (ViewGroup) webview.getParent();
                    try {
                        if (parent != null) {
                            parent.removeView(webview);
                        }
                    } catch (RuntimeException e) {
                        Logger.w("GOWebViewFragment", "webView.parent.removeView error", e);
                    }
                }

                webViewLayout.addView(webview);
                webViewLayout.requestLayout();
                webViewLayout.setVisibility(View.VISIBLE);
                webViewLayout.invalidate();
                webview.invalidate();
            }
        }

        backButton = (ImageButton) v.findViewById(R.id.menu_back);
        titleLayout = (RelativeLayout) v.findViewById(R.id.title_layout);
        outerView = (RelativeLayout) v.findViewById(R.id.outer_view);

        // The base implementation ignores null. Subclasses override this hook to inflate their own
        // content into outerView, which is why it is called only after outerView has been found.
        addContentView(null);
        // добавляем заголовок
        buildMode();
        // Reapplies the stored title now that the TextView exists; a subclass override of setTitle
        // takes effect at this point.
        this.setTitle(title);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webview != null) {
            webview.onResume();
            resumeWebView();
        }
    }

    private void resumeWebView() {
        if (webview == null) {
            return;
        }

        // The value is used as a delay in milliseconds. For example, 1500 clicks on_resume_muted
        // at once and on_resume_sound 1500 ms later, while 0 or less clicks on_resume only.
        int timeLeftToSound = SoundManager.get().getTimeLeftToSound();
        if (timeLeftToSound > 0) {
            evaluateJsClick("on_resume_muted");
            // The Handler is bound to the looper of the thread running onResume. The delayed task
            // re-checks getActivity, so nothing is clicked if the fragment has been detached by
            // then.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                evaluateJsClick("on_resume_sound");
                            }
                        });
                    }
                }
            }, timeLeftToSound);
        } else {
            evaluateJsClick("on_resume");
        }

    }

    /**
     * Builds a script that looks up the element by id and clicks it only if it exists, so a page
     * without that id is a no-op; the script's result is discarded. The id is concatenated into a
     * quoted JavaScript string and is only ever passed constants here.
     */
    private void evaluateJsClick(String elementId) {
        webview.evaluateJavascript("var el = document.getElementById('" + elementId + "') ; " +
                "if (el != null) {el.click()}", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
    }

    /**
     * Called from onStop. It does nothing when no WebView has been created or supplied.
     */
    private void pauseWebView() {
        // as we have only one click element with pause call it directly
        if (webview != null) {
            evaluateJsClick("on_pause");
        }
    }

    /**
     * Adds the navigation bar height to whatever bottom margin the layout already has, so repeated
     * calls accumulate: 16 plus a bar of 48 gives 64, and a second call gives 112. Needs
     * iApplication, which onAttach sets only when the host implements IApplication.
     */
    protected void addBottomMargin(RelativeLayout bottomLayout) {
        int bottomNavigationBarHeight = iApplication.haveNavigationBar();
        if (bottomNavigationBarHeight > 0) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
            lp.bottomMargin += bottomNavigationBarHeight;
            bottomLayout.setLayoutParams(lp);
        }
    }

    /**
     * DIALOG shows the title bar with a close icon that hides the WebView and asks the host to
     * close the dialog fragment. MENU sets a back arrow that hides the WebView and calls
     * onMenuBack, leaving the title bar's visibility as the layout defines it. FULL_SCREEN hides
     * the title bar and attaches no listener.
     */
    private void buildMode() {
        if (mode == null) {
            mode = WebViewMode.FULL_SCREEN;
        }

        switch (mode) {
        case DIALOG:
            backButton.setImageResource(R.drawable.ic_close_black_24dp);
            titleLayout.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no WebView, the close button does nothing and the dialog stays open.
                    if (webview != null) {
                        webview.setVisibility(View.INVISIBLE);
                        inlineNavigationActions.closeDialogFragment();
                    }
                }
            });
            break;
        case MENU:
            backButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (webview != null) {
                        webview.setVisibility(View.INVISIBLE);
                    }
                    // menuListener is set only when the host context implements IMenuActions;
                    // otherwise this call throws.
                    menuListener.onMenuBack();
                }
            });
            break;
        case FULL_SCREEN:
            titleLayout.setVisibility(View.GONE);
            break;
        }
    }

    /**
     * Can be called before the view exists: the value is stored and then applied by onCreateView.
     */
    public void setTitle(String title) {
        this.title = title;
        if (tv != null) {
            tv.setText(title);
        }
    }

    /**
     * Each host interface is optional; a field stays null when the context does not implement the
     * matching interface.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IMenuActions) {
            menuListener = (IMenuActions) context;
        }
        if (context instanceof IApplication) {
            iApplication = (IApplication) context;
        }
        if (context instanceof INavigationActions) {
            inlineNavigationActions = (INavigationActions) context;
        }
    }

    /**
     * Null is ignored. Requires outerView, so this works only after onCreateView has looked it up.
     */
    @Override
    public void addContentView(View contentView) {
        if (contentView != null) {
            outerView.addView(contentView);
        }
    }

    @Override
    public void loadWebView(String url) {
        webViewLayout.setVisibility(View.VISIBLE);
        webview = new WebView(getContext());
        progressBar = new ProgressDialog(getActivity());
        progressBar.setMessage("Loading...");
        progressBar.show();

        // Any url that does not contain "http" is treated as relative and prefixed with the base
        // url; for example, "about.html" becomes the base url followed by "about.html". A url with
        // "http" anywhere in it is loaded unchanged.
        if (!url.contains("http")) {
            url = Preferences.getInstance().getBaseUrl() + url;
        }
        webview.loadUrl(url);
        webview.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT));

        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true); //otherwise nothing will show up
        webview.setVerticalScrollBarEnabled(true);
        webview.setHorizontalScrollBarEnabled(true);
        webview.setVisibility(View.VISIBLE);

        webview.setWebViewClient(new WebViewClient() {
            // Loads every navigated link inside this same WebView; returning true tells the
            // WebView that the host has handled the navigation.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The isShowing guard keeps a dialog that is already closed from being dismissed
                // again, and any exception from dismiss is swallowed.
                if (progressBar != null && progressBar.isShowing()) {
                    try {
                        progressBar.dismiss();
                    } catch (Exception e) {
                    }
                }
            }
        });

        webViewLayout.addView(webview);
        webViewLayout.requestLayout();
        webViewLayout.setVisibility(View.VISIBLE);
        webview.setVisibility(View.VISIBLE);
    }

    /**
     * Clears video through JavaScript, detaches the WebView from the old container so the next
     * onCreateView can add it to the new one, then pauses it. The field itself is kept, not
     * cleared.
     */
    @Override
    public void onDestroyView() {
        if (webview != null) {
            clearVideoFromMobile(webview);
            if (webview.getParent() != null) {
                ViewGroup parent = (ViewGroup) webview.getParent();
                try {
                    if (parent != null) {
                        parent.removeView(webview);
                    }
                } catch (RuntimeException e) {
                    Logger.w("GOWebViewFragment", "webView.parent.removeView error", e);
                }
            }
            webview.invalidate();

            webview.onPause();
        }

        super.onDestroyView();
    }


    /**
     * Clicks the page's pause element after the framework's stop handling has run.
     */
    @Override
    public void onStop() {
        super.onStop();

        pauseWebView();
    }

    /**
     * Calls DownloadService.clearVideo() in the page's JavaScript and ignores the result.
     */
    private void clearVideoFromMobile(WebView webView) {
        if (webView != null) {
            webView.evaluateJavascript("DownloadService.clearVideo()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                }
            });
        }
    }


    @Override
    public void setMenuMode(WebViewMode mode) {
        this.mode = mode;
    }

    /**
     * Takes effect only at the next onCreateView, and only if no WebView is held at that point.
     */
    public void setWebUrl(String url) {
        webUrl = url;
    }

    /**
     * Supplies an existing WebView, which onCreateView will reattach instead of loading webUrl.
     */
    public void setWebview(WebView webview) {
        this.webview = webview;
    }

    public String getWebUrl() {
        return webUrl;
    }
}
