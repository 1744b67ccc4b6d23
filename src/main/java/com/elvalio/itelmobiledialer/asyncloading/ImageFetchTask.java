/*
 * Runs one disk cache action of the given worker on a background thread, chosen by the first
 * parameter.
 */
package com.elvalio.itelmobiledialer.asyncloading;

/**
 * Disk cache work off the calling thread: action 1 opens, 2 flushes and 3 closes the worker's
 * disk cache.
 */
class ImageFetchTask extends AsyncTask
{
	private final ImageWorker worker;
	
	ImageFetchTask(ImageWorker worker)
	{
		this.worker=worker;
	}
	
	@Override
	protected Object doInBackground(Object[] params)
	{
		// params[0] must be an Integer; any other number does nothing, and the task always returns
		// null.
		switch(((Integer) params[0]).intValue())
		{
		case 1:
			if(worker.getImageCache()!=null)
				worker.getImageCache().initDiskCache();
			break;
		case 2:
			worker.flushCache();
			break;
		case 3:
			worker.closeCache();
			break;
		}
		return null;
	}
}
