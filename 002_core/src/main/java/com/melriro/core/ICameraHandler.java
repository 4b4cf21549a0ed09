/*
 * Camera handler exposing its frame listener, an instruction-finish runnable, and reset.
 */
package com.melriro.core;

public interface ICameraHandler {

    IFrameListener getFrameListener();

    Runnable onInstructionFinish();

    public void reset();
}
