/*
 * Shows a full-screen alert page with a title, a message, an icon and one or two buttons, all
 * filled from an ITutorialBinder. The host activity supplies sound, navigation and application
 * services through onAttach. onCreateView then inflates and looks up the views, colours the
 * primary button, binds the binder's content, tracks an analytics event, adds room for a
 * navigation bar and applies the preferred style. onResume plays the binder's sounds one after
 * another. setBinder must be called before the view is created, or the page keeps its layout
 * defaults and tracks nothing.
 */
package com.melriro.core.alert;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melriro.core.GlassesonResourceSound;
import com.melriro.core.IApplication;
import com.melriro.core.IManipulateView;
import com.melriro.core.INavigationActions;
import com.melriro.core.IPlaySound;
import com.melriro.core.ISoundType;
import com.melriro.core.ITurotial;
import com.melriro.core.ITutorialBinder;
import com.melriro.core.MixPanelBuilder;
import com.melriro.core.MixpanelCategory;
import com.melriro.core.MixpanelEvent;
import com.melriro.core.R;
import com.melriro.core.SoundManager;
import com.melriro.core.TextViewStyle;
import com.melriro.core.config.Preferences;
import com.melriro.core.fonts.FontCache;
import com.melriro.core.styleTypes.AlertPageButtonStyle;
import com.melriro.core.styleTypes.AlertPageStyle;
import com.melriro.core.styleTypes.AlertPageStyleTypeFactory;
import com.melriro.core.styleTypes.ButtonAlignment;

import java.util.ArrayList;

public class AlertPageFragment extends Fragment implements ITurotial {

    protected String Tag = this.getClass().getSimpleName();

    /**
     * Set in onAttach only if the host implements IApplication; onCreateView uses it without a
     * null check, so the host must implement it.
     */
    protected IApplication iApplication;
    /**
     * Needed for playing sounds in onResume and for clearing preloaded sounds on button clicks, so
     * the host must implement IPlaySound whenever the binder has sounds or button actions.
     */
    protected IPlaySound iPlaySound;
    private IManipulateView iManipulateView;
    private INavigationActions iNavigationActions;
    private View v;

    private ITutorialBinder alertBinder;

    private TextView message;
    private TextView title;
    private ImageView icon;
    private Button primaryButton;
    private Button secondaryButton;
    private RelativeLayout buttonsContainerView;
    /**
     * A private copy of the binder's sound list, which playTutorialBinderSounds empties one entry
     * at a time, leaving the binder's own list intact.
     */
    private ArrayList<GlassesonResourceSound> glassesonResourceSounds;
    private RelativeLayout messageContainer;


    /**
     * The argument bundle stays empty; all content arrives later through setBinder.
     */
    public static AlertPageFragment newInstance() {
        Bundle args = new Bundle();
        AlertPageFragment fragment = new AlertPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.alert_page_fragment, container, false);

        icon = (ImageView) v.findViewById(R.id.alert_icon);
        title = (TextView) v.findViewById(R.id.alert_title);
        messageContainer = (RelativeLayout)v.findViewById(R.id.message_layout);
        message = (TextView) v.findViewById(R.id.alert_message);
        primaryButton = (Button) v.findViewById(R.id.primary_button);
        secondaryButton = (Button) v.findViewById(R.id.secondary_button);
        buttonsContainerView = (RelativeLayout)v.findViewById(R.id.bottom_layout);

        String styleTypeColor = Preferences.getInstance().getStyleTypeColor();
        // The colour resource is only the default; a non-null style colour string from preferences
        // replaces it and must be a format Color.parseColor accepts, such as "#RRGGBB", or parsing
        // throws.
        int resColor = getResources().getColor(R.color.blue_dot);
        if(styleTypeColor != null)
            resColor = Color.parseColor(styleTypeColor);
        GradientDrawable shape =  new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // A 100 px radius rounds the ends fully for any button up to 200 px tall, which gives a
        // pill shape.
        shape.setCornerRadius(100);
        shape.setColor(resColor);
        primaryButton.setBackground(shape);

