/*
 * Wraps one android.os.AsyncTask so that subclasses override plain Object-array hooks. Each public
 * method forwards to the inner Task. Task's callbacks call back into this object's doInBackground,
 * onPostExecute and onCancelled.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import java.util.concurrent.Executor;

/**
 * The package's task base: the work is handed to android.os.AsyncTask, doInBackground on a
 * worker thread and onPostExecute (or onCancelled) back on the main thread.
 */
public abstract class AsyncTask
{
	/**
	 * The platform's shared pool, for running tasks side by side instead of one at a time.
	 */
	public static final Executor EXECUTOR=android.os.AsyncTask.THREAD_POOL_EXECUTOR;
	
	/**
	 * Each wrapper owns one platform task, and a platform task runs only once, so execute or
	 * executeOnExecutor may be called once per instance.
	 */
	private final Task task=new Task();
	
	protected abstract Object doInBackground(Object[] params);
	
	protected void onPostExecute(Object result)
	{
	}
	
	protected void onCancelled(Object result)
	{
	}
	
	public final boolean isCancelled()
	{
		return task.isCancelled();
	}
	
	public final boolean cancel(boolean mayInterruptIfRunning)
	{
		return task.cancel(mayInterruptIfRunning);
	}
	
	/** Runs after the tasks started before it, one at a time. */
	public final AsyncTask execute(Object[] params)
	{
		task.execute(params);
		return this;
	}
	
	public final AsyncTask executeOnExecutor(Executor executor, Object[] params)
	{
		task.executeOnExecutor(executor, params);
		return this;
	}
	
	private final class Task extends android.os.AsyncTask<Object, Void, Object>
	{
		@Override
		protected Object doInBackground(Object... params)
		{
			return AsyncTask.this.doInBackground(params);
		}
		
		@Override
		protected void onPostExecute(Object result)
		{
			AsyncTask.this.onPostExecute(result);
		}
		
		@Override
		protected void onCancelled(Object result)
		{
			AsyncTask.this.onCancelled(result);
		}
	}
}
