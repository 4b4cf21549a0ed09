/*
 * Navigation contract: hamburger colour, adding or closing a web-view dialog fragment, and
 * registering the QR scan page.
 */
package com.melriro.core;

import com.melriro.core.menu.GlassesOnWebViewFragment;

public interface INavigationActions {
    void setHamburgerColor(int color);

    void closeDialogFragment();

    public void addDialogFragment(GlassesOnWebViewFragment fragment);

    public void setQrScanPage(QRScanPage qrScanPage);
}
