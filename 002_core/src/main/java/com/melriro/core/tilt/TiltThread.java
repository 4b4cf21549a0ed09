/*
 * A thread base class that gives every ITiltHandler step an empty body, so subclasses override
 * only the steps they need. running is volatile so that stopThread, called from another thread, is
 * seen by code polling the flag.
 */
package com.melriro.core.tilt;

public abstract class TiltThread extends  Thread implements ITiltHandler{

    volatile boolean running = true;

    @Override
    public void startTakePicturesInLoop() {

    }

    @Override
    public void waitForTakingAllPictures() {
    }

    @Override
    public void playSoundAndShowCheckmark() {

    }

    @Override
    public void waitForUploadingAllPictures() {

    }

    @Override
    public void runTiltRequest() {

    }

    @Override
    public void stopThread() {
        running = false;
    }

    @Override
    public void executePreRunnableRequest() {

    }
}
