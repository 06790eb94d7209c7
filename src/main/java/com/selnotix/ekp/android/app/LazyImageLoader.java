/*
 * Android service whose single worker thread takes Runnables from a static queue and runs them one
 * after another. Because the queue is static, tasks can be posted before the service exists and
 * are still waiting after it is destroyed. onDestroy interrupts the worker, and any tasks left
 * queued run once onCreate starts a new worker.
 */
package com.selnotix.ekp.android.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 图片下载服务：拥有一个后台线程，依次执行 SimpleImageLoader/SimpleTextViewLoader 提交的下载任务。
 * 服务启动前提交的任务在队列中等待，服务启动后执行。
 */
public class LazyImageLoader extends Service {

	/**
	 * Unbounded: add never blocks, and take waits until a task arrives.
	 */
	private static final BlockingQueue<Runnable> sQueue = new LinkedBlockingQueue<Runnable>();

	private Thread mWorker;

	/** 提交一个下载任务 */
	public static void post(Runnable task) {
		sQueue.add(task);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mWorker = new Thread("LazyImageLoader") {
			@Override
			public void run() {
				try {
					// Tasks run in submission order, one at a time.
					while (true) {
						sQueue.take().run();
					}
				} catch (InterruptedException e) {
					// 服务停止
				}
			}
		};
		mWorker.start();
	}

	@Override
	public void onDestroy() {
		// Interrupting the blocked take exits the loop through InterruptedException; a task
		// already running is not stopped by this.
		mWorker.interrupt();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
