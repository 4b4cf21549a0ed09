/*
 * Runs high-priority tasks one at a time on the main-thread Handler through a blocking queue, and
 * lets low-priority tasks run only when nothing else is pending. execute() marks the task as the
 * current high task and starts a Producer thread that wraps it in a Runnable and puts it on the
 * queue. A ConsumerThread blocks on take(), then posts the wrapper to the UI handler, or, while a
 * sound plays, gives it to observerToSound through setNextRunnable. The wrapper cancels any
 * running low-priority task first, and its completion callback starts the next consumer and clears
 * the high-task slot.
 */
package com.melriro.core;

import android.os.Handler;

import com.melriro.core.logs.Logger;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class Orchestrator2 {
    private final String TAG = Orchestrator2.class.getSimpleName();
    private static Orchestrator2 instance;
    /**
     * Called from each queued task's completion callback to start the consumer for the next task.
     */
    private final IListenToProducer listenToProducer;

    private interface IListenToProducer {
        void consume();
    }

    private final Handler uiHandler;
    private final LinkedBlockingQueue<Runnable> tasksQueue;
    private byte state;
    private final byte RUNNING = 1;
    private final byte STOPPED = 0;
    public final Object resetObject = new Object();
    /**
     * The low-priority task running now: set by tryExecute, cleared on its completion or when a
     * high task cancels it; while non-null, tryExecute skips.
     */
    private IOrchestratorTask tryExecuteTask;
    /**
     * Set by execute before the task is even queued; cleared on completion, on deferral to the
     * sound observer, when dropped in the background, on interrupt or on reset; while non-null,
     * tryExecute skips.
     */
    private IOrchestratorTask currentHighTask;
    ObserverToSound observerToSound;

    /**
     * Registers an observer only when SoundManager has none, so repeated calls do not stack
     * observers; until this runs observerToSound is null, consumers post tasks directly, and
     * reset() cannot dereference it.
     */
    public void setObserverSound() {
        if (SoundManager.get().getObservers() == 0) {
            observerToSound = new ObserverToSound(uiHandler);
            SoundManager.get().setObserver(observerToSound);
        }
    }

    public static Orchestrator2 getInstance() {
        if (instance == null) {
            instance = new Orchestrator2();
        }

        return instance;
    }

    /**
     * WAITING while a consumer is blocked in take(), NOT_WAITING once it holds a task, NONE before
     * any consumer has run.
     */
    private byte waitingForInsertion = Consumer.NONE;
    /**
     * Volatile because it is written by the caller's thread and read on consumer threads.
     */
    private volatile boolean appInBackground;
    /**
     * Counts consumers blocked in take(); initConsumer starts a thread only while this is below
     * consumerSize.
     */
    private AtomicInteger currentConsumersSize = new AtomicInteger(0);

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must run on a Looper
     * thread, and every task is posted there; the first consumer starts at once.
     */
    public Orchestrator2() {
        uiHandler = new Handler();
        tasksQueue = new LinkedBlockingQueue<>();
        initConsumer();
        listenToProducer = new IListenToProducer() {
            @Override
            public void consume() {
                initConsumer();
            }
        };
    }

    /**
     * Upper bound on consumers waiting at once; with 1, queued tasks are taken strictly one at a
     * time.
     */
    private int consumerSize = 1;

    /**
     * The waiting count is raised by the new thread itself when it reaches take(), not here.
     */
    public void initConsumer() {
        if (currentConsumersSize.get() < consumerSize) {
            try {
                new ConsumerThread().start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Implementations must call the callback when done: for execute() tasks that call starts the
     * next consumer, so a task that never completes leaves later tasks in the queue.
     */
    public interface IOrchestratorTask {
        void run(IOnOrchestratorTaskComplete iOnOrchestratorTaskComplete);

        void cancel();

        String getName();
    }

    /**
     * The slot is set before queueing so tryExecute skips from this moment; queueing happens on a
     * new thread so the caller never waits on the queue.
     */
    public void execute(final IOrchestratorTask task) {
        Logger.d(TAG, "execute");
        currentHighTask = task;
        Producer producer = new Producer(task);
        new Thread(producer).start();
    }

    /**
     * Runs the task on the UI thread only if the queue is empty, no high or low task is current
     * and no sound plays; otherwise the task is dropped, not queued.
     */
    public void tryExecute(final IOrchestratorTask task) {
        if (tasksQueue.isEmpty() && tryExecuteTask == null && !SoundManager.get().isPlaying() && currentHighTask == null) {
            Logger.d(TAG, "tryExecute executing");
            tryExecuteTask = task;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    task.run(new IOnOrchestratorTaskComplete() {
                        @Override
                        public void complete() {
                            tryExecuteTask = null;
                        }
                    });
                }
            });
        } else {
            Logger.d(TAG, "tryExecute skipping");
        }
    }

    /**
     * Cancels the low task, discards queued wrappers and any task parked on the sound observer,
     * then makes sure a consumer is waiting and frees the high slot.
     */
    public void reset() {
        Logger.d(TAG, "reset");
        cancelLowPriorityTasksIfRunning();
        tasksQueue.clear();
        observerToSound.setNextRunnable(null);
        initConsumer();
        currentHighTask = null;
    }

    /**
     * Takes exactly one task per run, then returns; the next consumer is started from the task's
     * completion callback, or at once when the task is dropped in the background.
     */
    class Consumer implements Runnable {
        private static final String TAG = "Orchestrator2Consumer";
        private static final byte WAITING = 1;
        private static final byte NOT_WAITING = 0;
        private static final byte NONE = -1;

        @Override
        public void run() {
            try {
                synchronized (this) {
                    // Counted as waiting before take() blocks, so initConsumer does not start
                    // another thread while this one waits.
                    currentConsumersSize.getAndIncrement();
                    waitingForInsertion = WAITING;
                    Runnable task = tasksQueue.take();
                    // Once holding a task this thread no longer counts as a waiter, but it starts
                    // no replacement; the task's completion or the background path does.
                    currentConsumersSize.getAndDecrement();
                    waitingForInsertion = NOT_WAITING;
                    Logger.d(TAG, "run task [" + task.toString() + "], queue size is " + tasksQueue.size());
                    // In the background the task is discarded, the high-priority slot is freed and
                    // the next consumer is started, so the queue does not stall on a task that never
                    // runs.
                    if(!isAppInBackground()) {
                        // While a sound plays the task is parked on observerToSound and the high
                        // slot is freed now; with no observer registered the task is posted at
                        // once.
                        if (observerToSound != null && SoundManager.get().isPlaying()) {
                            Logger.d(TAG, "currently playing sound [" + SoundManager.get().printCurrentMusic() + "], observing sound finish");
                            observerToSound.setNextRunnable(task);
                            currentHighTask = null;
                        } else {
                            // Posted rather than run here, so the task runs on the Handler's
                            // thread while this consumer thread ends.
                            uiHandler.post(task);
                            Logger.d(TAG, "play sound [" + SoundManager.get().printCurrentMusic() + "]");
                        }
                    } else {
                        currentHighTask = null;
                        initConsumer();
                    }
                }
            } catch (InterruptedException ex) {
                // An interrupted consumer frees the high slot but starts no replacement.
                currentHighTask = null;
                Logger.e(TAG, "InterruptedException while running", ex);
            }
        }
    }

    /**
     * Runs a single Consumer pass, so each thread handles at most one task and then ends.
     */
    class ConsumerThread extends Thread {
        @Override
        public void run() {
            new Consumer().run();
        }
    }

    /**
     * Lives only to put one wrapped task on the queue from its own thread, then ends.
     */
    class Producer implements Runnable {
        private static final String TAG = "Orchestrator2Producer";
        private final IOrchestratorTask task;

        Producer(IOrchestratorTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            try {
                synchronized (this) {
                    Logger.i(TAG, getProducerLogMessage("putting task in queue"));
                    // The wrapper is what consumers take; its toString supplies the task name for
                    // the consumer's log line.
                    tasksQueue.put(new Runnable() {
                        @Override
                        public void run() {
                            // Stops any low-priority task before the high one starts on the UI
                            // thread.
                            cancelLowPriorityTasksIfRunning();
                            Logger.v(TAG, getProducerLogMessage("running task"));
                            task.run(new IOnOrchestratorTaskComplete() {
                                @Override
                                public void complete() {
                                    // Starts the next consumer before freeing the slot, so the
                                    // next queued task can be taken.
                                    listenToProducer.consume();
                                    Logger.d(TAG, getProducerLogMessage("task completed"));
                                    currentHighTask = null;
                                }
                            });
                        }

                        @Override
                        public String toString() {
                            if (task == null) {
                                return "Null-Producer-Task";
                            } else {
                                return "Task-" + task.getName();
                            }
                        }
                    });
                }
            } catch (InterruptedException ex) {
                Logger.e(TAG, getProducerLogMessage("run error"), ex);
            }
        }

        private String getProducerLogMessage(String message) {
            String taskName = task == null ? "null" : task.getName();
            return "task [" + taskName + "] " + message;
        }
    }

    private void cancelLowPriorityTasksIfRunning() {
        if (tryExecuteTask != null) {
            tryExecuteTask.cancel();
            tryExecuteTask = null;
        }
    }

    /**
     * While true, consumers discard each task they take instead of running it.
     */
    public void setAppInBackground(boolean appInBackground) {
        this.appInBackground = appInBackground;
    }

    private boolean isAppInBackground() {
        return this.appInBackground;
    }

    /**
     * Sets the new limit, then calls initConsumer consumerSize times; each call starts a thread
     * only while the waiting count is below the limit.
     */
    public void setConsumerSize(int consumerSize) {
        this.consumerSize = consumerSize;
        for (int i = 0; i < consumerSize; i++) {
            initConsumer();
        }
    }

    /**
     * Called by a task once it has finished its work.
     */
    public interface IOnOrchestratorTaskComplete {
        void complete();
    }
}
