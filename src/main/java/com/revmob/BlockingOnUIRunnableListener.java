/*
 * A single-method callback, typed by the value it hands back.
 */
package com.revmob;

// The work that BlockingOnUIRunnable runs on the UI thread; its result is handed back to the waiting thread.
interface BlockingOnUIRunnableListener<T> {
	public T onRunOnUIThread();
}
