/*
 * Keeps bitmaps under string keys in two tiers. addBitmapToCache writes memory and, once the disk
 * cache is open, disk; getCachedDrawable reads memory only and getBitmapFromDiskCache reads disk.
 * All disk access goes through diskLock, and disk readers block until initDiskCache has run once.
 * getInstance stores the cache in a RetainFragment tagged by the disk folder's name, so asking
 * again with the same folder returns the same instance.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.LruCache;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Bitmaps by key: a memory LruCache in front of a disk cache. One cache per config name is kept
 * in a retained fragment of the FragmentManager it is given, so it survives recreation.
 */
public class ImageCache
{
	private static final String TAG="ImageCache";
	private final ImageCacheConfig config;
	private final LruCache<String, BitmapDrawable> memoryCache;
	private DiskLruCache diskCache;
	private final Object diskLock=new Object();
	/**
	 * Stays true until the first initDiskCache finishes, whether or not the open succeeded; disk
	 * reads wait on it.
	 */
	private boolean diskStarting=true;
	
	ImageCache(ImageCacheConfig config)
	{
		this.config=config;
		// The limit is config.memCacheSize, in the same KB unit as sizeOf. With the default 5120,
		// a 100x100 ARGB_8888 bitmap (40,000 bytes, or 39 KB) takes 39 of it.
		memoryCache=new LruCache<String, BitmapDrawable>(config.memCacheSize)
		{
			@Override
			protected int sizeOf(String key, BitmapDrawable value)
			{
				// Sizes are in KB, at least 1 so that every entry counts.
				return Math.max(1, value.getBitmap().getByteCount()/1024);
			}
		};
	}
	
	public static ImageCache getInstance(FragmentManager fm, ImageCacheConfig config)
	{
		// Two configs whose folders have the same name share one cache, whatever their other
		// settings are.
		String tag=TAG+":"+config.diskCacheDir.getName();
		RetainFragment fragment=(RetainFragment) fm.findFragmentByTag(tag);
		if(fragment==null)
		{
			fragment=new RetainFragment();
			// The fragment object is kept and filled at once here, because the committed add is
			// applied later and this call may run after the state is saved.
			fm.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
		}
		if(fragment.cache==null)
			fragment.cache=new ImageCache(config);
		return fragment.cache;
	}
	
	/**
	 * Opens the disk cache when it is not open. Readers of the disk cache wait until this has run.
	 */
	public void initDiskCache()
	{
		synchronized (diskLock) {
			// Also runs again after close or destroy, reopening the same folder.
			if(diskCache==null || diskCache.isClosed())
			{
				try
				{
					// App version 1 and one value per entry; that value is index 0 in the reads
					// and writes below.
					diskCache=DiskLruCache.open(config.diskCacheDir, 1, 1, config.diskCacheSize);
				}
				catch(IOException e)
				{
					Log.e(TAG, "disk cache not opened: "+e);
					diskCache=null;
				}
			}
			// Set even on failure, so waiting readers wake up and then see diskCache as null.
			diskStarting=false;
			diskLock.notifyAll();
		}
	}
	
	public void addBitmapToCache(String key, BitmapDrawable drawable)
	{
		memoryCache.put(key, drawable);
		synchronized (diskLock) {
			if(diskCache==null)
				return;
			try
			{
				// An entry already on disk is left as it is, so only the first bitmap for a key is
				// written there.
				DiskLruCache.Snapshot snapshot=diskCache.get(hashKey(key));
				if(snapshot!=null)
				{
					snapshot.close();
					return;
				}
				DiskLruCache.Editor editor=diskCache.edit(hashKey(key));
				if(editor!=null)
				{
					OutputStream out=editor.newOutputStream(0);
					// Stored compressed in the config's format and quality, and decoded again when
					// read.
					drawable.getBitmap().compress(config.compressFormat, config.compressQuality, out);
					out.close();
					editor.commit();
				}
			}
			catch(IOException e)
			{
				Log.e(TAG, "not written to disk cache: "+e);
			}
		}
	}
	
	/** The memory cache's entry, or null. */
	public BitmapDrawable getCachedDrawable(String key)
	{
		return memoryCache.get(key);
	}
	
	/** The disk cache's entry, or null; waits while the disk cache is being opened. */
	public Bitmap getBitmapFromDiskCache(String key)
	{
		synchronized (diskLock) {
			// A loop rather than an if, so a wake-up before initDiskCache finishes goes back to
			// waiting.
			while(diskStarting)
			{
				try
				{
					diskLock.wait();
				}
				catch(InterruptedException e)
				{
					// An interrupted wait, such as a cancelled task's, counts as a miss.
					return null;
				}
			}
			if(diskCache==null)
				return null;
			try
			{
				DiskLruCache.Snapshot snapshot=diskCache.get(hashKey(key));
				if(snapshot==null)
					return null;
				InputStream in=snapshot.getInputStream(0);
				Bitmap bitmap=BitmapFactory.decodeStream(in);
				snapshot.close();
				return bitmap;
			}
			catch(IOException e)
			{
				Log.e(TAG, "not read from disk cache: "+e);
				return null;
			}
		}
	}
	
	public void removeEntry(String key)
	{
		memoryCache.remove(key);
		synchronized (diskLock) {
			if(diskCache!=null)
			{
				try
				{
					diskCache.remove(hashKey(key));
				}
				catch(IOException e)
				{
					Log.e(TAG, "not removed from disk cache: "+e);
				}
			}
		}
	}
	
	/** Empties both caches; the disk cache opens again empty. */
	public void clearCache()
	{
		// Destroying leaves diskCache null, so initDiskCache opens a new, empty cache in the same
		// folder.
		destroy();
		initDiskCache();
	}
	
	public void flush()
	{
		synchronized (diskLock) {
			if(diskCache!=null)
			{
				try
				{
					diskCache.flush();
				}
				catch(IOException e)
				{
					Log.e(TAG, "disk cache not flushed: "+e);
				}
			}
		}
	}
	
	public void close()
	{
		synchronized (diskLock) {
			if(diskCache!=null)
			{
				try
				{
					diskCache.close();
				}
				catch(IOException e)
				{
					Log.e(TAG, "disk cache not closed: "+e);
				}
				// Null after close, so the next initDiskCache reopens it; until then, disk reads
				// and writes are skipped.
				diskCache=null;
			}
		}
	}
	
	/** Empties the memory cache and deletes the disk cache. */
	public void destroy()
	{
		memoryCache.evictAll();
		synchronized (diskLock) {
			if(diskCache!=null)
			{
				try
				{
					diskCache.delete();
				}
				catch(IOException e)
				{
					Log.e(TAG, "disk cache not deleted: "+e);
				}
				diskCache=null;
			}
		}
	}
	
	/** Disk keys are the MD5 of the key in hex, as the disk cache allows only [a-z0-9_-]. */
	private static String hashKey(String key)
	{
		try
		{
			StringBuilder sb=new StringBuilder();
			// Two hex digits per byte turn the 16-byte digest into a 32-character key.
			for(byte b : MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b));
			return sb.toString();
		}
		catch(NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
