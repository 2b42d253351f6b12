/*
 * Shows a full-screen, swipeable pager with one page per entry in ImageUrls, opening on the page
 * named by the "extra_image" intent extra. onCreate sizes one ImageFetcher from the screen, gives
 * it a cache whose memory-cache size percent is 0.25, and hands it to the activity's lifetime. The
 * lifecycle methods then pause, flush and close that fetcher's work and cache in step with the
 * activity. Tapping the pager toggles low-profile system UI.
 */
package com.zenvatra.android.displayingbitmaps.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import com.zenvatra.daycarechannelbase.ImageCacheParams;
import com.zenvatra.daycarechannelbase.ImageFetcher;
import com.zenvatra.daycarechannelbase.ImageFragmentFactory;
import com.zenvatra.daycarechannelbase.ImageUrls;
import com.zenvatra.dcjuniors.R;

/**
 * Simple FragmentActivity to hold the main {@link android.support.v4.view.ViewPager}
 * of image detail fragments.
 */
public class ImageDetailActivity extends FragmentActivity implements View.OnClickListener {
	private ImagePagerAdapter mAdapter;
	private ImageFetcher mImageFetcher;
	private ViewPager mPager;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.image_detail_pager);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The fetch size is half the screen's longer side in either orientation; a 1080x1920
		// display gives longest 1920 and imageSize 960.
		int longest = (metrics.heightPixels > metrics.widthPixels) ? metrics.heightPixels : metrics.widthPixels;
		final int imageSize = longest/2;

		ImageCacheParams.ImageCacheParamsBuilder cacheParamsBuilder = new ImageCacheParams.ImageCacheParamsBuilder(this, "images");
		cacheParamsBuilder.setMemCacheSizePercent(0.25f);

		mImageFetcher = new ImageFetcher(this, imageSize);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParamsBuilder);
		mImageFetcher.setImageFadeIn(false);

		// The page count is fixed here from the URL array length, and getItem indexes that same
		// array, so both must describe the same list.
		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), ImageUrls.getUrls().length);
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mPager.setPageMargin((int) getResources().getDimension(R.dimen.horizontal_page_margin));
		// Keeps two pages on each side of the current one alive, so neighbouring images are ready
		// before a swipe.
		mPager.setOffscreenPageLimit(2);

		// Set up activity to go full screen
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// -1 is returned when the extra is absent, and the pager then stays on its first page.
		int position = getIntent().getIntExtra("extra_image", -1);
		if (position != -1) {
			mPager.setCurrentItem(position);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with onPause and lets fetch work run normally again once the activity is in front.
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// While the activity is not in front, pending fetch work stops early and the cache is
		// written out; onDestroy later closes it.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mImageFetcher.closeCache();
	}

	public ImageFetcher getImageFetcher() {
		return mImageFetcher;
	}

	/** Toggles the low profile system UI mode when the pager is clicked */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onClick(View v) {
		final int vis = mPager.getSystemUiVisibility();
		if ((vis & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0) {
			mPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		} else {
			mPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	}


	/**
	 * The main adapter that backs the ViewPager. A subclass of
	 * FragmentStatePagerAdapter as we need to dynamically return
	 * page objects.
	 */
	class ImagePagerAdapter extends FragmentStatePagerAdapter {
		private final int pageCount;

		public ImagePagerAdapter(FragmentManager fm, int pageCount) {
			super(fm);
			this.pageCount = pageCount;
		}

		@Override
		public int getCount() {
			return pageCount;
		}

		/**
		 * Builds a new fragment on each request, so position must lie in 0..getCount()-1 of the
		 * URL array.
		 */
		@Override
		public Fragment getItem(int position) {
			return ImageFragmentFactory.newInstance(ImageUrls.getUrls()[position]);
		}
	}
}
