/*
 * Sizes the scanner rectangle in dp, sets its line color and starts or stops the line.
 */
package com.melriro.core.camera.ui.presenters;

import android.content.Context;

public interface IScannerPresenter {
    void setScannerRectSize(Context context, final int dpWidth, final int dpHeight);

    void setScannerLineColor(final int color);

    void startScannerLine(Context context);

    void stopScannerLine();

}
