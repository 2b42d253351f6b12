/*
 * Shows one request's details. The HTML text from the launching intent is rendered in a WebView.
 * When the intent also names a child id, that child's picture is loaded from the data layer and
 * added as a small image to the children panel. Any failure while looking up or drawing the child
 * is logged, so the details still appear. The done menu item closes the screen.
 */
package com.zenvatra.daycarechannelbase.request;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvatra.daycarechannelbase.DaycareUtilities;
import com.zenvatra.daycarechannelbase.PreferencesManager;
import com.zenvatra.daycarechannelbase.data.ChildEntity;
import com.zenvatra.daycarechannelbase.data.DAOManager;
import com.zenvatra.dcjuniors.R;

/**
 * Activity to display all details of selected request
 */
public class RequestDetailsActivity extends AppCompatActivity
{
    //views
    private WebView detailsWebView;
    private LinearLayout childrenPanel;

    //intent extras
    private String requestDetails = "";
    /**
     * Holds -1 when no child is named, and onCreate skips the image lookup for that value.
     */
    private int childId;

    private static final String LOG_TAG = RequestDetailsActivity.class.getCanonicalName();

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        getSupportActionBar().setTitle(PreferencesManager.getInstance().getName());
        setContentView(R.layout.request_details);

        //get the details passed in from the Intent
        if(this.getIntent() != null)
        {
            this.requestDetails = this.getIntent().getStringExtra("EXTRA_REQUEST_DETAILS");
            this.childId = this.getIntent().getIntExtra("EXTRA_CHILD_ID", -1);
        }

        childrenPanel = (LinearLayout) findViewById(R.id.children_panel);

        // A failure in the child lookup or image loading is caught here, so the details below are
        // still loaded.
        try
        {
            if(childId != -1)
            {
                ChildEntity childEntity = DAOManager.getChild(childId);
                if(childEntity != null)
                {
                    //create an ImageView
                    ImageView childImageView = new ImageView(RequestDetailsActivity.this);
                    // Converts 45 dp to pixels for the current screen; at a density of 2.0 that is
                    // 90 px, truncated by the int cast.
                    int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45,  getResources().getDisplayMetrics());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                    // The margins are converted the same way, 10 dp left and 4 dp top, giving 20
                    // and 8 px at density 2.0.
                    params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,  getResources().getDisplayMetrics());
                    params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,  getResources().getDisplayMetrics());
                    childImageView.setLayoutParams(params);
                    //load and display the child image
                    DaycareUtilities.loadChildImage(RequestDetailsActivity.this, childEntity, childImageView);

                    childrenPanel.addView(childImageView);
                }
            }
        }
        catch(Exception dce)
        {
            Log.e(LOG_TAG, dce.getMessage(), dce);
        }

        detailsWebView = (WebView) findViewById(R.id.request_web_view);
        // The details string is rendered as HTML encoded in UTF-8, with no base URL and no history
        // URL.
        detailsWebView.loadDataWithBaseURL(null, this.requestDetails, "text/html",  "UTF-8", null);

        detailsWebView.getSettings().setJavaScriptEnabled(false);
    }

    /*
     * Set the menu layout for this activity
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.done_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /*
     * Listener for the done menu item
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Done only closes this screen, and returning true marks the item handled; any other item
        // goes to the superclass.
        if(id == R.id.action_done)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
