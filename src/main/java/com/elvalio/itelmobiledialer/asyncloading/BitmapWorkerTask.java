/*
 * Runs for one image view. doInBackground first blocks on the worker's LOCK while work is paused.
 * Then, while the view is still attached and the worker is not exiting, it tries the disk cache,
 * falls back to processBitmap and caches any result. onPostExecute sets the drawable only if the
 * view still shows this task's placeholder, and onCancelled wakes the threads waiting on LOCK.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Loads one image for one view: waits while the worker is paused, stops when told to exit
 * early, tries the disk cache before processBitmap, and caches what it made.
 */
class BitmapWorkerTask extends AsyncTask
{
	Object data;
	private final ImageWorker worker;
	private final WeakReference<ImageView> viewReference;
	
	BitmapWorkerTask(ImageWorker worker, ImageView imageView)
	{
		this.worker=worker;
		viewReference=new WeakReference<ImageView>(imageView);
	}
	
	@Override
	protected Object doInBackground(Object[] params)
	{
		data=params[0];
		String key=String.valueOf(data);
		Bitmap bitmap=null;
		BitmapDrawable drawable=null;
		
		synchronized (worker.LOCK) {
			while(worker.pauseWork && !isCancelled())
			{
				try
				{
					worker.LOCK.wait();
				}
				catch(InterruptedException e)
				{
					// cancelled: the loop sees it
				}
			}
		}
		
		ImageCache cache=worker.imageCache;
		// Each step rechecks cancellation, attachment and exitTasksEarly, so a view reused for
		// another item skips the slower work.
		if(cache!=null && !isCancelled() && getAttachedImageView()!=null && !worker.exitTasksEarly)
			bitmap=cache.getBitmapFromDiskCache(key);
		if(bitmap==null && !isCancelled() && getAttachedImageView()!=null && !worker.exitTasksEarly)
			bitmap=worker.processBitmap(data);
		if(bitmap!=null)
		{
			drawable=new BitmapDrawable(worker.resources, bitmap);
			if(cache!=null)
				cache.addBitmapToCache(key, drawable);
		}
		return drawable;
	}
	
	@Override
	protected void onPostExecute(Object result)
	{
		// A result that arrives after cancelling or exiting is dropped, even though it has already
		// been cached.
		if(isCancelled() || worker.exitTasksEarly)
			return;
		ImageView imageView=getAttachedImageView();
		if(result!=null && imageView!=null)
			worker.setImageDrawable(imageView, (BitmapDrawable) result);
	}
	
	@Override
	protected void onCancelled(Object result)
	{
		synchronized (worker.LOCK) {
			worker.LOCK.notifyAll();
		}
	}
	
	void cancelTask()
	{
		// Passing true lets a running worker thread be interrupted, which wakes it from the pause
		// wait.
		cancel(true);
	}
	
	/** The view, while it still shows this task's placeholder; else null. */
	private ImageView getAttachedImageView()
	{
		ImageView imageView=viewReference.get();
		return this==ImageWorker.getBitmapWorkerTask(imageView) ? imageView : null;
	}
}
