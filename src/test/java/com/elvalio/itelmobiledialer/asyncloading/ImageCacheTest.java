package com.elvalio.itelmobiledialer.asyncloading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCacheTest {

    private Context context;

    /** Makes a 10 px bitmap per load and records what it was asked for. */
    static class CountingWorker extends ImageWorker {
        final List<Object> processed = new ArrayList<Object>();

        CountingWorker(Context context) {
            super(context);
        }

        @Override
        protected Bitmap processBitmap(Object data) {
            synchronized (processed) {
                processed.add(data);
            }
            return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    private static BitmapDrawable drawable(int size) {
        return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
                Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void memoryAndDiskHitMissAndRemove() {
        ImageCacheConfig config = new ImageCacheConfig(context, "testcache");
        ImageCache cache = new ImageCache(config);
        cache.initDiskCache();
        BitmapDrawable a = drawable(12);
        cache.addBitmapToCache("555", a);
        assertSame(a, cache.getCachedDrawable("555"));
        assertNull(cache.getCachedDrawable("777"));
        assertNull(cache.getBitmapFromDiskCache("777"));
        cache.flush();
        cache.close();

        // A new cache over the same folder misses in memory and hits on disk.
        ImageCache reopened = new ImageCache(config);
        reopened.initDiskCache();
        assertNull(reopened.getCachedDrawable("555"));
        assertEquals(12, reopened.getBitmapFromDiskCache("555").getWidth());
        reopened.addBitmapToCache("555", a);
        reopened.removeEntry("555");
        assertNull(reopened.getCachedDrawable("555"));
        assertNull(reopened.getBitmapFromDiskCache("555"));

        reopened.addBitmapToCache("777", drawable(4));
        reopened.clearCache();
        assertNull(reopened.getCachedDrawable("777"));
        assertNull(reopened.getBitmapFromDiskCache("777"));
    }

    @Test
    public void memoryCacheEvictsBeyondItsSize() {
        ImageCacheConfig config = new ImageCacheConfig(context, "small");
        config.memCacheSize = 10; // KB: one 40x40 ARGB bitmap (6 KB) fits, two don't
        ImageCache cache = new ImageCache(config);
        cache.addBitmapToCache("a", drawable(40));
        cache.addBitmapToCache("b", drawable(40));
        assertNull(cache.getCachedDrawable("a"));
        assertNotNull(cache.getCachedDrawable("b"));
    }

    private static void waitFor(ImageView view) throws InterruptedException {
        for (int i = 0; i < 250 && !(view.getDrawable() instanceof TransitionDrawable); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void loadImageUsesTheCacheUntilReload() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CountingWorker worker = new CountingWorker(activity);
        worker.setLoadingImage(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        worker.addImageCache(activity.getSupportFragmentManager(), new ImageCacheConfig(activity, "worker"));
        ShadowLooper.idleMainLooper();
        assertSame(worker.getImageCache(), ImageCache.getInstance(activity.getSupportFragmentManager(),
                new ImageCacheConfig(activity, "worker")));

        ImageView first = new ImageView(activity);
        worker.loadImage("555", first, false);
        waitFor(first);
        assertTrue(first.getDrawable() instanceof TransitionDrawable);
        assertEquals(1, worker.processed.size());

        ImageView second = new ImageView(activity);
        worker.loadImage("555", second, false);
        assertTrue(second.getDrawable() instanceof BitmapDrawable);
        assertEquals(1, worker.processed.size());

        ImageView third = new ImageView(activity);
        worker.loadImage("555", third, true);
        waitFor(third);
        assertTrue(third.getDrawable() instanceof TransitionDrawable);
        assertEquals(2, worker.processed.size());
    }

    @Test
    public void pausedWorkWaitsAndExitEarlyDropsResults() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CountingWorker worker = new CountingWorker(activity);
        worker.setPauseWork(true);
        ImageView view = new ImageView(activity);
        worker.loadImage("1", view, false);
        Thread.sleep(200);
        assertEquals(0, worker.processed.size());
        worker.setExitTasksEarly(true);
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(0, worker.processed.size());
        assertTrue(view.getDrawable() instanceof AsyncDrawable);
    }
}
