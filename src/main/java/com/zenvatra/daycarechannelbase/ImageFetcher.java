/*
 * A BitmapLoader subclass whose processBitmap treats the load key as a URL, downloads the whole
 * response into memory and decodes it downsampled by a power of two. The other methods only
 * forward to BitmapLoader, and addImageCache and setImageFadeIn expose its cache and fade settings
 * under public names.
 */
package com.zenvatra.daycarechannelbase;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentManager;

import java.io.InputStream;
import java.net.URL;

import org.apache.commons.io.IOUtils;

/**
 * A BitmapLoader that downloads images by URL and decodes them at about the given size.
 */
public class ImageFetcher extends BitmapLoader {
    private final int imageSize;

    public ImageFetcher(Context context, int imageSize) {
        super(context);
        this.imageSize = imageSize;
    }

    public void addImageCache(FragmentManager fragmentManager, ImageCacheParams.ImageCacheParamsBuilder cacheParams) {
        initCache(fragmentManager, cacheParams);
    }

    public void setImageFadeIn(boolean fadeIn) {
        setFadeIn(fadeIn);
    }

    @Override
    public void flushCache() {
        super.flushCache();
    }

    @Override
    public void closeCache() {
        super.closeCache();
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        try {
            // The key is turned into text with String.valueOf, so any object works as long as its
            // text is a URL.
            InputStream in = new URL(String.valueOf(data)).openStream();
            byte[] bytes;
            try {
                bytes = IOUtils.toByteArray(in);
            } finally {
                in.close();
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions and allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            int sampleSize = 1;
            // The sample size doubles while the halved longer side still reaches imageSize, so the
            // result never falls below it. A 1600-pixel image for size 300 gets 4 (400 px),
            // because 1600/8 = 200 is under 300. An imageSize of 0 or less keeps the sample size
            // at 1.
            while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= imageSize && imageSize > 0) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        } catch (Exception e) {
            // Any download or decode failure yields null instead of an exception.
            return null;
        }
    }
}
