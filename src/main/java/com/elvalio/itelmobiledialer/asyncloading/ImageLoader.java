/*
 * Builds each request by appending the data, as a string, to the SIPProvider's profile picture
 * base URL.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/**
 * Profile pictures by number, fetched from the profile picture server: GET base URL + number.
 */
public class ImageLoader extends ImageWorker
{
	public ImageLoader(Context context)
	{
		super(context);
	}
	
	/** Opens the disk cache now. */
	public void init()
	{
		if(getImageCache()!=null)
			getImageCache().initDiskCache();
	}
	
	@Override
	protected Bitmap processBitmap(Object data)
	{
		byte[] bytes=ImageFetcher.download(SIPProvider.getInstance().profilePictureBaseUrl+String.valueOf(data));
		// Size 0 keeps the sample size at 1, so the picture is never scaled down.
		return bytes==null ? null : ImageFetcher.decodeSampled(null, bytes, 0);
	}
}
