/*
 * Builds the help instruction that tells the user which host to visit on a computer to find the QR
 * code. It passes no image and a false flag to Instruction, and picks one of two sounds.
 */
package com.melriro.core.barcode;

import com.melriro.core.GlassesonResourceSound;
import com.melriro.core.config.Instruction;

public class BarcodeHelpInstruction extends Instruction {
    private static final String CLEARLY_URL = "www.eyewear-shop.example/scan";

    public BarcodeHelpInstruction(String hostname) {
        super(getMessage(hostname), null, getSoundType(hostname), false);
    }

    private static String getMessage(String hostname) {
        return "Looking for the QR code? Visit " + hostname + " on your computer and scan the QR code";
    }

    private static GlassesonResourceSound getSoundType(String hostname) {
        // The comparison is exact and case-sensitive; every other hostname gets the
        // visit_glasseson sound.
        if (hostname.equals(CLEARLY_URL)) {
            return new GlassesonResourceSound("visit_clearly");
        } else {
            return new GlassesonResourceSound("visit_glasseson");
        }
    }
}
