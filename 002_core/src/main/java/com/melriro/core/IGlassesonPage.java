/*
 * Page descriptor that gives its GlassesonPageType and whether it is a web page.
 */
package com.melriro.core;

public interface IGlassesonPage {
    public GlassesonPageType getType();

    boolean isWebPage();
}
