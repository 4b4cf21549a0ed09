/*
 * Gathers alert page style values through chained setters and turns them into an AlertPageStyle on
 * build. The fields have package visibility, so code in this package can also read or set them
 * directly.
 */
package com.melriro.core.styleTypes;

import com.melriro.core.TextViewStyle;

/**
 * Builder for AlertPageStyle instances.
 */
public class AlertPageStyleTypeBuilder {
    TextViewStyle headlineStyle;               // textViewProperties
    TextViewStyle messageStyle;                // textViewProperties
    String fontFamily;          // this one is different than the other fonts, because it is not in the text View style object...
    String styleTypeColor;
    AlertPageButtonStyle alertPageButtonStyle;

    public AlertPageStyleTypeBuilder setHeadlineStyle(TextViewStyle headlineStyle) {
        this.headlineStyle = headlineStyle;
        return this;
    }

    public AlertPageStyleTypeBuilder setMessageStyle(TextViewStyle messageStyle) {
        this.messageStyle = messageStyle;
        return this;
    }

    public AlertPageStyleTypeBuilder setAlertPageButtonStyle(AlertPageButtonStyle alertPageButtonStyle) {
        this.alertPageButtonStyle = alertPageButtonStyle;
        return this;
    }

    public AlertPageStyleTypeBuilder setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
        return this;
    }

    public AlertPageStyleTypeBuilder setStyleTypeColor(String styleTypeColor) {
        this.styleTypeColor = styleTypeColor;
        return this;
    }

    /**
     * Fields that were never set go in as null. Build does not clear the builder, so the factory
     * reuses one builder, overwrites every field and calls build again to get a second
     * AlertPageStyle, while the first instance keeps the references it was built with.
     */
    public AlertPageStyle build() {
        return new AlertPageStyle(headlineStyle, messageStyle, fontFamily, styleTypeColor, alertPageButtonStyle);
    }

}
