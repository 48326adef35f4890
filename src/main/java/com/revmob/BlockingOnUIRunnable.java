package com.revmob;

import android.app.Activity;

// Runs the listener on the activity's UI thread and blocks the calling thread until its result is available.
class BlockingOnUIRunnable<T> {
	private Activity activity;
	private Runnable uiRunnable;
	private BlockingOnUIRunnableListener<T> listener;
	private T returnValue = null;

	public BlockingOnUIRunnable(Activity activity,
			BlockingOnUIRunnableListener<T> listener) {
		this.activity = activity;
		this.listener = listener;

		this.uiRunnable = new Runnable() {
			public void run() {
				// Here this is uiRunnable itself, the same monitor startOnUiAndWait waits on.
				synchronized (this) {
					returnValue = BlockingOnUIRunnable.this.listener.onRunOnUIThread();
					this.notify();
				}
			}
		};
	}

	public T startOnUiAndWait() {
		// Posting under the lock keeps the notify from arriving before wait begins.
		synchronized (uiRunnable) {
			activity.runOnUiThread(uiRunnable);
			try {
				// Skips waiting when runOnUiThread ran the runnable inline on the UI thread.
				if (returnValue == null)
					uiRunnable.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return returnValue;
	}
}
