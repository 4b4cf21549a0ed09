package com.melriro.core;

import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;

/**
 * Process-wide progress counter that drives a 0 to 100 spinner with a CountDownTimer posted to the
 * supplied Handler. A normal run lasts 79 s with one step per 790 ms tick. finishRapidly cancels
 * it and restarts with 5 steps per 100 ms tick. Each tick reports progress and, about every 2 s,
 * plays the next instruction action unless one is still playing. At the end it runs the stored
 * finish task once and tells the spinner listener. setHandler must be called before any timer
 * starts.
 */
public class TiltPercentagesService {
    private int countFrame = 0;
    private float sum = 0;
    private float avg = 0;
    /**
     * Divided by 100 below, giving a 790 ms tick for a normal run.
     */
    private static final int totalUploadTime = 79000; // milisceconds
    private CountDownTimer countDownTimer;
    private static TiltPercentagesService instance;
    private ListenToProgress listenToProgress;
    private int progress = 0;
    private Handler handler;
    private Runnable finishTask;
    private boolean isPlayingProcessingSound = false;
    private int counterProcessingSecondsDeviation = 0;
    private BaseAction[] instructionActionsArray;
    private boolean isProcessingFinished = false;
    private int processingSoundsCounter = 0;
    private TiltSpinnerFinishedListener tiltSpinnerFinishedListener;
    public static TiltPercentagesService get() {
        if (instance == null)
            instance = new TiltPercentagesService();
        return instance;
    }
    private TiltPercentagesService() {
    }

    /**
     * The summed times and count feed only the average written to the log.
     */
    public void sumFrameUploadTime(float frameUploadTime) {
        sum += frameUploadTime;
        countFrame++;
    }

    /**
     * The task is cleared after running, so a later finish from the same timer does not repeat it.
     */
    private void onFinish() {
        if(finishTask != null) {
            finishTask.run();
        }
        finishTask = null;
        if(tiltSpinnerFinishedListener != null) {
            tiltSpinnerFinishedListener.onFinished();
        }
    }

    public void finishRapidly(Runnable finishTask) {
        // If progress already reached 100, the task runs at once and no timer starts.
        if(progress == 100) {
            if (finishTask != null) {
                finishTask.run();
            }
        } else {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Blocks further instruction sounds during the fast finish.
            isProcessingFinished = true;
            this.finishTask = finishTask;
            // 10 s at 100 ms ticks, adding 5 each: from progress 40 it passes 100 on the
            // thirteenth tick, about 1.3 s.
            this.startTimer(10000, 100, 5);
        }
    }

    public void startPercentagesCounting(BaseAction[] instructionActionsArray, TiltPercentagesService.TiltSpinnerFinishedListener tiltSpinnerFinishedListener) {
        this.tiltSpinnerFinishedListener = tiltSpinnerFinishedListener;
        this.instructionActionsArray = instructionActionsArray;
        // Ignored when a run is already going or has finished and initProgress was not called
        // since; a fast finish already going keeps its instruction sounds stopped.
        if(progress != 0) {
            return;
        }
        this.isProcessingFinished = false;
        progress = 0;
        // With no frames recorded this is 0/0, which gives NaN rather than an exception; the value
        // is only logged.
        float avg = sum/countFrame;
        avg = (float) (avg/1.7778);
        long totalUploadTime = TiltPercentagesService.totalUploadTime;
        long millisecondsBetweenTicks = totalUploadTime / 100;
        Log.i("TiltService", "avg:" + avg + " sum:" + sum + " countFrame:" + countFrame + " totalUploadTime:" + totalUploadTime + " interval:" + millisecondsBetweenTicks);
        startTimer(totalUploadTime, millisecondsBetweenTicks, 1);
    }

    private void startTimer(final long totalUploadTime, final long interval, final int incrementValue) {
        // The timer is built on the handler's thread, so a null handler throws here.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Each timer start resets the sound schedule, so a fast finish would restart the
                // instruction list at its first entry.
                counterProcessingSecondsDeviation = 0;
                processingSoundsCounter = 0;
                isPlayingProcessingSound = false;
                countDownTimer = new CountDownTimer(totalUploadTime, interval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        Log.i("TiltService", "totalUploadTime:" + totalUploadTime + " interval:" + interval + "progress" + progress + "millisUntilFinished" + millisUntilFinished);
                        progress += incrementValue;
                        // Going past 100 cancels the timer and finishes at once; a normal run that
                        // ends before then finishes through the timer's own onFinish.
                        if(progress>100) {
                            countDownTimer.cancel();
                            isProcessingFinished = true;
                            TiltPercentagesService.this.onFinish();
                            return;
                        }
                        if(listenToProgress!=null) {
                            listenToProgress.onProgressListener(progress);
                        }
                        if(instructionActionsArray == null) {
                            return;
                        }

                        // Integer division turns elapsed steps into 2 s slots: with 790 ms ticks,
                        // progress 1 gives 0 and plays the first instruction; progress 3 gives 1,
                        // then progress 6 gives 2, and so on.
                        if (progress*interval/2000 == counterProcessingSecondsDeviation) { // every 2 seconds
                            if(isProcessingFinished) {
                                return;
                            }
                            Log.i("TiltService", "counterProcessingSecondsDeviation" + counterProcessingSecondsDeviation);
                            // Only one instruction plays at a time; finishPlayingProcessingSound
                            // must be called before the next one can start.
                            if(!isPlayingProcessingSound) {
                                if(processingSoundsCounter >= instructionActionsArray.length) {
                                    return;
                                }
                                // The listener must be set here, and every entry in the array must
                                // be an InstructionAction or the cast throws.
                                listenToProgress.onProgressPlayInstruction((InstructionAction) instructionActionsArray[processingSoundsCounter]);
                                processingSoundsCounter++;
                                isPlayingProcessingSound = true;
                            }
                            counterProcessingSecondsDeviation++;
                        }
                    }

                    @Override
                    public void onFinish() {
                        TiltPercentagesService.this.onFinish();
                    }
                }.start();
            }
        });
    }

    public interface ListenToProgress {
        void onProgressListener(int newProgress);
        void onProgressPlayInstruction(InstructionAction actionToPlay);
    }

    public interface TiltSpinnerFinishedListener {
        void onFinished();
    }

    public void setListenToProgress(ListenToProgress listenToProgress) {
        this.listenToProgress = listenToProgress;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Must be called before a new run, because startPercentagesCounting does nothing while
     * progress is not 0.
     */
    public void initProgress() {
        this.progress = 0;
    }

    public void finishPlayingProcessingSound() {
        this.isPlayingProcessingSound = false;
    }
}
