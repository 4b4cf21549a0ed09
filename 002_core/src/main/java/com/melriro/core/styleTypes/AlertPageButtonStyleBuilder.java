/*
 * Collects button style values through chained setters and turns them into an
 * AlertPageButtonStyle. The class is package-private, so only code in this package, such as the
 * style factory, can use it.
 */
package com.melriro.core.styleTypes;

import android.util.Size;

import com.melriro.core.TextViewStyle;

/**
 * Builder for AlertPageButtonStyle instances.
 */
class AlertPageButtonStyleBuilder {

    private TextViewStyle buttonTitleStyle;
    private ButtonAlignment buttonAlignment;
    private Size buttonSize;


    public AlertPageButtonStyleBuilder setButtonTitleStyle(TextViewStyle buttonTitleStyle) {
        this.buttonTitleStyle = buttonTitleStyle;
        return this;
    }

    public AlertPageButtonStyleBuilder setButtonAlignment(ButtonAlignment buttonAlignment) {
        this.buttonAlignment = buttonAlignment;
        return this;
    }

    /**
     * Each call wraps the width and height in a new android.util.Size, so a later call replaces
     * the earlier size.
     */
    public AlertPageButtonStyleBuilder setButtonSize(int buttonWidth, int buttonHeight) {
        this.buttonSize = new Size(buttonWidth, buttonHeight);
        return this;
    }

    /**
     * A value that was never set goes in as null. The builder keeps its fields after build, so
     * more setters followed by another build give a second instance with the changed values.
     */
    public AlertPageButtonStyle build() {
        return new AlertPageButtonStyle(buttonTitleStyle, buttonAlignment, buttonSize);
    }


}
