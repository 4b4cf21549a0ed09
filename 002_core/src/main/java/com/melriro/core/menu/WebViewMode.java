/*
 * Selects how buildMode sets up the title bar and back button.
 */
package com.melriro.core.menu;

public enum WebViewMode {
    DIALOG,
    MENU,
    FULL_SCREEN
}
