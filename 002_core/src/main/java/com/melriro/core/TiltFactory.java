package com.melriro.core;

import com.melriro.core.tilt.TiltBulkHandler;

/**
 * Picks the tilt handler: "multifocal" gives the multifocal handler and any other value gives the
 * bulk handler.
 */
class TiltFactory {
    public static TiltBulkHandler getTiltHadnler(String tilt_mode) {
        switch (tilt_mode) {
            case "multifocal":
                return new TiltMultifocalHandler();
            default: // bulk
                return new TiltBulkHandler();
        }
    }
}
