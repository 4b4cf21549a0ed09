/*
 * Runs UI tasks one at a time. execute queues a wrapper that cancels any running task, marks the
 * new one as current and runs it. start launches a worker that takes one wrapper from the queue
 * and posts it to the UI handler. Each task's completion callback starts the next take, so queued
 * tasks run one after another. tryExecuting instead runs a task at once, but only when nothing is
 * current. stop clears the queue and cancels the current task under resetObject.
 */
package com.melriro.core;

import android.os.Handler;
import android.util.Log;

import com.melriro.core.logs.Logger;

import java.util.concurrent.LinkedBlockingQueue;

public class Orchestrator {

	public final Object resetObject = new Object();
	private final LinkedBlockingQueue<Runnable> tasksQueue;
	private final Handler uiHandler;
	private final String TAG = Orchestrator.class.getName();
	private final byte  RUNNING = 1;
	private final byte STOPPED = 0;
	private byte state;
	private volatile IOrchestratorTask currentRunningTask = null;


	private static Orchestrator instance;


	public Orchestrator() {
		// The handler binds to the looper of the constructing thread, so tasks run on the thread
		// that created the instance.
		uiHandler = new Handler();
		tasksQueue = new LinkedBlockingQueue<Runnable>();
	}

	private void executeNextTask() {
		new Thread( new Runnable() {
			@Override
			public void run() {
				try {
					// take blocks this background thread until a wrapper is queued, then hands it
					// to the UI handler.
					uiHandler.post(tasksQueue.take());
				} catch (InterruptedException e) {
					Logger.e(TAG, "InterruptedException", e);
				}
			}
		}).start();
	}


	public void tryExecuting(final IOrchestratorTask orchestratorTask, final Runnable preRun) {
		// Checked again inside the lock so that two callers cannot both claim the empty slot; when
		// a task is already current, the new one is dropped.
		if (currentRunningTask == null) {
			synchronized (this) {
				if (currentRunningTask == null) {
					currentRunningTask = orchestratorTask;
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							preRun.run();
							orchestratorTask.run(new IOnOrchestratorTaskComplete() {
								@Override
								public void complete() {
									currentRunningTask = null;
								}
							});
						}
					});
				}
			}
		}
	}

	public void tryExecuting(final IOrchestratorTask orchestratorTask) {
		// state starts as STOPPED, the byte default of 0, so calls made before start are ignored.
		if (state == RUNNING) {
			tryExecuting(orchestratorTask, new Runnable() {
				@Override
				public void run() {

				}
			});
		}
	}

	public void start() {
		state = RUNNING;
		executeNextTask();


	}
	public void execute(final IOrchestratorTask orchestratorTask) {
		execute(orchestratorTask, new Runnable() {
			@Override
			public void run() {

			}
		});
	}

	public void execute(final IOrchestratorTask orchestratorTask, final Runnable preRun) {
		synchronized (this) {
			try {
				tasksQueue.put(new Runnable() {

					@Override
					public void run() {

						if (currentRunningTask != null) {
							Log.i(TAG, "cancel currentRunningTask" + currentRunningTask.toString());
							currentRunningTask.cancel();
						}

						currentRunningTask = orchestratorTask;
						preRun.run();
						orchestratorTask.run(new IOnOrchestratorTaskComplete() {
							@Override
							public void complete() {
								// The next take is scheduled before currentRunningTask is cleared,
								// and a task that never calls complete stalls the queue.
								executeNextTask();

								synchronized (resetObject) {
									currentRunningTask = null;
								}
							}
						});

					}
				});


			} catch (InterruptedException e1) {
				Logger.e(TAG, "InterruptedException",e1);
			}

		}


	}

	// Public static Methods


	public static Orchestrator init() {
		if (instance == null) {
			instance = new Orchestrator();
		}
		return instance;
	}

	public void stop() {
		state = STOPPED;
		synchronized (this) {
			tasksQueue.clear();
		}
		if (currentRunningTask != null) {



			synchronized (resetObject) {
				if (currentRunningTask != null) {
					currentRunningTask.cancel();
					currentRunningTask = null;
				}
			}



		}

	}

	public void clearQueue () {
		tasksQueue.clear();
	}


	// Interfaces

	public interface IOrchestratorTask {
		public void run(IOnOrchestratorTaskComplete onOrchestratorTaskComplete);
		public void cancel();
	}

	public interface IOnOrchestratorTaskComplete {
		public void complete();
	}



}
