/*
 * Builds the pages of the image pager, one fragment per image. newInstance puts the image URL in
 * the fragment's argument Bundle, which Android keeps when it recreates the fragment. onCreateView
 * creates a plain ImageView. onActivityCreated runs once the host activity exists: it asks that
 * activity's fetcher to load the URL into the view and sends clicks to the activity. onDestroy
 * cancels any pending load for the view and clears its drawable.
 */
package com.zenvatra.daycarechannelbase;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvatra.android.displayingbitmaps.ui.ImageDetailActivity;

/**
 * The pages of ImageDetailActivity: one image each, loaded by the activity's ImageFetcher.
 */
public class ImageFragmentFactory {

    public static Fragment newInstance(String url) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        // This key must match the one read back in onActivityCreated, or the fetcher receives a
        // null URL.
        args.putString("extra_image_data", url);
        fragment.setArguments(args);
        return fragment;
    }

    public static class ImageFragment extends Fragment {
        private ImageView imageView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return imageView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The cast throws ClassCastException if another activity hosts the fragment. Passing
            // the activity to setOnClickListener compiles only because ImageDetailActivity is a
            // View.OnClickListener.
            ImageDetailActivity activity = (ImageDetailActivity) getActivity();
            activity.getImageFetcher().loadImage(getArguments().getString("extra_image_data"), imageView);
            imageView.setOnClickListener(activity);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // imageView is still null if onCreateView never ran.
            if (imageView != null) {
                BitmapLoader.cancelWork(imageView);
                imageView.setImageDrawable(null);
            }
        }
    }
}
