/*
 * Lets the user pick children for drop off or pick up and sends that choice to CheckInService. On
 * each resume, refreshView shows one of three panels: unavailable when no region is active, edit
 * profile when the stored contact or its image URL is missing, and otherwise the children panel
 * built by loadChildren. Tapping a child image toggles its id in selectedChildIds and its opacity,
 * and the send button is enabled only while that list is non-empty. Replies from CheckInService
 * and RegistrationDetailsService come back through onReceiveResult, which reports a problem,
 * refreshes the view, or closes the screen.
 */
package com.zenvatra.daycarechannelbase.pickup;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenvatra.daycarechannelbase.DaycareApplication;
import com.zenvatra.daycarechannelbase.DaycareUtilities;
import com.zenvatra.daycarechannelbase.MessageHelper;
import com.zenvatra.daycarechannelbase.PreferencesManager;
import com.zenvatra.daycarechannelbase.data.ChildEntity;
import com.zenvatra.daycarechannelbase.data.ContactEntity;
import com.zenvatra.daycarechannelbase.data.DAOManager;
import com.zenvatra.daycarechannelbase.service.CheckInService;
import com.zenvatra.daycarechannelbase.service.RegistrationDetailsService;
import com.zenvatra.daycarechannelbase.service.ServiceResultReceiver;
import com.zenvatra.daycarechannelbase.settings.ProfileActivity;
import com.zenvatra.dcjuniors.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PickupActivity extends AppCompatActivity implements ServiceResultReceiver.ResultListener {

//region private constants and inner classes
    private static final String TAG = "com.zenvatra.daycarechannelbase.pickup.PickupActivity";
//endregion

//region private fields
    private View pickupAvailableView;
    private View pickupUnavailableView;

    private View editProfileView;

    private ProgressDialog progressDialog;

    private Button editProfileButton;
    private Button sendButton;
    private Button pickupUnavailableRetryButton;

    private ServiceResultReceiver resultReceiver;

    private LinearLayout childrenPanel;

    private RadioButton dropoffRadio;
    private RadioButton pickupRadio;

    /**
     * Ids of the children toggled on; each matches a full-opacity image, and loadChildren trims it
     * to the children currently shown.
     */
    private List<Integer> selectedChildIds;
    private List<ChildEntity> children;

    private ContactEntity contact;

    private TextView bluetoothTextView;
    private TextView nurseryTextView;

    /**
     * False means drop off and true means pick up; it chooses which children loadChildren queries
     * and is sent inverted as EXTRA_DROPPING.
     */
    private boolean pickingUp;
//endregion

//region Activity overrides
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(PreferencesManager.getInstance().getName());

        setContentView(R.layout.pickup_add);

        selectedChildIds = new ArrayList<>();
        pickingUp = false;

        childrenPanel = (LinearLayout)findViewById(R.id.children_panel);

        dropoffRadio = (RadioButton)findViewById(R.id.dropoff);
        pickupRadio = (RadioButton)findViewById(R.id.pickup);

        pickupUnavailableView = findViewById(R.id.pickup_unavailable_view);
        pickupUnavailableRetryButton = (Button)findViewById(R.id.pickup_unavailable_retry_button);
        bluetoothTextView = (TextView)findViewById(R.id.bluetooth_text_view);
        nurseryTextView = (TextView)findViewById(R.id.nursery_text_view);

        editProfileView = findViewById(R.id.pickup_edit_profile_view);
        editProfileButton = (Button)findViewById(R.id.pickup_edit_profile_button);

        sendButton = (Button)findViewById(R.id.pickup_available_send_button);

        pickupAvailableView = findViewById(R.id.pickup_available_view);

        // The screen starts in drop off mode, and both radios are set from the flag so the UI and
        // pickingUp agree.
        dropoffRadio.setChecked(!pickingUp);
        pickupRadio.setChecked(pickingUp);

        pickupUnavailableRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshView();
            }
        });

        editProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A profile can only be opened for a loaded contact; request code 1 is the one
                // onActivityResult reacts to.
                if (contact == null) return;

                Intent intent = new Intent(PickupActivity.this, ProfileActivity.class);
                intent.putExtra("EXTRA_CONTACT_ID", contact.contactId);

                startActivityForResult(intent, 1);
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection does nothing, and updateSendButton normally keeps the button
                // disabled in that case anyway.
                if (selectedChildIds.size() > 0) {
                    // A dialog already on screen is reused, so repeated taps don't stack dialogs.
                    if (progressDialog == null || !progressDialog.isShowing()) {
                        progressDialog = ProgressDialog.show(PickupActivity.this, getString(R.string.str_please_wait),
                                getString(R.string.str_processing), true);
                        progressDialog.setCancelable(false);
                    }

                    // Each send gets a new receiver whose Handler belongs to the main thread, so
                    // the service's reply reaches onReceiveResult there.
                    resultReceiver = new ServiceResultReceiver(new Handler());
                    resultReceiver.setListener(PickupActivity.this);

                    Intent checkInServiceIntent = new Intent(PickupActivity.this, CheckInService.class);
                    checkInServiceIntent.putExtra("EXTRA_RECEIVER", resultReceiver);

                    // The Integer list is copied into an int[] for the extra in selection order;
                    // for example, a selection of [4, 9] becomes {4, 9}.
                    int[] childIds = new int[selectedChildIds.size()];
                    for (int index = 0; index < selectedChildIds.size(); index++) {
                        childIds[index] = selectedChildIds.get(index);
                    }

                    checkInServiceIntent.putExtra("EXTRA_CHILD_IDS", childIds);

                    // true when the user chose drop off
                    checkInServiceIntent.putExtra("EXTRA_DROPPING", !pickingUp);

                    PickupActivity.this.startService(checkInServiceIntent);
                }
            }
        });

        dropoffRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag changes; the children shown were queried with the previous mode
                // and stay until the next refreshView.
                pickingUp = false;
            }
        });

        pickupRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickingUp = true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The view is rebuilt on every resume, including the return from ProfileActivity.
        refreshView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
