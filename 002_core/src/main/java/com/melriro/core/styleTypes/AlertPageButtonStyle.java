/*
 * Holds the fixed style of an alert page button: its title text style, alignment and size. All
 * three are set once in the constructor and are only read back through getters.
 */
package com.melriro.core.styleTypes;

import android.util.Size;

import com.melriro.core.TextViewStyle;

/**
 * class that keeps button style attributes.
 */
public class AlertPageButtonStyle {

    private final TextViewStyle buttonTitleStyle;
    private final ButtonAlignment buttonAlignment;
    private final Size buttonSize;

    /**
     * No argument is checked, so a null passed in here comes back as null from the matching
     * getter.
     */
    public AlertPageButtonStyle(TextViewStyle buttonTitleStyle, ButtonAlignment buttonAlignment, Size buttonSize) {
        this.buttonAlignment = buttonAlignment;
        this.buttonSize = buttonSize;
        this.buttonTitleStyle = buttonTitleStyle;
    }

    public ButtonAlignment getButtonAlignment() {
        return buttonAlignment;
    }

    public Size getButtonSize() {
        return buttonSize;
    }

    public TextViewStyle getButtonTitleSyle() {
        return buttonTitleStyle;
    }

}
