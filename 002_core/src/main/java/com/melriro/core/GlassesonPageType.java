/*
 * Names the kinds of page the SDK can show, returned by getType.
 */
package com.melriro.core;

public enum GlassesonPageType {
    TutorialWithVideoPage, VerifyFlowPage
}
