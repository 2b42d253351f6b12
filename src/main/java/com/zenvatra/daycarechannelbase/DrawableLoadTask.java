/*
 * Downloads an image URL off the main thread and decodes it into a Drawable. On success it hands
 * the Drawable to the listener's setHomeIndicator on the main thread.
 */
package com.zenvatra.daycarechannelbase;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

public class DrawableLoadTask extends AsyncTask<Void, Void, Drawable> {
    private String url;
    private DrawableLoadListener listener;

    public DrawableLoadTask(String url) {
        this.url = url;
    }

    @Override
    protected Drawable doInBackground(Void... params) {
        // Appends "&w=1" in the same form as ImageUrls.withWidth, so url should already
        // contain a query string. The stream is closed once read.
        try (InputStream stream = (InputStream) new URL(String.format(Locale.US, "%s&w=%d", url, 1)).getContent()) {
            Drawable resultDrawable = Drawable.createFromStream(stream, "src name");
            return resultDrawable;
        } catch (Exception e) {
            // Any network or decode failure yields null, and onPostExecute then skips the
            // listener.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Drawable drawable) {
        super.onPostExecute(drawable);
        if (drawable != null) {
            // setListener must be called before a successful load finishes.
            listener.setHomeIndicator(drawable);
        }
    }

    public void setListener(DrawableLoadListener listener) {
        this.listener = listener;
    }
}
