/*
 * Shows status messages and server-driven dialogs on top of an activity through one lazily created
 * instance. Plain messages go to an overlay view that is found by id or inflated into the
 * activity's content root. Every view change is posted with runOnUiThread, so callers may be on
 * any thread. Error messages also send the user on through DaycareUtilities.routeActivity five
 * seconds later, and action dialogs are built from server JSON into NamedParams buttons for
 * DaycareUtilities.showActionDialog.
 */
package com.zenvatra.daycarechannelbase;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvatra.dcjuniors.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageHelper {
    private static MessageHelper instance;

    private MessageHelper() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static MessageHelper getInstance() {
        if (instance == null) {
            instance = new MessageHelper();
        }
        return instance;
    }

    public void showNoInternetMessage(final Activity activity) {
        String message = activity.getString(R.string.str_no_internet_connection);
        showMessageView(activity, message);
    }

    public void showProblemsMessage(final Activity activity) {
        String message = activity.getString(R.string.str_experiencing_problems);
        // Passes false so the localized text is shown as it is and not parsed as JSON; it still
        // triggers the delayed routing.
        showMessageOrError(activity, message, false);
    }

    public void showMessageOrError(final Activity activity, String message, boolean isJson) {
        // When the message is a JSON response, show its "error" field instead
        if (isJson) {
            // If the text is not JSON or has no "error" string, the exception is swallowed and the
            // original text is shown.
            try {
                message = new JSONObject(message).getString("error");
            } catch (Exception ex) {
            }
        }

        showMessageView(activity, message);

        // new Handler() binds to the calling thread's Looper, so this method must be called on a
        // thread that has one. Routing runs after 5000 ms whether or not the message is still on
        // screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DaycareUtilities.routeActivity(activity);
            }
        }, 5000);
    }

    /**
     * Expects JSON shaped like {"error": text, "actions": [{"label", "type", "params": [{"Key",
     * "Value"}]}]}. Any missing field or bad JSON throws, the catch ignores it, and then no dialog
     * appears at all.
     */
    public void showServerActions(Activity activity, String json, OnDialogResultListener listener) {
        try {
            JSONObject jsonResponse = new JSONObject(json);
            String text = jsonResponse.getString("error");
            JSONArray actions = jsonResponse.getJSONArray("actions");
            List<NamedParams> buttons = new ArrayList<>();
            for (int i = 0; i < actions.length(); i++) {
                JSONObject jsonAction = actions.getJSONObject(i);
                String label = jsonAction.getString("label");
                String tag = jsonAction.getString("type");
                // Repeated "Key" entries overwrite earlier ones, so the last Value wins.
                HashMap<String, String> params = new HashMap<>();
                JSONArray jsonParams = jsonAction.getJSONArray("params");
                for (int j = 0; j < jsonParams.length(); j++) {
                    JSONObject jsonParam = jsonParams.getJSONObject(j);
                    params.put(jsonParam.getString("Key"), jsonParam.getString("Value"));
                }
                buttons.add(new NamedParams(label, tag, params));
            }

            // The dialog title is empty; only the server's "error" text is shown as the body.
            DaycareUtilities.showActionDialog("", text, buttons, listener, activity);
        } catch (Exception ex) {
        }
    }

    public void showAppDisabled(Activity activity, OnDialogResultListener listener) {
        Resources res = activity.getResources();
        List<NamedParams> buttons = new ArrayList<>();
        // Offers one reset button tagged "action_reset" with an empty parameter map, which the
        // listener receives when it is pressed.
        buttons.add(new NamedParams(res.getString(R.string.button_reset), "action_reset", new HashMap<String, String>()));
        DaycareUtilities.showActionDialog(res.getString(R.string.str_app_disabled_title), res.getString(R.string.str_app_disabled_message), buttons, listener, activity);
    }

    private void showMessageView(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reuses the overlay if one is already in the layout; otherwise it inflates
                // message_view and appends it to the content root. Later lookups find the inflated
                // overlay only if that layout carries the message_view_main id.
                ViewGroup messageView = (ViewGroup) activity.findViewById(R.id.message_view_main);
                if (messageView == null) {
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    messageView = (ViewGroup) inflater.inflate(R.layout.message_view, null);
                    final ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
                    rootView.addView(messageView);
                }
                messageView.requestFocus();
                // A null message keeps whatever text the overlay already shows and only makes it
                // visible again.
                if (message != null) {
                    TextView messageTextView = (TextView) messageView.findViewById(R.id.message_text);
                    messageTextView.setText(message);
                }
                messageView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void hideMessageView(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup messageView = (ViewGroup) activity.findViewById(R.id.message_view_main);
                // Acts only on an overlay that exists and is visible, so calling it with nothing
                // shown does nothing.
                if (messageView != null && messageView.getVisibility() == View.VISIBLE) {
                    messageView.setVisibility(View.GONE);
                    messageView.clearFocus();
                }
            }
        });
    }
}
