/*
 * Declares one callback that receives a dialog tag, string results by key, and the dialog.
 */
package com.zenvatra.daycarechannelbase;

import android.content.DialogInterface;

import java.util.HashMap;

public interface OnDialogResultListener {
	public void onDialogResult(String dialogTag,
			HashMap<String, String> result, DialogInterface parent);
}
