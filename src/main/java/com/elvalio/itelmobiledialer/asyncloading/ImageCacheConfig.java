/*
 * Public defaults that callers may change before the cache is built: memCacheSize is 5*1024 KB,
 * diskCacheSize is 10*1024*1024 bytes, and entries are PNG at quality 100.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * Settings of an ImageCache: memory size in KB, and the disk cache's folder (under the app's
 * cache folder, named by uniqueName), size and format.
 */
public class ImageCacheConfig
{
	public int memCacheSize=5*1024;
	public long diskCacheSize=10*1024*1024;
	public File diskCacheDir;
	public Bitmap.CompressFormat compressFormat=Bitmap.CompressFormat.PNG;
	public int compressQuality=100;
	
	public ImageCacheConfig(Context context, String uniqueName)
	{
		diskCacheDir=new File(context.getCacheDir(), uniqueName);
	}
}
