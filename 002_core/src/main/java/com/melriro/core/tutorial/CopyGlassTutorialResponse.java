/*
 * Type that the tutorial-done response is parsed into; status is its only field.
 */
package com.melriro.core.tutorial;

public class CopyGlassTutorialResponse {
    public float status;
}
