/*
 * Singleton gate for frame-sending runnables, using a one-slot ArrayBlockingQueue as an occupied
 * flag. runIfPossible starts a thread only while the slot is free, and freeQueue empties the slot
 * for the next task. runWithDelay starts a task only when no timer exists or the timer has
 * finished, and it restarts the timer each time.
 */
package com.melriro.core;

import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;

public class SendFrameQueue {
    private static SendFrameQueue instance;
    ArrayBlockingQueue<Runnable> queue;
    ShowErrorTimer timer;


    public SendFrameQueue(){
        // Capacity 1 makes the queue a single slot; the stored runnable is only a marker, and each
        // task runs on its own new thread.
        queue = new ArrayBlockingQueue<>(1);

    }

    public static SendFrameQueue getInstance() {
        if (instance==null) {
            instance = new SendFrameQueue();
        }
        return instance;
    }

    public void freeQueue(){
        synchronized (this) {
            queue.poll();
        }
    }

    public void runIfPossible(Runnable runnable){
        synchronized (this){
            if((queue.remainingCapacity()) > 0 ) {
                Log.d("SendFrameQueue","queue.remainingCapacity() "+ queue.remainingCapacity());
                queue.offer(runnable);
                new Thread(runnable).start();
            }
        }
    }

    public void runWithDelay(Runnable runnable, int delay) {
        synchronized (this){
            if (timer==null || timer.isFinish()) {
                if (timer==null)
                    timer = new ShowErrorTimer(delay, 1);
                if (timer.isFinish())
                    freeQueue();
                Log.d("TILT","queue.remainingCapacity() "+queue.remainingCapacity() );
                queue.offer(runnable);
                new Thread(runnable).start();
                timer.clearOnFinish();
                timer.start();
            }
        }
    }
}
