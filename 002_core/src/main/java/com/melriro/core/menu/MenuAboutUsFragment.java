/*
 * Builds the About menu screen on top of the WebView fragment. Callers pass the terms and privacy
 * urls, the version, environment, host and campaign through setters before the view is created.
 * The base onCreateView then calls the overridden addContentView, which inflates the about layout,
 * fills each row or hides it together with its divider, and hands the result to the base outer
 * container. Tapping terms or privacy queues an OpenWebviewAction in DIALOG mode on
 * NextActionService and runs it. The title is always forced to "About".
 */
package com.melriro.core.menu;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melriro.core.NextActionService;
import com.melriro.core.OpenWebviewAction;
import com.melriro.core.R;

public class MenuAboutUsFragment extends GlassesOnWebViewFragment {

    private String termsUrl;
    private String privacyUrl;
    private String versionName;
    private String environment;
    private String host;
    private String campaign;
    private View root;

    public MenuAboutUsFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base onCreateView calls this class's addContentView and setTitle overrides, so the
        // about content and title are in place when the view is returned.
        root = super.onCreateView(inflater, container, savedInstanceState);
        return root;
    }

    /**
     * Ignores the given title, so the base class's setTitle call in onCreateView always shows
     * "About".
     */
    @Override
    public void setTitle(String title) {
        super.setTitle("About");
    }
    /**
     * The argument, null when the base onCreateView calls this, is ignored. Every field is read
     * only here, so the setters must be called before onCreateView to take effect.
     */
    @Override
    public void addContentView(View contentView) {
        View v = View.inflate(getActivity(), R.layout.about_menu, null);

        RelativeLayout termsView = (RelativeLayout) v.findViewById(R.id.about_terms_container);
        // An empty or null url hides the row and its divider instead of leaving a row that does
        // nothing when tapped.
        if (!TextUtils.isEmpty(termsUrl)) {
            termsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap builds a new action; setActions has to run before executeActions so
                    // that this action is the one executed.
                    OpenWebviewAction openWebviewAction = new OpenWebviewAction();
                    openWebviewAction.link = termsUrl;
                    openWebviewAction.webMode = WebViewMode.DIALOG;
                    NextActionService.getInstance().setActions(openWebviewAction);
                    NextActionService.getInstance().executeActions();
                }
            });
        } else {
            termsView.setVisibility(View.GONE);
            v.findViewById(R.id.about_terms_divider).setVisibility(View.GONE);
        }

        RelativeLayout privacyView = (RelativeLayout) v.findViewById(R.id.about_privacy_container);
        if (!TextUtils.isEmpty(privacyUrl)) {
            privacyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OpenWebviewAction openWebviewAction = new OpenWebviewAction();
                    openWebviewAction.link = privacyUrl;
                    openWebviewAction.webMode = WebViewMode.DIALOG;
                    NextActionService.getInstance().setActions(openWebviewAction);
                    NextActionService.getInstance().executeActions();
                }
            });
        } else {
            privacyView.setVisibility(View.GONE);
            v.findViewById(R.id.about_privacy_divider).setVisibility(View.GONE);
        }

        TextView clientVersion = (TextView) v.findViewById(R.id.about_clientversion_value);
        // The version is set without any emptiness check, unlike the environment, host and
        // campaign rows below.
        clientVersion.setText(versionName);

        showContentIfExists(v, R.id.about_environment_container, R.id.about_environment_value, R.id.about_environment_divider, environment);

        showContentIfExists(v, R.id.about_host_container, R.id.about_host_value, R.id.about_host_divider, host);

        showContentIfExists(v, R.id.about_campaign_container, R.id.about_campaign_value, R.id.about_campaign_divider, campaign);

        // The base implementation adds the inflated view to outerView.
        super.addContentView(v);
    }

    /**
     * Fills the text view when text is non-empty; otherwise it hides both the container and the
     * divider. For example, an empty host removes the host row and its separator line.
     */
    private void showContentIfExists(View root, @IdRes int containerViewId, @IdRes int textViewId, @IdRes int dividerViewId, String text) {
        if (!TextUtils.isEmpty(text)) {
            TextView valueTv = (TextView) root.findViewById(textViewId);
            valueTv.setText(text);
        } else {
            root.findViewById(containerViewId).setVisibility(View.GONE);
            root.findViewById(dividerViewId).setVisibility(View.GONE);
        }
    }

    /**
     * The bundle is empty: the setters' values live only in fields and are not stored in the
     * fragment arguments.
     */
    public static MenuAboutUsFragment newInstance() {
        Bundle args = new Bundle();
        MenuAboutUsFragment fragment = new MenuAboutUsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setTermsUrl(String termsUrl) {
        this.termsUrl = termsUrl;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    public void setVersion(String versionName) {
        this.versionName = versionName;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }
}
