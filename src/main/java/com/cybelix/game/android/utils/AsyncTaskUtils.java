/*
 * Starts AsyncTask instances on the executor mapped to a Priority, with an overload that defaults
 * to NORMAL. It also wraps a plain Runnable in a task whose background step calls run. When an
 * executor rejects a submission, the rejection is logged and reported as a null return instead of
 * being thrown.
 */
package com.cybelix.game.android.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

/**
 * AsyncTaskユーティリティクラス
 * 
 */
public class AsyncTaskUtils {
	/** 優先度のenum */
	public enum Priority {
		LOW(AsyncTask.LOW_PRIORITY_EXECUTOR),
		NORMAL(AsyncTask.DEFAULT_THREAD_POOL_EXECUTOR),
		HIGH(AsyncTask.THREAD_POOL_EXECUTOR);

		Executor mExecutor;
		Priority(Executor executor){
			mExecutor=executor;
		}
	}

	/** Priority=NORMALでAsyncTaskを起動（超ショートカット） */
	public static <Params, Progress, Result>	AsyncTask<Params, Progress, Result> executeAsyncTask(AsyncTask<Params, Progress, Result> task, Params... params){
		return executeAsyncTask(task, Priority.NORMAL, params);
	}

	/** 任意のThreadPoolで{@link AsyncTask}を起動（実行を拒否された場合はnull） */
	public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> executeAsyncTask(AsyncTask<Params, Progress, Result> task,Priority priority,Params... params){
		AsyncTask<Params, Progress, Result> ret=null;
		try{
			// Returns null when the executor rejects the task, so callers must check the result
			// before using it.
			ret=task.executeOnExecutor(priority.mExecutor,params);
		}catch(RejectedExecutionException ex){
			Log.e("AsyncTaskUtils", ex);
		}
		return ret;
	}

	/** {@link AsyncTask}を利用して{@link Runnable}のスレッド呼び出し実行動作を行う */
	public static void executeRunnableAsync(final Runnable runnable,Priority priority){
		// The returned task is discarded, so a rejected Runnable is only logged and never runs.
		executeAsyncTask(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				runnable.run();
				return null;
			}
		},priority);
	}
}
