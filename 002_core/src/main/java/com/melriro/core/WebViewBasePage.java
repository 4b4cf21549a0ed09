/*
 * Abstract base for pages rendered in a web view; it adds nothing to GlassesonPage.
 */
package com.melriro.core;

public abstract class WebViewBasePage  extends GlassesonPage {
}
