/*
 * Shows the details of the activity held by the application singleton, not of one passed in the
 * launching intent. onCreate finishes at once when there is no activity or it has no name.
 * Otherwise it inflates the layout, binds the views, and fills them with the formatted fee, dates
 * and times. When the activity has a link, its image is loaded with Picasso, and tapping the image
 * hands the URL to the application singleton before opening ImageDetailActivity. The done menu
 * item closes the screen.
 */
package com.zenvatra.daycarechannelbase.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvatra.android.displayingbitmaps.ui.ImageDetailActivity;
import com.zenvatra.daycarechannelbase.DaycareApplication;
import com.squareup.picasso.Picasso;
import com.zenvatra.daycarechannelbase.DaycareUtilities;
import com.zenvatra.daycarechannelbase.ImageUrls;
import com.zenvatra.daycarechannelbase.PreferencesManager;
import com.zenvatra.daycarechannelbase.data.ActivityEntity;
import com.zenvatra.dcjuniors.R;

/**
 * A detail screen showing the selected activity.
 */
public class ActivityDetailActivity extends AppCompatActivity {
    private TextView nameView;
    private TextView descriptionView;
    private TextView feeView;
    private TextView activityDateView;
    private TextView registrationDateView;
    private TextView departureDateView;
    private TextView arrivalDateView;
    private TextView equipmentView;
    private TextView equipmentDescriptionView;
    private ImageView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(PreferencesManager.getInstance().getName());

        ActivityEntity activity = DaycareApplication.getInstance().getActivity();

        // This guard runs before setContentView, so a missing activity never inflates the layout.
        // The return is needed because finish() does not stop the rest of onCreate from running.
        if(activity == null || activity.name == null) {
            finish();
            return;
        }


        setContentView(R.layout.activity_detail);

        nameView = (TextView) findViewById(R.id.activity_name);
        descriptionView = (TextView) findViewById(R.id.activity_description);
        feeView = (TextView) findViewById(R.id.activity_fee);
        activityDateView  = (TextView) findViewById(R.id.on_date);
        registrationDateView  = (TextView) findViewById(R.id.open_til_date);
        departureDateView  = (TextView) findViewById(R.id.from_date);
        arrivalDateView  = (TextView) findViewById(R.id.to_date);
        equipmentView = (TextView) findViewById(R.id.activity_equipment);
        equipmentDescriptionView = (TextView) findViewById(R.id.activity_equipment_description);
        imageView = (ImageView) findViewById(R.id.activity_image);

        nameView.setText(activity.name);
        descriptionView.setText(activity.description);
        feeView.setText(DaycareUtilities.formatMeasurement(activity.fee, 2));
        activityDateView.setText(DaycareUtilities.formatDate(activity.activityDate));
        registrationDateView.setText(DaycareUtilities.formatDate(activity.registrationDate));

        // Departure and arrival are optional and are shown as times, not dates. A null value shows
        // "-" rather than being passed to formatTime.
        if(activity.departureDate != null) {
            departureDateView.setText(DaycareUtilities.formatTime(activity.departureDate));
        } else {
            departureDateView.setText("-");
        }

        if(activity.arrivalDate != null) {
            arrivalDateView.setText(DaycareUtilities.formatTime(activity.arrivalDate));
        } else {
            arrivalDateView.setText("-");
        }

        // The image is loaded, and made clickable, only when link is non-empty; otherwise the
        // ImageView is left as the layout sets it up.
        if(!TextUtils.isEmpty( activity.link)) {
            // imageUrl is final so the anonymous click listener below can capture it. Picasso
            // loads the variant ImageUrls builds for a width of 1000.
            final String imageUrl = DaycareUtilities.getImageUrl(activity.link);
            Picasso.with(ActivityDetailActivity.this).load(ImageUrls.withWidth(imageUrl, 1000)).into(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL goes to the next screen as a one-element array stored on the
                    // application singleton, not as an intent extra, and it is set before
                    // startActivity.
                    DaycareApplication.getInstance().setSelectedItems(new String[]{imageUrl});
                    Intent intent = new Intent(ActivityDetailActivity.this, ImageDetailActivity.class);
                    startActivity(intent);
                }
            });
        }
        equipmentDescriptionView.setText(activity.equipment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds done_menu and then returns whatever the superclass decides about showing the menu.
        getMenuInflater().inflate(R.menu.done_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * This method will be invoked when an item in the Action Bar is selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only action_done is handled here; every other item falls through to the superclass.
        if (item.getItemId() == R.id.action_done) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
