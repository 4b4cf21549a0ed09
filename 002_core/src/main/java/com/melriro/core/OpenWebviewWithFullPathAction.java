package com.melriro.core;

/**
 * Same fields as OpenWebviewAction; a link starting with "http" is loaded as it is, others get the
 * base URL in front (GlassesOnWebViewFragment).
 */
public class OpenWebviewWithFullPathAction extends OpenWebviewAction {
}