//endregion

//region private Methods
    private void refreshView() {
        int whichLayout;

        try {
            // A database error is treated like having no user, which leads to the edit profile
            // panel when a region is active.
            this.contact = DAOManager.getUser();
        } catch (java.sql.SQLException exSql) {
            this.contact = null;
        }

        // Region state is checked first, so with no active region the unavailable panel shows even
        // if the profile is incomplete. For example, with a region active, a contact found but
        // fullImageUrl() null gives layout 3.
        if (!DaycareApplication.getInstance().isAnyRegionActive()) {
            whichLayout = 2;
        } else {
            whichLayout = ((contact == null || contact.fullImageUrl() == null) ? 3 : 1);
        }

        switch(whichLayout) {
            case 1:
                pickupUnavailableView.setVisibility(View.GONE);
                editProfileView.setVisibility(View.GONE);
                pickupAvailableView.setVisibility(View.VISIBLE);

                // Only this branch rebuilds the children and trims the selection.
                loadChildren();
                break;

            case 2:
                pickupUnavailableView.setVisibility(View.VISIBLE);
                editProfileView.setVisibility(View.GONE);
                pickupAvailableView.setVisibility(View.GONE);

                updateStatusLabels();
                break;

            case 3:
                pickupUnavailableView.setVisibility(View.GONE);
                editProfileView.setVisibility(View.VISIBLE);
                pickupAvailableView.setVisibility(View.GONE);
                // In this case neither the labels nor the children are touched.
                break;
        }
    }

    @SuppressWarnings("deprecation")
    private void updateStatusLabels() {
        if (DaycareUtilities.isBluetoothEnabled()) {
            bluetoothTextView.setText(getString(R.string.bluetooth_on));
            // The argument order is left, top, right, bottom, so the icon sits above the text.
            bluetoothTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bluetooth_on, 0, 0);
        } else {
            bluetoothTextView.setText(getString(R.string.bluetooth_off));
            bluetoothTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bluetooth_off, 0, 0);
        }

        if (DaycareApplication.getInstance().isAnyRegionActive()) {
            nurseryTextView.setText(getString(R.string.nursery_on));
            nurseryTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nursery_on, 0, 0);
        } else {
            nurseryTextView.setText(getString(R.string.nursery_off));
            nurseryTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nursery_off, 0, 0);
        }
    }

    private void loadChildren() {
        // The old images are cleared first so that repeated refreshes don't duplicate them.
        childrenPanel.removeAllViews();
        List<Integer> shownChildIds = new ArrayList<>();

        try {
            // The query depends on pickingUp at the moment of the call.
            children = DAOManager.getChildrenAvailableForPickup(pickingUp);
            for (ChildEntity child : children) {
                shownChildIds.add(child.childId);
                ImageView childImageView = new ImageView(this);
                // 90 dp is converted to pixels for the screen density; at density 2.0 this gives a
                // 180 px square with a 10 dp (20 px) left margin.
                int childImageViewSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        90, getResources().getDisplayMetrics());

                LinearLayout.LayoutParams childImageViewLayoutParams = new LinearLayout.LayoutParams(childImageViewSize, childImageViewSize);
                childImageViewLayoutParams.leftMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        10, getResources().getDisplayMetrics());

                childImageView.setLayoutParams(childImageViewLayoutParams);
                childImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleChild(v);
                    }
                });
                // The tag holds the child id that toggleChild reads back.
                childImageView.setTag(Integer.valueOf(child.childId));

                DaycareUtilities.loadChildImage(this, child, childImageView);

                // The selection survives a refresh, so a chosen child shown again keeps full
                // opacity.
                if (selectedChildIds.contains(child.childId)) {
                    setViewAlpha(childImageView, 1f);
                } else {
                    setViewAlpha(childImageView, 0.5f);
                }

                childrenPanel.addView(childImageView);
            }
        } catch(SQLException sqlex) {
            // On a query error the panel stays empty, and so does the selection below.
            children = new ArrayList<>();
        }

        // Only children shown now stay selected, so nothing hidden is sent.
        selectedChildIds.retainAll(shownChildIds);
        // The enabled state follows the trimmed selection.
        updateSendButton();
    }

    private void toggleChild(View childImageView) {
        // This is the Integer tag set in loadChildren.
        Integer childId = (Integer)childImageView.getTag();

        if (selectedChildIds.contains(childId)) {
            // Because childId is an Integer, this calls remove(Object) and deletes the matching
            // id; an int would remove by index instead.
            selectedChildIds.remove(childId);
            setViewAlpha(childImageView, 0.5f);
        } else {
            setViewAlpha(childImageView, 1f);

            selectedChildIds.add(childId);
        }

        updateSendButton();
    }

    private void updateSendButton() {
        if (selectedChildIds.size() == 0) {
            sendButton.setEnabled(false);
        } else {
            sendButton.setEnabled(true);
        }
    }

    @TargetApi(11)
    @SuppressWarnings("deprecation")
    private void setViewAlpha(View view, float alpha) {
        // View.setAlpha is only available from API 11, so older versions hold the opacity with a
        // zero-length AlphaAnimation kept by fillAfter.
        if (Build.VERSION.SDK_INT < 11) {
            AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
            animation.setDuration(0);
            animation.setFillAfter(true);
            view.startAnimation(animation);
        } else {
            view.setAlpha(alpha);
        }
    }
