/*
 * Loads bitmaps into ImageViews. A hit in the optional ImageCache is shown directly; otherwise a
 * BitmapWorkerTask is started, and its bitmap comes from the subclass's processBitmap. Each
 * pending load is tied to its view through an AsyncDrawable placeholder, so a later request for
 * the same view can find that task and either reuse it or cancel it. LOCK guards the pauseWork
 * flag, and exitTasksEarly is a second flag, which setExitTasksEarly pairs with an unpause. Cache
 * upkeep runs either inline or through ImageFetchTask with a numeric action code.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.Log;
import android.widget.ImageView;

import com.elvalio.mobiledialer.global_city.albatross.R;

public abstract class ImageWorker {

	/**
	 * Milliseconds passed to TransitionDrawable.startTransition: 200 by default and 400 after
	 * setSlowFade.
	 */
	protected int fadeDuration;
	boolean alternatePresent;
	Drawable alternateDrawable;
	Bitmap loadingImage;
	boolean fadeIn;
	protected boolean pauseWork;
	/**
	 * Monitor for pauseWork: setPauseWork changes the flag while holding it and calls notifyAll
	 * when work resumes.
	 */
	final Object LOCK;
	boolean exitTasksEarly;
	private ImageCacheConfig cacheParams;
	ImageCache imageCache;
	protected Resources resources;
	
	protected ImageWorker(Context context)
	{
		fadeDuration=200;
		alternatePresent=false;
		fadeIn=true;
		exitTasksEarly=false;
		pauseWork=false;
		LOCK=new Object();
		imageCache=null;
		resources=context.getResources();
	}
	
	/*
	 * Always overwrite this method
	 */
	protected abstract Bitmap processBitmap(Object data);
	
	public final void enableAlternate()
	{
		alternatePresent=true;
	}
	
	public final void setLoadingImage(Bitmap bmp)
	{
		loadingImage=bmp;
	}
	
	/**
	 * Until this runs, imageCache is null and every loadImage call goes to a worker task. It also
	 * starts ImageFetchTask with action code 1, off the calling thread.
	 */
	public final void addImageCache(android.support.v4.app.FragmentManager fm, ImageCacheConfig config)
	{
		cacheParams=config;
		imageCache=ImageCache.getInstance(fm, cacheParams);
		new ImageFetchTask(this).execute(new Object[]{Integer.valueOf(1)});
	}
	
	/**
	 * Returns the task carried by the view's current AsyncDrawable. Returns null when the view is
	 * null or shows any other drawable, such as a bitmap served from the cache.
	 */
	static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView)
	{
		if(imageView!=null)
		{
			final Drawable drawable=imageView.getDrawable();
			if(drawable instanceof AsyncDrawable)
			{
				final AsyncDrawable asyncDrawable=(AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		
		return null;
	}
	
	/*
	 * Shows the loaded drawable, fading it in over the background when enabled
	 */
	void setImageDrawable(ImageView imageView, Drawable drawable)
	{
		if(fadeIn)
		{
			// The transition starts from transparent, so the background chosen below shows through
			// until the image has faded in over fadeDuration.
			TransitionDrawable transitionDrawable=new TransitionDrawable(new Drawable[]{new ColorDrawable(Color.TRANSPARENT),
					drawable});
			Log.d("ImageWorker", " use alternate ? " + alternatePresent + " alternate null ? " + alternateDrawable);
			// The alternate is used only after both enableAlternate and loadAlternateDrawable have
			// run; otherwise the background is built from loadingImage.
			if(alternatePresent && alternateDrawable!=null)
			{
				Log.d("ImageWorker", "alternate used as background");
				imageView.setBackgroundDrawable(alternateDrawable);
			}
			else
			{
				Log.d("ImageWorker", "placeholder used as background");
				imageView.setBackgroundDrawable(new BitmapDrawable(resources, loadingImage));
			}
			imageView.setImageDrawable(transitionDrawable);
			transitionDrawable.startTransition(fadeDuration);
		}
		else
			imageView.setImageDrawable(drawable);
	}
	
	/*
	 * Call this method from anywhere to load an image
	 */
	public final void loadImage(Object data, ImageView imageView, boolean reload)
	{
		// The entry is removed before the null check, and cache keys are always
		// String.valueOf(data), so the same data must give the same string to hit.
		if(reload && imageCache!=null)
			imageCache.removeEntry(String.valueOf(data));
		if(data==null)
			return;
		BitmapDrawable bmp=null;
		if(imageCache!=null)
			bmp=imageCache.getCachedDrawable(String.valueOf(data));
		
		// A cache hit is shown at once, with no fade and no task.
		if(bmp!=null)
			imageView.setImageDrawable(bmp);
		else
		{
			boolean loadRequired=true;
			final BitmapWorkerTask workerTask=getBitmapWorkerTask(imageView);
			
			if(workerTask!=null)
			{
				final Object objForTask=workerTask.data;
				// If the view is already loading equal data, that task is kept; a task for
				// different data is cancelled before the view is reassigned.
				if(objForTask!=null && objForTask.equals(data))
					loadRequired=false;
				else
					workerTask.cancelTask();
			}
			
			if(loadRequired==true)
			{
				BitmapWorkerTask newTask=new BitmapWorkerTask(this, imageView);
				// The placeholder shows loadingImage and also carries newTask, which is how
				// getBitmapWorkerTask finds the task on the next call for this view.
				AsyncDrawable asyncDrawable=new AsyncDrawable(resources, loadingImage, newTask);
				imageView.setImageDrawable(asyncDrawable);
				newTask.executeOnExecutor(AsyncTask.EXECUTOR, new Object[]{data});
			}
		}
	}
	
	public final void setExitTasksEarly(boolean exit)
	{
		exitTasksEarly=exit;
		// Clearing the pause as well means no thread stays waiting on LOCK once exitTasksEarly is
		// set.
		setPauseWork(false);
	}
	
	public final void setPauseWork(boolean pause)
	{
		synchronized (LOCK) {
			pauseWork=pause;
			// Only resuming wakes waiters; pausing just sets the flag under the lock.
			if(!pauseWork)
				LOCK.notifyAll();
		}
	}
	
	public final void setFadeIn()
	{
		fadeIn=true;
	}
	
	public final void setSlowFade()
	{
		fadeDuration=400;
	}
	
	protected final ImageCache getImageCache()
	{
		return imageCache;
	}
	
	protected final void clearCache()
	{
		if(imageCache!=null)
			imageCache.clearCache();
	}
	
	public final void flushCache()
	{
		if(imageCache!=null)
			imageCache.flush();
	}
	
	public final void closeCache()
	{
		if(imageCache!=null)
			imageCache.close();
	}
	
	protected final void destroyCache()
	{
		if(imageCache!=null)
		{
			imageCache.destroy();
			// Nulling the field turns later cache calls into no-ops and makes loadImage skip the
			// cache.
			imageCache=null;
		}
	}
	
	public final void flushCacheAsync()
	{
		// Action 2 goes through the same task as addImageCache, off the calling thread.
		// closeCacheAsync uses action 3.
		new ImageFetchTask(this).execute(new Object[]{Integer.valueOf(2)});
	}
	
	public final void closeCacheAsync()
	{
		new ImageFetchTask(this).execute(new Object[]{Integer.valueOf(3)});
	}
	
	public final void loadAlternateDrawable()
	{
		// enableAlternate only sets the flag, so the alternate background has no effect until this
		// drawable is loaded.
		alternateDrawable=resources.getDrawable(R.drawable.phonebook_contact_image_back);
	}
}
