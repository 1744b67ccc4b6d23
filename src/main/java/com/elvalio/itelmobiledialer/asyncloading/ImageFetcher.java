/*
 * Fetches bitmaps for the worker. processBitmap downloads a URL source into memory or reads a
 * local path. decodeSampled then decodes twice, once for the bounds and once at a power-of-two
 * scale. ImageLoader also uses download and decodeSampled.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Thumbnails, about size pixels on their shorter side, of local image files and of images at
 * http(s) URLs.
 */
public class ImageFetcher extends ImageWorker
{
	private final int size;
	
	public ImageFetcher(Context context, int size)
	{
		super(context);
		this.size=size;
	}
	
	/** Opens the disk cache now. */
	public void initDiskCache()
	{
		if(getImageCache()!=null)
			getImageCache().initDiskCache();
	}
	
	@Override
	protected Bitmap processBitmap(Object data)
	{
		// Sources are compared as strings, and anything that doesn't start with an http or https
		// scheme is taken as a file path.
		String source=String.valueOf(data);
		if(source.startsWith("http://") || source.startsWith("https://"))
		{
			byte[] bytes=download(source);
			return bytes==null ? null : decodeSampled(null, bytes, size);
		}
		return decodeSampled(source, null, size);
	}
	
	/**
	 * Decodes the file at path, or else the bytes, halving the scale while both sides stay at
	 * least size pixels.
	 */
	static Bitmap decodeSampled(String path, byte[] bytes, int size)
	{
		BitmapFactory.Options options=new BitmapFactory.Options();
		options.inJustDecodeBounds=true;
		decode(path, bytes, options);
		int sample=1;
		// Example with size 500 and a 4000x3000 image: halving gives 2000x1500, then 1000x750, and
		// stops before 500x375 because 375 < 500, so sample is 4. A size of 0 keeps sample at 1.
		while(size>0 && options.outWidth/(sample*2)>=size && options.outHeight/(sample*2)>=size)
			sample*=2;
		options.inJustDecodeBounds=false;
		options.inSampleSize=sample;
		return decode(path, bytes, options);
	}
	
	private static Bitmap decode(String path, byte[] bytes, BitmapFactory.Options options)
	{
		// A null path means bytes must be given.
		return path!=null ? BitmapFactory.decodeFile(path, options) : BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
	}
	
	/** The body of a successful GET, or null. */
	static byte[] download(String url)
	{
		HttpURLConnection connection=null;
		try
		{
			connection=(HttpURLConnection) new URL(url).openConnection();
			if(connection.getResponseCode()!=HttpURLConnection.HTTP_OK)
				return null;
			InputStream in=connection.getInputStream();
			ByteArrayOutputStream out=new ByteArrayOutputStream();
			byte[] buffer=new byte[8192];
			// Reads in 8 KB chunks until the end of the stream, buffering the whole body in
			// memory.
			for(int n; (n=in.read(buffer))!=-1; )
				out.write(buffer, 0, n);
			in.close();
			return out.toByteArray();
		}
		catch(IOException e)
		{
			Log.e("ImageFetcher", "download failed: "+url+" "+e);
			return null;
		}
		finally
		{
			// Disconnects on every path, including the early null return for a non-200 response.
			if(connection!=null)
				connection.disconnect();
		}
	}
}
