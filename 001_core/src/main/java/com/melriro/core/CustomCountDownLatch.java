package com.melriro.core;

import java.util.concurrent.CountDownLatch;

/**
 * Pairs a latch with a callback for after a picture is analysed.
 */
public class CustomCountDownLatch {
    private CountDownLatch countDownLatch;
    private CustomCountDownLatchLisener customCountDownLatchLisener;

    public CustomCountDownLatch(CountDownLatch countDownLatch, CustomCountDownLatchLisener customCountDownLatchLisener) {
        this.countDownLatch = countDownLatch;
        this.customCountDownLatchLisener = customCountDownLatchLisener;
    }

    public CountDownLatch getCountDownLatch() {
        return countDownLatch;
    }

    /**
     * Blocks until the count reaches zero. On interrupt it logs, restores the interrupt flag and
     * returns early, so the caller can tell by Thread.interrupted() that counting did not finish.
     */
    public void awaitCountDown() {
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    public void countDown() {
        this.countDownLatch.countDown();
    }

    public CustomCountDownLatchLisener getListener(){
        return this.customCountDownLatchLisener;
    }

    public interface CustomCountDownLatchLisener {
        void onPictureTakenAfterAnalyze();
    }
}
