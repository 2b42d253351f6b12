/*
 * Titles the action bar with the name from PreferencesManager, inflates the layout, then fills its
 * text view with the app name string followed by DaycareUtilities' version.
 */
package com.zenvatra.daycarechannelbase.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.zenvatra.daycarechannelbase.DaycareUtilities;
import com.zenvatra.daycarechannelbase.PreferencesManager;
import com.zenvatra.dcjuniors.R;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs a theme that provides an action bar, because getSupportActionBar returns null
        // otherwise.
        getSupportActionBar().setTitle(PreferencesManager.getInstance().getName());
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.about_text)).setText(getString(R.string.app_name) + " " + DaycareUtilities.getVersionNameAndCode());
    }
}
