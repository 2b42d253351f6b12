/*
 * Two-level bitmap cache: a size-bounded LRU map of drawables in memory, backed by PNG files under
 * the app's cache folder. getInstance finds or creates a headless retained fragment that holds the
 * single instance, so the same cache comes back after the activity is re-created. The builder only
 * matters when the cache is first created. addToCache writes both levels at once;
 * getCachedDrawable reads memory only, and getCachedBitmap decodes from disk.
 */
package com.zenvatra.daycarechannelbase;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The image cache of a BitmapLoader: decoded images in memory, and their files in the app's
 * cache folder. It is kept in a retained fragment, so it outlives a rotation.
 */
public class ImageCacheParams {
    private static final String TAG = "ImageCacheParams";
    private final LruCache<String, BitmapDrawable> memoryCache;
    private final File diskFolder;

    private ImageCacheParams(ImageCacheParamsBuilder builder) {
        // The budget is in kilobytes: maxMemory is in bytes, so the fraction is divided by 1024.
        // For example, 0.1 of a 64 MB heap gives 6554 KB. The minimum of 1 keeps LruCache from
        // rejecting a zero size.
        int size = Math.round(builder.memCacheSizePercent * Runtime.getRuntime().maxMemory() / 1024);
        memoryCache = new LruCache<String, BitmapDrawable>(Math.max(1, size)) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // Each entry is sized in the same KB unit. A bitmap under 1 KB still counts as 1,
                // so no entry is free.
                return Math.max(1, value.getBitmap().getByteCount() / 1024);
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue, BitmapDrawable newValue) {
                // Runs on eviction, replacement and evictAll, and clears the cached flag that
                // addToCache set.
                if (oldValue instanceof RecyclingBitmapDrawable) {
                    ((RecyclingBitmapDrawable) oldValue).setCached(false);
                }
            }
        };
        diskFolder = new File(builder.context.getCacheDir(), builder.uniqueName);
    }

    public static ImageCacheParams getInstance(FragmentManager fragmentManager, ImageCacheParamsBuilder builder) {
        // Looking up by tag first means the fragment retained across a configuration change is
        // reused.
        RetainFragment retainFragment = (RetainFragment) fragmentManager.findFragmentByTag(TAG);
        if (retainFragment == null) {
            retainFragment = new RetainFragment();
            // commitAllowingStateLoss lets this run even after the activity state has been saved.
            fragmentManager.beginTransaction().add(retainFragment, TAG).commitAllowingStateLoss();
        }
        // A newly added fragment, or one whose field is empty, gets a fresh cache built from the
        // builder.
        if (retainFragment.cache == null) {
            retainFragment.cache = new ImageCacheParams(builder);
        }
        return retainFragment.cache;
    }

    public BitmapDrawable getCachedDrawable(String key) {
        return memoryCache.get(key);
    }

    /** From the disk; null when the image was never stored. */
    public Bitmap getCachedBitmap(String key) {
        File file = diskFile(key);
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public void addToCache(String key, BitmapDrawable drawable) {
        if (drawable instanceof RecyclingBitmapDrawable) {
            ((RecyclingBitmapDrawable) drawable).setCached(true);
        }
        memoryCache.put(key, drawable);
        File file = diskFile(key);
        // A file already on disk is kept, not rewritten. The folder is created on first use.
        if (!file.exists() && (diskFolder.exists() || diskFolder.mkdirs())) {
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    // PNG is lossless, so the quality value of 100 has no effect.
                    drawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
                } finally {
                    out.close();
                }
            } catch (Exception e) {
                // A failed write is deleted so that getCachedBitmap does not later find a partial
                // file.
                file.delete();
            }
        }
    }

    private File diskFile(String key) {
        // File names are the decimal hashCode of the key, which may be negative, such as "-1234".
        return new File(diskFolder, String.valueOf(key.hashCode()));
    }

    public void resume() {
    }

    public void pause() {
    }

    /** Files are written as images are added, so there is nothing left to flush. */
    public void flush() {
    }

    public void close() {
        // Only the memory level is emptied; the files on disk remain for later use.
        memoryCache.evictAll();
    }

    public static class ImageCacheParamsBuilder {
        private final Context context;
        private final String uniqueName;
        /**
         * A fraction of the heap, not a percent: 0.1 means a tenth.
         */
        private float memCacheSizePercent = 0.1f;

        public ImageCacheParamsBuilder(Context context, String uniqueName) {
            // The application context is kept, so the long-lived cache does not hold on to an
            // activity.
            this.context = context.getApplicationContext();
            this.uniqueName = uniqueName;
        }

        public void setMemCacheSizePercent(float percent) {
            memCacheSizePercent = percent;
        }
    }

    public static class RetainFragment extends Fragment {
        ImageCacheParams cache;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Keeps this fragment, and the cache held in its field, across activity re-creation.
            setRetainInstance(true);
        }
    }
}
