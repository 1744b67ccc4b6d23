/*
 * Checks ImageCache and ImageWorker under Robolectric with native graphics, so bitmaps have real
 * pixels and survive a write to the disk cache and a read back. The first test covers memory hits,
 * disk hits across a reopened cache, misses and removal. The second drives ImageWorker.loadImage
 * on an ImageView and counts processBitmap calls, showing when the cache is used, when a load is
 * forced, and how pausing and early exit stop work.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCacheTest {

    /**
     * A square bitmap of the given side, wrapped for the cache; the disk read is checked against
     * that side.
     */
    private static BitmapDrawable drawable(int size) {
        return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
                Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void memoryAndDiskHitMissAndRemove() {
        ImageCacheConfig config = new ImageCacheConfig(RuntimeEnvironment.getApplication(), "test");
        ImageCache cache = new ImageCache(config);
        cache.initDiskCache();
        BitmapDrawable a = drawable(12);
        // Key '555' is stored; '777' was never added and must miss in both layers.
        cache.addBitmapToCache("555", a);
        assertSame(a, cache.getCachedDrawable("555"));
        assertNull(cache.getCachedDrawable("777"));
        assertNull(cache.getBitmapFromDiskCache("777"));
        // Closed before a second cache opens the same folder.
        cache.close();

        // A new cache over the same folder misses in memory and hits on disk.
        ImageCache reopened = new ImageCache(config);
        reopened.initDiskCache();
        assertNull(reopened.getCachedDrawable("555"));
        // A width of 12 shows that the bitmap written by the first cache was read back from disk.
        assertEquals(12, reopened.getBitmapFromDiskCache("555").getWidth());
        reopened.addBitmapToCache("555", a);
        // After the key is added again, removeEntry must clear it from both memory and disk.
        reopened.removeEntry("555");
        assertNull(reopened.getCachedDrawable("555"));
        assertNull(reopened.getBitmapFromDiskCache("555"));
    }

    /** Counts processBitmap calls; each makes a 10 px bitmap. */
    static class CountingWorker extends ImageWorker {
        /**
         * volatile so that the test thread sees increments made by whichever thread runs
         * processBitmap.
         */
        volatile int processed;

        CountingWorker(Context context) {
            super(context);
        }

        @Override
        protected Bitmap processBitmap(Object data) {
            processed++;
            return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }
    }

    private static void idle(ImageView view) throws InterruptedException {
        // Runs the main looper and sleeps 20 ms, up to 100 times (about 2 seconds), stopping once
        // the view holds a TransitionDrawable, the form in which a freshly processed image is
        // shown.
        for (int i = 0; i < 100 && !(view.getDrawable() instanceof TransitionDrawable); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void loadImageUsesTheCacheUntilReload() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CountingWorker worker = new CountingWorker(activity);
        worker.addImageCache(activity.getSupportFragmentManager(), new ImageCacheConfig(activity, "w"));
        // Runs pending main-thread work so the fragment holding the cache is in place before the
        // cache is looked up.
        ShadowLooper.idleMainLooper();
        // The cache is kept by the fragment manager: asking again gives the same one.
        assertSame(worker.getImageCache(), ImageCache.getInstance(activity.getSupportFragmentManager(),
                new ImageCacheConfig(activity, "w")));

        ImageView view = new ImageView(activity);
        worker.loadImage("555", view, false);
        idle(view);
        assertTrue(view.getDrawable() instanceof TransitionDrawable);
        // The second load of the same key is answered from memory and set as a plain
        // BitmapDrawable with no fade. The third, with true, processes again, which makes two
        // processBitmap calls in all.
        worker.loadImage("555", view, false);
        assertTrue(view.getDrawable() instanceof BitmapDrawable);
        worker.loadImage("555", view, true);
        idle(view);
        assertTrue(view.getDrawable() instanceof TransitionDrawable);
        assertEquals(2, worker.processed);

        // Paused work waits; told to exit early, it drops its result.
        worker.setPauseWork(true);
        worker.loadImage("777", view, false);
        // Gives a paused task time to run; the count staying at 2 shows that it waited.
        Thread.sleep(200);
        worker.setExitTasksEarly(true);
        idle(view);
        assertEquals(2, worker.processed);
        // The view keeps the AsyncDrawable placeholder, because the dropped task never sets a
        // bitmap.
        assertTrue(view.getDrawable() instanceof AsyncDrawable);
    }
}
