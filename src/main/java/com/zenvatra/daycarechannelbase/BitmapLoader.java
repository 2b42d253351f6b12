package com.zenvatra.daycarechannelbase;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.os.AsyncTask;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * 
 * Base class that work off of a bitmap and goes to perform some additional work on it
 *
 */
public abstract class BitmapLoader {

	private ImageCacheParams.ImageCacheParamsBuilder cacheParams;

	private ImageCacheParams cache;
	private Bitmap loadingBitmap;
	private boolean fadeIn = true;
	private boolean exitTasksEarly = false;
	protected boolean pauseWork = false;
	private final Object pauseWorkLock = new Object();
	protected Resources resources;

	protected BitmapLoader(Context context) {
		this.resources = context.getResources();
	}

	/**
	 * Load an image specified by the data given and display it in the ImageView
	 * 
	 * @param data
	 *            Parameters given to create a bitmap (depends on the subclass)
	 * @param imageView
	 *            ImageView to bind the bitmap loaded to
	 */
	public void loadImage(Object data, ImageView imageView) {
		// Null data returns at once and leaves whatever drawable the view already shows.
		if (data == null) {
			return;
		}

		BitmapDrawable value = null;

		if (cache != null) {
			// The cache key is String.valueOf(data), the same key doInBackground uses for lookup
			// and insert, so two data objects with equal string forms share one cache entry.
			value = this.cache.getCachedDrawable(String.valueOf(data));
		}

		if (value != null) {
			// Bitmap found in memory cache
			imageView.setImageDrawable(value);
		} else if (cancelPotentialWork(data, imageView)) {
			final BitmapLoadTask task = new BitmapLoadTask(data, imageView);
			// The placeholder is set on the view before the task runs, because
			// getAttachedImageView only accepts the view while its drawable still points back to
			// this task.
			final WorkerDrawable workerDrawable = new WorkerDrawable(resources, loadingBitmap, task);
			imageView.setImageDrawable(workerDrawable);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Initialize the BitmapLoader
	 * 
	 * @param fragmentManager
	 * @param cacheParams
	 */
	public void initCache(FragmentManager fragmentManager, ImageCacheParams.ImageCacheParamsBuilder cacheParams) {
		this.cacheParams = cacheParams;
		cache = ImageCacheParams.getInstance(fragmentManager, this.cacheParams);
		// Runs the resume command on a background task, which calls cache.resume() only if
		// getInstance returned a cache.
		new LoaderCommandTask().execute(OP_RESUME);
	}

	/**
	 * Set to true to fade new images after loading
	 * 
	 * @param fadeIn
	 */
	public void setFadeIn(boolean fadeIn) {
		this.fadeIn = fadeIn;
	}

	/**
	 * If set to true, the task will be dropped once it's loader
	 * 
	 * @param exitTasksEarly
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		this.exitTasksEarly = exitTasksEarly;
		// Clearing the pause wakes tasks waiting in doInBackground, so they reach the
		// exitTasksEarly checks and finish instead of staying blocked.
		setPauseWork(false);
	}

	/**
	 * subclasses should override this to define any processing work that must
	 * happen to produce the final bitmap. This will be executed in a background
	 * thread and be long running. For example, you could resize a large bitmap
	 * here, or pull down an image from the network.
	 * 
	 * @param data
	 *            The data to identify which image to process, as provided by
	 *            {@link BitmapLoader#loadImage(Object, ImageView)}
	 * @return The processed bitmap
	 */
	protected abstract Bitmap processBitmap(Object data);

	/**
	 * @return The {@link ImageCacheParams} object that is used to store
	 *         Bitmaps in the cache.
	 */
	protected ImageCacheParams getCache() {
		return cache;
	}

	/**
	 * Stop the async task
	 * 
	 * @param imageView
	 *            The imageView that should stop loading
	 */
	public static void cancelWork(ImageView imageView) {
		final BitmapLoadTask bitmapLoadTask = getBitmapWorkerTask(imageView);
		if (bitmapLoadTask != null) {
			bitmapLoadTask.cancel(true);
		}
	}

	/**
	 * Returns true if the current load is cancelled or if there was no load in
	 * progress
	 * 
	 * @param data
	 *            The data identifying which image to be loaded into the
	 *            imageview
	 * @param imageView
	 *            The ImageView associated with the current loading task
	 * @return true if the work is cancelled and false if another task is
	 *         running
	 */
	public static boolean cancelPotentialWork(Object data, ImageView imageView) {
		final BitmapLoadTask bitmapLoadTask = getBitmapWorkerTask(imageView);

		if (bitmapLoadTask != null) {
			final Object bitmapData = bitmapLoadTask.data;
			// A bound task whose data is null or different is cancelled and true is returned.
			// Equal data keeps the running task and returns false.
			if (bitmapData == null || !bitmapData.equals(data)) {
				bitmapLoadTask.cancel(true);
			}
			else {
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns the BitmapLoadTask associated with the ImageView
	 * 
	 * @param imageView
	 *            The ImageView associated with a BitmapLoadTask
	 * @return The BitmapLoadTask
	 */
	private static BitmapLoadTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof WorkerDrawable) {
				final WorkerDrawable workerDrawable = (WorkerDrawable) drawable;
				// The reference is weak, so this can be null once the task is gone even though the
				// placeholder remains.
				return workerDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}

	@SuppressWarnings("deprecation")
	private void setImageWithFade(ImageView imageView, Drawable bitmapDrawable) {
		if (fadeIn) {
			final TransitionDrawable td = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(resources.getColor(android.R.color.transparent)),
					bitmapDrawable });

			// The loading bitmap goes into the background, so it stays behind the transparent
			// first layer while the image fades in over FADE_IN_TIME (200 ms).
			imageView.setBackgroundDrawable(new BitmapDrawable(resources, loadingBitmap));

			imageView.setImageDrawable(td);
			td.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageDrawable(bitmapDrawable);
		}
	}

	/**
	 * If doPause is set to true then pause the task, otherwise resume the task
	 * 
	 * @param doPause
	 */
	public void setPauseWork(boolean doPause) {
		synchronized (pauseWorkLock) {
			pauseWork = doPause;
			// Waiters are woken only on resume. A pause just lets new loads block in the wait
			// loop.
			if (!pauseWork) {
				pauseWorkLock.notifyAll();
			}
		}
	}

	protected void onResume() {
		if (cache != null) {
			cache.resume();
		}
	}

	protected void onPause() {
		if (cache != null) {
			cache.pause();
		}
	}

	protected void flushCache() {
		if (cache != null) {
			cache.flush();
		}
	}

	protected void closeCache() {
		if (cache != null) {
			cache.close();
			// After closing, cache is null, so loads skip the memory cache and every call starts a
			// task.
			cache = null;
		}
	}

	/**
	 * 
	 * Placeholder drawable that keeps a weak reference to the task loading its image
	 *
	 */
	static class WorkerDrawable extends BitmapDrawable {

		/**
		 * A weak reference, so the placeholder does not keep a finished or cancelled task alive.
		 */
		private final WeakReference<BitmapLoadTask> bitmapWorkerTaskReference;

		public WorkerDrawable(Resources res, Bitmap bitmap, BitmapLoadTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapLoadTask>(bitmapWorkerTask);
		}

		public BitmapLoadTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
		
	}
	
	/**
	 * 
	 * An asynchronous task to load bitmaps in the background
	 *
	 */
	class BitmapLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {

		private Object data;
		/**
		 * A weak reference, so a pending task does not keep a discarded ImageView alive.
		 */
		private final WeakReference<ImageView> imageViewReference;

		public BitmapLoadTask(Object data, ImageView imageView) {
			this.data = data;
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected BitmapDrawable doInBackground(Void... params) {
			Bitmap bitmap = null;
			BitmapDrawable drawable = null;

			final String dataString = String.valueOf(data);

			// Wait here if work is paused and the task is not cancelled
			synchronized (pauseWorkLock) {
				// The condition is re-checked after every wake-up. An interrupt is ignored and the
				// loop waits again unless the task was cancelled or unpaused.
				while (pauseWork && !isCancelled()) {
					try {
						pauseWorkLock.wait();
					} catch (InterruptedException e) {}
				}
			}

			// Try to retrieve the image from the cache if not paused or
			// loading
			if (cache != null && !isCancelled() && getAttachedImageView() != null && !exitTasksEarly) {
				bitmap = cache.getCachedBitmap(dataString);
			}

			// If the bitmap was not found in the cache, call the prescribed
			// method
			if (bitmap == null && !isCancelled() && getAttachedImageView() != null && !exitTasksEarly) {
				// Load/process the bitmap in whatever manner necessary
				bitmap = processBitmap(data);
			}

			// If the image was loaded, create a drawable to display
			if (bitmap != null) {
				// Recent platforms get a plain BitmapDrawable. Others get a
				// RecyclingBitmapDrawable, which recycles its bitmap once no display or cache
				// reference remains.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					drawable = new BitmapDrawable(resources, bitmap);
				} else {
					drawable = new RecyclingBitmapDrawable(resources, bitmap);
				}

				// Add the bitmap to the cache
				if (cache != null) {
					// The bitmap is cached even if the task was cancelled after processing
					// finished. Only the display step drops it.
					cache.addToCache(dataString, drawable);
				}
			}

			return drawable;
		}

		@Override
		protected void onPostExecute(BitmapDrawable value) {
			// A cancelled task, or one finishing while exitTasksEarly is set, never changes the
			// view. Its bitmap stays cached.
			if (isCancelled() || exitTasksEarly) {
				value = null;
			}

			final ImageView imageView = getAttachedImageView();
			if (value != null && imageView != null) {
				setImageWithFade(imageView, value);
			}
		}

		@Override
		protected void onCancelled(BitmapDrawable value) {
			super.onCancelled(value);
			synchronized (pauseWorkLock) {
				// Wakes every task waiting in the pause loop so each re-checks its cancelled flag.
				pauseWorkLock.notifyAll();
			}
		}

		/**
		 * Return a reference to the ImageView associated with this task
		 * 
		 * @return the ImageView associated with this task depending on whether
		 *         or not the task is still running
		 */
		private ImageView getAttachedImageView() {
			final ImageView imageView = imageViewReference.get();

			// Identity check: the view is returned only while its current placeholder refers to
			// this exact task.
			if (this == getBitmapWorkerTask(imageView)) {
				return imageView;
			}

			return null;
		}

	}
	
	private static final int FADE_IN_TIME = 200;
	/**
	 * These codes match the cases in processCommand. Code 0 (pause) has no constant here.
	 */
	private static final int OP_RESUME = 1;
	private static final int OP_FLUSH = 2;
	private static final int OP_CLOSE = 3;
	
	/**
	 * 
	 * An async task to handle issuing commands to load the bitmaps
	 *
	 */
	public class LoaderCommandTask extends AsyncTask<Object, Void, Void> {

		protected LoaderCommandTask() {}
		
		@Override
		protected Void doInBackground(Object... params) {
			return processCommand(params);
		}
		
		protected Void processCommand(Object... params) {
			// Only the first parameter is read, and it must be an Integer. Codes other than 0–3 do
			// nothing.
			Integer command = (Integer) params[0];
			switch(command) {
				case OP_RESUME:
					onResume();
					break;
				case OP_FLUSH:
					flushCache();
					break;
				case OP_CLOSE:
					closeCache();
					break;
				case 0:
					onPause();
					break;
				default:
					break;
			}
			
			return null;
		}
	}
	
	/**
	 * Flush the cache in the background
	 */
	public void flush() {
		// The flush runs off the calling thread through a LoaderCommandTask.
		new LoaderCommandTask().execute(OP_FLUSH);
	}

	/**
	 * Close the cache in the background
	 */
	public void close() {
		new LoaderCommandTask().execute(OP_CLOSE);
	}
	
}
