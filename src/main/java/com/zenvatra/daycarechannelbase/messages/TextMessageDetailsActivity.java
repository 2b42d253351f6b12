/*
 * Shows a text message's HTML and the children it concerns, both taken from intent extras. Each id
 * in the id array is looked up to a child whose image is added to the panel. Ids with no child are
 * skipped, and any exception ends the lookups, logs the error and keeps the images added so far.
 * The HTML is then rendered in a WebView with JavaScript off and zoom on, and the done action
 * closes the screen.
 */
package com.zenvatra.daycarechannelbase.messages;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvatra.daycarechannelbase.data.ChildEntity;
import com.zenvatra.daycarechannelbase.data.DAOManager;
import com.zenvatra.daycarechannelbase.DaycareUtilities;
import com.zenvatra.dcjuniors.R;

public class TextMessageDetailsActivity extends AppCompatActivity {
    private static final String TAG = TextMessageDetailsActivity.class.getCanonicalName();
    private LinearLayout childrenPanel;
    private WebView messageWebView;

    private int[] childDeviceMessageIds;
    /**
     * Starts empty, but getStringExtra returns null when the extra is absent and that null
     * replaces it.
     */
    private String messageHtml = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_parent_message);
        setContentView(R.layout.text_message_details);
        if (getIntent() != null) {
            messageHtml = getIntent().getStringExtra("EXTRA_TEXT_MESSAGE_DETAILS");
            childDeviceMessageIds = getIntent().getIntArrayExtra("EXTRA_CHILD_DEVICE_TEXT_MESSAGE_IDS");
        }
        this.childrenPanel = (LinearLayout) this.findViewById(R.id.children_panel);

        try {
            // Null when the id extra is absent, in which case no images are added.
            if (childDeviceMessageIds != null)
                for (int childDeviceMessageId : childDeviceMessageIds) {
                    ChildEntity child = DAOManager.getChildforMessage(childDeviceMessageId);
                    if (child != null) {
                        ImageView childImage = new ImageView(TextMessageDetailsActivity.this);
                        // A 45dp square with 10dp left and 4dp top margins, each converted to
                        // pixels for the screen density.
                        int dimension = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dimension, dimension);
                        layoutParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
                        childImage.setLayoutParams(layoutParams);

                        DaycareUtilities.loadChildImage(TextMessageDetailsActivity.this, child, childImage);

                        childrenPanel.addView(childImage);
                    }

                }
        } catch (Exception e) {
            // Logged rather than rethrown so the message is still rendered below.
            Log.e(TAG, e.getMessage(), e);
        }

        messageWebView = (WebView) this.findViewById(R.id.message_web_view);
        // Scripts in the message HTML do not run; zoom is allowed through gestures and the
        // built-in controls.
        messageWebView.getSettings().setJavaScriptEnabled(false);
        messageWebView.getSettings().setBuiltInZoomControls(true);
        messageWebView.getSettings().setSupportZoom(true);
        // With a null base URL the HTML is loaded as UTF-8 text/html; the last argument leaves the
        // history URL unset.
        messageWebView.loadDataWithBaseURL(null, messageHtml, "text/html", "UTF-8", null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();

        menuInflater.inflate(R.menu.done_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Done closes the screen; any other item goes to the superclass.
        if (id == R.id.action_done) {
            finish();
        } else
            return super.onOptionsItemSelected(item);
        return true;
    }
}
