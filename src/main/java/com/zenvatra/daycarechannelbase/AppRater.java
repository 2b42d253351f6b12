/*
 * Decides on each launch whether to ask for a store rating, and shows the rating dialog.
 * shouldShowRateDialog counts launches and records the first-launch time in the "apprater"
 * preferences. Once both limits are passed it calls showRateDialog with the same editor, so the
 * count reset made there is saved by the caller's commit. Tapping rate or no thanks sets
 * "dontshowagain", which stops all further counting and prompting.
 */
package com.zenvatra.daycarechannelbase;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.zenvatra.dcjuniors.R;

public class AppRater {

	/**
	 * Editor shared by the counting code and the dialog; it is replaced on each call that gets
	 * past the dontshowagain check.
	 */
	private static SharedPreferences.Editor editor;

	public static boolean shouldShowRateDialog(final Context context) {
		boolean shouldShow = false;

		final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);

		if (prefs.getBoolean("dontshowagain", false)) {
			return false;
		}

		editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// Zero means no first launch has been recorded yet, so the current time is stored only
		// once.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		if (launch_count >= 8) {
			// three days after the first launch
			if (System.currentTimeMillis() >= date_firstLaunch + 259200000L) {
				shouldShow = true;
				showRateDialog(context, editor);
			}
		}

		// Saves the count and the first-launch time even when no dialog is shown.
		editor.commit();
		return shouldShow;
	}

	public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.view_app_rate_dialog);
		dialog.setTitle(String.format(context.getString(R.string.rate_dialog_title), context.getString(R.string.app_name)));

		TextView ratingMessageText = (TextView) dialog.findViewById(R.id.ratingMessage);
		ratingMessageText.setText(String.format(context.getString(R.string.rating_message), context.getString(R.string.app_name)));
		
		Button rateAppBtn = (Button) dialog.findViewById(R.id.rateAppButton);
		Button remindMeLaterBtn = (Button) dialog.findViewById(R.id.remindMeLaterButton);
		Button noThanksBtn = (Button) dialog.findViewById(R.id.noThanksButton);
		
		// context must be an Activity or this cast throws.
		final Activity hostActivity = (Activity) context;

		rateAppBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				try {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
				} catch (ActivityNotFoundException e) {
					// no app store to open; the choice is still saved below
				}
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				
				if (hostActivity != null && !hostActivity.isFinishing()) {
					dialog.dismiss();					
				}
			}
		});

		// Only dismisses; because the count was reset to 0, the next prompt needs another 8
		// launches.
		remindMeLaterBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (hostActivity != null && !hostActivity.isFinishing()) {
					dialog.dismiss();					
				}
			}
		});

		noThanksBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				if (hostActivity != null && !hostActivity.isFinishing()) {
					dialog.dismiss();					
				}
			}
		});

		if (hostActivity != null && !hostActivity.isFinishing()) {
			dialog.show();
		}

		// Not committed here; when called from shouldShowRateDialog, the commit there saves it.
		editor.putLong("launch_count", 0);
	}

}
