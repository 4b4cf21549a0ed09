/*
 * Holds the fixed style of an alert page: the headline and message text styles, a font family, a
 * color string and the nested button style. Values are stored exactly as passed to the constructor
 * and read back through getters, with no checks or defaults.
 */
package com.melriro.core.styleTypes;

import com.melriro.core.TextViewStyle;

public class AlertPageStyle {

    private final TextViewStyle headlineStyle;               // textViewProperties
    private final TextViewStyle messageStyle;                // textViewProperties
    private final String fontFamily;          // this one is different than the other fonts, because it is not in the text View style object...
    /**
     * Color as a hex string, such as "#5fb8e3" from the factory. It is kept as text and is not
     * parsed here.
     */
    private final String styleTypeColor;
    /**
     * The button style is a separate object, so the title style, alignment and size of a button
     * are read through it and not from this class.
     */
    private final AlertPageButtonStyle alertPageButtonStyle;


    public AlertPageStyle(TextViewStyle headlineStyle, TextViewStyle messageStyle, String fontFamily, String styleTypeColor, AlertPageButtonStyle alertPageButtonStyle) {
        this.headlineStyle = headlineStyle;
        this.messageStyle = messageStyle;
        this.fontFamily = fontFamily;
        this.styleTypeColor = styleTypeColor;
        this.alertPageButtonStyle = alertPageButtonStyle;
    }

    public TextViewStyle getHeadlineStyle() {
        return headlineStyle;
    }

    public TextViewStyle getMessageStyle() {
        return messageStyle;
    }

    public String getFontFamily() {
        return fontFamily;
    }


    public String getStyleTypeColor() {
        return styleTypeColor;
    }

    public AlertPageButtonStyle getAlertPageButtonStyle() {
        return alertPageButtonStyle;
    }

}
