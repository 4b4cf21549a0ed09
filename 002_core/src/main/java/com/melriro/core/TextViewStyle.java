/*
 * Plain holder for a text colour string, text size and font face name.
 */
package com.melriro.core;

public class TextViewStyle  {
    public String textColor;
    public float textSize;
    public String fontFace;

    public TextViewStyle(String textColor, float textSize, String fontFace) {
        this.textColor = textColor;
        this.textSize = textSize;
        this.fontFace = fontFace;
    }
}
