/*
 * Accepts the QR verify idle action; its handle body performs no work.
 */
package com.melriro.core;

import android.app.Activity;

public class QRVerifyIdleActionHandler implements IActionHandler<QRVerifyIdleAction> {

    @Override
    public void handle(Activity listener, QRVerifyIdleAction nextAction) {
    }
}
