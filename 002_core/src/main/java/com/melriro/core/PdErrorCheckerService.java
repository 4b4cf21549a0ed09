/*
 * Process-wide flag telling whether a start-Pd-analyze action arrived since onPdStarted last ran:
 * onPdStarted clears it, the action callback sets it, wasPdAnalyzeSuccessful reads it.
 */
package com.melriro.core;

public class PdErrorCheckerService {

    private static final PdErrorCheckerService mInstance = new PdErrorCheckerService();

    public static PdErrorCheckerService getInstance() {
        return mInstance;
    }

    private boolean mStartPdAnalyzeReceived = false;


    public void onPdStarted(){
        mStartPdAnalyzeReceived = false;
    }

    public void onStartPdAnalyzeActionReceived(){
        mStartPdAnalyzeReceived = true;
    }

    public boolean wasPdAnalyzeSuccessful() {
        return mStartPdAnalyzeReceived;
    }
}