        if (alertBinder != null) {
            bind(alertBinder);
            // A binder-specific event is tracked when present; otherwise a generic critical
            // page-view event is tracked, carrying the alert title.
            if (alertBinder.getMixpanelEvent() != null) {
                MixPanelBuilder.getInstance(getActivity()).trackEvent(alertBinder.getMixpanelEvent());
            } else {
                MixPanelBuilder.getInstance(getActivity()).trackEvent("pv mobile error", alertBinder.getTitle(), MixpanelEvent.pv, MixpanelCategory.critical);
            }
        }
        // Looks up the same bottom_layout view as buttonsContainerView, so the margin change and
        // the centre-alignment rules in setStyle act on one view.
        addBottomMarginToBackgroundWhenNavBarShow((RelativeLayout)v.findViewById(R.id.bottom_layout));
        setStyle();
        return v;
    }

    /**
     * Adds margin for the shadow background to be visible when navigation bar is shown.
     */
    protected void addBottomMarginToBackgroundWhenNavBarShow(RelativeLayout bottomLayout) {
        // Only a positive height changes the layout; for example an existing bottom margin of 20
        // and a height of 96 become 116.
        int height = iApplication.haveNavigationBar();
        if (height > 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
            params.bottomMargin += height;
            bottomLayout.setLayoutParams(params);
        }
    }

    /**
     * Sets the style from the preferences.
     */
    private void setStyle() {
        // The style type stored in preferences selects the headline, message and button styles
        // through the factory.
        AlertPageStyle alertStyle = AlertPageStyleTypeFactory.getAlertPageStyle(Preferences.getInstance().getGlassesOnStyleType());
        setStyleForTextView(title, alertStyle.getHeadlineStyle());
        setStyleForTextView(message, alertStyle.getMessageStyle());

        AlertPageButtonStyle alertPageButtonStyle = alertStyle.getAlertPageButtonStyle();
        setStyleForButton(primaryButton, alertPageButtonStyle);
        setStyleForButton(secondaryButton, alertPageButtonStyle);

        /**
         * If the button alignment is center then we change the relations of the parent container and its children.
         * This is why we need to remove rules and add new ones.
         */
        if(alertPageButtonStyle.getButtonAlignment().equals(ButtonAlignment.center)){
            //Stop placing the message layout above the bottom layout.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) messageContainer.getLayoutParams();
            // Dropping ABOVE first is required, because RelativeLayout rejects the circular
            // dependency that would arise once the buttons are placed BELOW the message.
            lp.removeRule(RelativeLayout.ABOVE);
            messageContainer.setLayoutParams(lp);

            //Change the layout of the bottom layout to be under the message layout.
            lp = (RelativeLayout.LayoutParams) buttonsContainerView.getLayoutParams();
            // Without removing ALIGN_PARENT_BOTTOM the buttons would stay pinned to the bottom
            // instead of following directly after the message.
            lp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.BELOW, R.id.message_layout);
            buttonsContainerView.setLayoutParams(lp);
        }

    }

    /**
     * Sets the style of the textView using a TextViewStyle that holds all the necessary information
     * about the style.
     */
    private void setStyleForTextView(TextView textView, TextViewStyle style){
        // setTextSize with one argument takes scaled pixels, so the style's textSize follows the
        // user's font scale.
        textView.setTextSize(style.textSize);
        textView.setTextColor(Color.parseColor(style.textColor));
        // The font file name is built from the style, so a fontFace of "Bold" loads
        // "fonts/Bold.ttf" through FontCache.
        Typeface typeface=FontCache.get( "fonts/"+style.fontFace+".ttf", getContext() );
        textView.setTypeface(typeface);
    }

    /**
     * Sets the style of the button using the AlertPageButtonStyle class that holds all the information
     * about how to style a button (size, text size, color etc).
     */
    private void setStyleForButton(Button button, AlertPageButtonStyle buttonStyle){
        button.setTextSize(buttonStyle.getButtonTitleSyle().textSize);
        button.setTextColor(Color.parseColor(buttonStyle.getButtonTitleSyle().textColor));
        Typeface typeface=FontCache.get( "fonts/"+buttonStyle.getButtonTitleSyle().fontFace+".ttf", getContext() );
        button.setTypeface(typeface);

        ViewGroup.LayoutParams params = button.getLayoutParams();
        DisplayMetrics metrics = this.getContext().getResources().getDisplayMetrics();
        // Style sizes are in dp and are converted to pixels, with the fractional part truncated; a
        // width of 150 dp at density 2.0 becomes 300 px.
        int realWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, buttonStyle.getButtonSize().getWidth(), metrics);
        int realHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, buttonStyle.getButtonSize().getHeight(),metrics);
        params.width = realWidth;
        params.height = realHeight;
        button.setLayoutParams(params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Each host interface is optional here; whichever one the context does not implement stays
        // null.
        if (context instanceof IManipulateView)
            iManipulateView = (IManipulateView) context;
        if (context instanceof IPlaySound)
            iPlaySound = (IPlaySound) context;
        if (context instanceof IApplication)
            iApplication = (IApplication) context;
        if (context instanceof INavigationActions)
            iNavigationActions = (INavigationActions) context;
    }

    @Override
    public void onResume() {
        // A fresh copy of the sounds is made on each resume, so the whole sequence plays again
        // every time the fragment returns to the foreground.
        if (alertBinder != null) {
            if (alertBinder.getSoundResources() != null) {
                glassesonResourceSounds = new ArrayList<>(alertBinder.getSoundResources());
                playTutorialBinderSounds(glassesonResourceSounds);
            }
        }

        super.onResume();
    }

    /**
     * The ITurotial hooks below are left empty; this page has no video button or separate tutorial
     * sound.
     */
    @Override
    public void showVideoButton() {

    }

    @Override
    public void playTutorialSound() {

    }

    public void onBackPressed() {
    }

    @Override
    public void setBinder(ITutorialBinder tutorialBinder) {
        // Only stored here; the binder takes effect at the next onCreateView and onResume.
        alertBinder = tutorialBinder;
    }

    /**
     * Requires the views looked up in onCreateView, so calling it before the view exists fails on
     * the null TextViews.
     */
    public void bind(final ITutorialBinder alertBinder) {
        title.setText(alertBinder.getTitle());
        message.setText(alertBinder.getContent());
        primaryButton.setText(alertBinder.getButtonText());
        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button before running the action stops a quick second tap from
                // running it twice. Preloaded sounds are cleared first so they do not carry over
                // into whatever the action starts.
                if(alertBinder.getButtonAction() != null){
                    // primaryButton is clicked only once
                    primaryButton.setClickable(false);
                    iPlaySound.clearPreLoadSound();
                    alertBinder.getButtonAction().run();
                }
                // The button event is tracked on every click, even when there is no action and the
                // button stays clickable.
                if (alertBinder.getButtonMixpanelEvent() != null) {
                    MixPanelBuilder.getInstance(getActivity()).trackEvent(alertBinder.getButtonMixpanelEvent());
                }
            }
        });

        // A null secondary text hides the button with GONE, so it takes no layout space and gets
        // no listener.
        if(alertBinder.getSecondaryButtonText() != null){
            secondaryButton.setText(alertBinder.getSecondaryButtonText());
            secondaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(alertBinder.getSecondaryButtonAction() != null){
                        // secondaryButton is clicked only once
                        secondaryButton.setClickable(false);
                        iPlaySound.clearPreLoadSound();
                        alertBinder.getSecondaryButtonAction().run();
                    }
                    if (alertBinder.getSecondaryButtonMixpanelEvent() != null) {
                        MixPanelBuilder.getInstance(getActivity()).trackEvent(alertBinder.getSecondaryButtonMixpanelEvent());
                    }
                }
            });
        } else {
            secondaryButton.setVisibility(View.GONE);
        }

        icon.setImageResource(alertBinder.getIconResource());
    }

    /**
     * Plays the sounds as a chain, with each completion callback starting the next; for the list
     * [a, b, c], a plays, then b, then c, and the call that finds the list empty ends the chain.
     */
    private void playTutorialBinderSounds(final ArrayList<GlassesonResourceSound> soundResources) {
        if (soundResources != null && soundResources.size() > 0) {
            ISoundType sound = soundResources.remove(0);
            iPlaySound.playSound(sound, new SoundManager.SoundManagerOnComplete() {
                @Override
                public void onCompleteSound() {
                    playTutorialBinderSounds(soundResources);
                }
            }, true);
        }
    }
}
