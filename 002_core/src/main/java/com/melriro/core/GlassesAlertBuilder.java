/*
 * Builds a standard Android alert dialog whose title area and message area are replaced by views
 * inflated in the constructor, so the overridden title, message and icon setters write into those
 * custom views rather than into the stock dialog layout. Each setter returns this builder typed as
 * GlassesAlertBuilder so calls can be chained, and two extra setters colour the title text and its
 * background.
 */
package com.melriro.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.melriro.core.fonts.MontserratLightTextView;

/**
 * custom the alert dialog for GlassesOn style
 */
public class GlassesAlertBuilder extends AlertDialog.Builder {
    private final MontserratLightTextView mTitle;
    private final MontserratLightTextView mMessage;
    private final ImageView mIcon;

    /**
     * Inflates both layouts once and keeps references to their child views; every setter below
     * depends on these final fields, so the inflation must happen here before any setter is
     * called.
     */
    public GlassesAlertBuilder(Context context) {
        super(context);
        View customTitle = View.inflate(context, R.layout.alert_dialog_title, null);
         mTitle = (MontserratLightTextView) customTitle.findViewById(R.id.alertTitle);
         mIcon = (ImageView) customTitle.findViewById(R.id.icon);
         setCustomTitle(customTitle);

         View customMessage = View.inflate(context,R.layout.alert_dialog_message,null);
         mMessage = (MontserratLightTextView) customMessage.findViewById(R.id.message);
        setView(customMessage);
    }

    @Override
    public GlassesAlertBuilder setTitle(int textResId){
         mTitle.setText(textResId);
        return this;
    }

    @Override
    public GlassesAlertBuilder setTitle(CharSequence text){
        mTitle.setText(text);
        return this;
    }

    @Override
    public GlassesAlertBuilder setMessage(int textResId) {
        mMessage.setText(textResId);
        return this;
    }

    @Override
    public GlassesAlertBuilder setMessage(CharSequence text) {
        mMessage.setText(text);
        return this;
    }

    @Override
    public GlassesAlertBuilder setIcon(int drawableResId){
        mIcon.setImageResource(drawableResId);
        return this;
    }

    @Override
    public GlassesAlertBuilder setIcon(Drawable icon){
        mIcon.setImageDrawable(icon);
        return this;
    }

    public GlassesAlertBuilder setTitleColor(int titleColor) {
        mTitle.setTextColor(titleColor);
        return this;
    }

    public GlassesAlertBuilder setTitleBackgroundColor(int titleBgColor) {
        mTitle.setBackgroundColor(titleBgColor);
        return this;
    }

    /**
     * Only delegates to the base builder, and its return type is the base class, so chaining
     * setTitleColor or setTitleBackgroundColor after this call needs a cast.
     */
    @Override
    public AlertDialog.Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener){
        return super.setPositiveButton(text, listener);
    }
}
