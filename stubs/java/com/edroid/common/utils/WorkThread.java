// Stand-in for the edroid library's WorkThread.
package com.edroid.common.utils;

import android.os.Handler;
import android.os.Looper;

public class WorkThread {
	public interface ITask<T> {
		T onDo(Object... params);

		void onResult(T result);
	}

	private static final WorkThread instance = new WorkThread();

	public static WorkThread getDefault() {
		return instance;
	}

	public <T> void postTask(final ITask<T> task) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final T result = task.onDo();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						task.onResult(result);
					}
				});
			}
		}).start();
	}
}
