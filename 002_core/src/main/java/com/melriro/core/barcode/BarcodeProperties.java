/*
 * Configures the QR step: its request and response types, the "copy-glass/qr-scanned" endpoint,
 * low-resolution frame sending, the BARCODE listener, and a "Scan the QR code" instruction with
 * image and sound.
 */
package com.melriro.core.barcode;

import com.melriro.core.GlassesonResource;
import com.melriro.core.GlassesonResourceSound;
import com.melriro.core.InstructionSoundType;
import com.melriro.core.ListenerType;
import com.melriro.core.SendTaskEnum;
import com.melriro.core.config.Instruction;
import com.melriro.core.config.Properties;

public class BarcodeProperties extends Properties {
    public BarcodeProperties() {
        super(BarcodeRequest.class, BarcodeResponse.class, "copy-glass/qr-scanned", SendTaskEnum.LowResFrame, ListenerType.BARCODE, new Instruction("Scan the QR code", new GlassesonResource("qr_scan"), new GlassesonResourceSound(InstructionSoundType.BARCODE.getSoundPath()), false));

    }
}
