/*
 * Frame listener that reports whether its detection has finished.
 */
package com.melriro.core;

public interface ICameraDetector extends IFrameListener {

    public Boolean didFinishDetection();
}