//endregion

//region Overrides
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cancel_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_cancel) {
            // Cancel closes the screen without sending anything.
            finish();

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the profile screen (request 1) starts
        // RegistrationDetailsService without a forced update. Its reply arrives in
        // onReceiveResult, where code 7 refreshes the view.
        if (resultCode == RESULT_OK && requestCode == 1) {
            resultReceiver = new ServiceResultReceiver(new Handler());
            resultReceiver.setListener(this);

            Intent intent = new Intent(this, RegistrationDetailsService.class);
            intent.putExtra("EXTRA_RECEIVER", resultReceiver);
            intent.putExtra("EXTRA_FORCE_UPDATE", false);
            PickupActivity.this.startService(intent);
        }
    }
//endregion

//region Interface Implementations - ServiceResultReceiver.ResultListener
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Code 0 shows the problems message and closes the dialog but keeps the screen open for
        // another try. Code 7 only refreshes the view and leaves any dialog as it is.
        if (resultCode == 0) {
            MessageHelper.getInstance().showProblemsMessage(this);
            if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } else if (resultCode == 7) {
            // Refresh everything
            refreshView();
        } else if (resultCode == 14) {
            if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Code 14 closes the screen after dismissing the dialog; any other code is ignored.
            finish();
        }
    }
//endregion
}
