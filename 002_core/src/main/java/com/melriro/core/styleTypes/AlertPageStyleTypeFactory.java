/*
 * Maps a style type, or a campaign id through its type, to a ready AlertPageStyle. The default
 * style is always built first. For ml, the same two builders are then overwritten field by field
 * and built again. Every field must be set again in that branch, or the default value carries over
 * into the ml style.
 */
package com.melriro.core.styleTypes;

import com.melriro.core.TextViewStyle;

/**
 * Factory for creating AlertPageStyle instances.
 */
public class AlertPageStyleTypeFactory {

    /**
     * A null styleType throws a NullPointerException at the switch, after the default style has
     * already been built.
     */
    public static AlertPageStyle getAlertPageStyle(GlassesOnStyleType styleType) {
        AlertPageButtonStyleBuilder buttonStyleBuilder = new AlertPageButtonStyleBuilder();
        buttonStyleBuilder.setButtonTitleStyle(new TextViewStyle("#FFFFFFFF", 16.0F, "Roboto"))
                .setButtonAlignment(ButtonAlignment.bottom)
                .setButtonSize(250, 48);

        AlertPageStyleTypeBuilder pageStyleTypeBuilder = new AlertPageStyleTypeBuilder();
        AlertPageStyle defaultAlertPageStyle = pageStyleTypeBuilder.setHeadlineStyle(new TextViewStyle("#FF4A4A4A", 24.0F, "Roboto"))
                .setMessageStyle(new TextViewStyle("#FF4A4A4A", 17.0F, "Roboto-Light"))
                .setFontFamily("Roboto")
                .setStyleTypeColor("#5fb8e3")
                .setAlertPageButtonStyle(buttonStyleBuilder.build())
                .build();

        // Only ml gets its own style. Glasseson, glassesusa and lenskart all fall through to the
        // default.
        switch (styleType) {
            case ml:
                //mlpd
                buttonStyleBuilder.setButtonTitleStyle(new TextViewStyle("#FFFFFFFF", 16.0F, "LominoUI-Bold"))
                        .setButtonAlignment(ButtonAlignment.center)
                        .setButtonSize(175, 48);
                    // The button builder was changed to center alignment and a 175 by 48 size just
                    // above, and it is built again here so the ml page gets that button and not
                    // the default 250 by 48 bottom one.
                    return pageStyleTypeBuilder.setHeadlineStyle(new TextViewStyle("#FF292B2F", 27.0F, "LominoUI-Bold"))
                            .setMessageStyle(new TextViewStyle("#FF717171", 14.0F, "LominoUI-Light"))
                            .setFontFamily("LominoUI")
                            .setStyleTypeColor("#f12742")
                            .setAlertPageButtonStyle(buttonStyleBuilder.build())
                            .build();

            default:
                return defaultAlertPageStyle;
        }
    }



    // will match the campaignId to the style Type
    public static GlassesOnStyleType styleForCampaignId(String campaignId){
        // A switch on a String throws a NullPointerException for a null campaignId. Matching is
        // exact and case-sensitive, so "MLPD" maps to glasseson.
        switch (campaignId){
            case "mlpd":
            case "mlpd.dev":
                return  GlassesOnStyleType.ml;
            default: return  GlassesOnStyleType.glasseson;
        }
    }


}
