/*
 * Single callback signalling that loading has finished.
 */
package com.melriro.core;

public interface GlassesonsdkLoadingInterfcae {
    void onFinishLoadingInterface();
}
