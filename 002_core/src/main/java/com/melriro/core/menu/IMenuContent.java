/*
 * Operations a menu fragment exposes: add content views, load a url and choose its display mode.
 */
package com.melriro.core.menu;

import android.view.View;

interface IMenuContent {

    void addContentView(View view);

    void loadWebView(String url);

    void setMenuMode(WebViewMode mode);
}
