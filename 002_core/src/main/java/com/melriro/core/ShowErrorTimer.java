/*
 * Countdown timer that logs each tick and, when it finishes, sets a flag and runs an optional
 * callback. Callers can poll the flag with isFinish and reset it with clearOnFinish.
 */
package com.melriro.core;

import android.os.CountDownTimer;
import android.util.Log;

public class ShowErrorTimer extends CountDownTimer {

    private Runnable runnableAfterFinish;
    /**
     * Set only by onFinish and cleared only by clearOnFinish, so it stays true after finishing
     * until it is reset.
     */
    private boolean finish = false;


    public ShowErrorTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }


    public ShowErrorTimer(long millisInFuture, long countDownInterval, Runnable runnableAfterFinish) {
        super(millisInFuture, countDownInterval);
        this.runnableAfterFinish = runnableAfterFinish;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        Log.d("ShowErrorTimer", "millisUntilFinished"+ millisUntilFinished);
    }

    @Override
    public void onFinish() {
        finish = true;
        if(runnableAfterFinish != null) {
            runnableAfterFinish.run();
        }

    }

    public boolean isFinish() {
        return finish;
    }

    public void clearOnFinish() {
        finish = false;
    }
}
