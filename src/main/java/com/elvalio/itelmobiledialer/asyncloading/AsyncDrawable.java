/*
 * Ties an image view's placeholder to the task loading its bitmap, so a view can be asked which
 * task still owns it.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * The placeholder shown while a BitmapWorkerTask loads, linking the view to that task.
 */
class AsyncDrawable extends BitmapDrawable
{
	/**
	 * Weak, so the placeholder keeps no task alive; once the task is collected,
	 * getBitmapWorkerTask returns null.
	 */
	private final WeakReference<BitmapWorkerTask> taskReference;
	
	AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask task)
	{
		super(res, bitmap);
		taskReference=new WeakReference<BitmapWorkerTask>(task);
	}
	
	BitmapWorkerTask getBitmapWorkerTask()
	{
		return taskReference.get();
	}
}
