/*
 * Edits an existing contact's profile, or fills in a new one when no contact id is given, and can
 * change or remove the contact's photo. onCreate fills the form from DAOManager, and text and
 * spinner listeners mark the form changed through enableSave. The Done action validates the form
 * and then starts EditProfileService. When that reply arrives with code 9, any pending image is
 * uploaded through UploadImageService, which replies with code 12. Code 0 from either service
 * shows an error and keeps the screen open. A completed save sets RESULT_OK for a calling activity
 * and finishes.
 */
package com.zenvatra.daycarechannelbase.settings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvatra.android.displayingbitmaps.ui.ImageDetailActivity;
import com.zenvatra.daycarechannelbase.DaycareApplication;
import com.zenvatra.daycarechannelbase.DaycareUtilities;
import com.zenvatra.daycarechannelbase.MessageHelper;
import com.zenvatra.daycarechannelbase.PreferencesManager;
import com.zenvatra.daycarechannelbase.data.ContactEntity;
import com.zenvatra.daycarechannelbase.data.DAOManager;
import com.zenvatra.daycarechannelbase.service.EditProfileService;
import com.zenvatra.daycarechannelbase.service.ServiceResultReceiver;
import com.zenvatra.daycarechannelbase.service.UploadImageService;
import com.zenvatra.dcjuniors.R;

import java.sql.SQLException;

/**
 * Profile
 */
public class ProfileActivity extends AppCompatActivity implements TextWatcher,
View.OnClickListener, Spinner.OnItemSelectedListener, ServiceResultReceiver.ResultListener {

	/**
	 * Id of the contact being edited, where 0 means a new contact. It is replaced by the id that
	 * comes back with code 9.
	 */
	private int contactId;
	private ContactEntity contact;
	private EditText firstNameEdit;
	private EditText lastNameEdit;
	private TextView relationshipText;
	private TextView phoneNumberText;
	private EditText emailEdit;
	private ImageView userImageView;
	private Spinner birthDaySpinner;
	private Spinner birthMonthSpinner;
	private EditText birthYearEdit;
	private View editImageButton;
	private View deleteImageButton;

	private MenuItem doneMenuItem;
	/**
	 * Set once any form field changes. While it is false, Done closes the screen without saving
	 * the profile.
	 */
	private boolean hasChanges;
	/**
	 * True while a newly picked image is waiting to be uploaded.
	 */
	private boolean imageEdited;
	/**
	 * Set by the delete button and sent to the profile save as EXTRA_REMOVE_LINK. Picking a new
	 * image clears it again.
	 */
	private boolean removeLink;
	/**
	 * File path of the picked image, or null when no image is pending. When set, it is shown
	 * instead of the stored photo.
	 */
	private String pendingImagePath;

	private ProgressDialog progressDialog;
	/**
	 * A fresh receiver is created for each service call. Its Handler is created on the UI thread,
	 * so results are delivered there.
	 */
	private ServiceResultReceiver resultReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle(PreferencesManager.getInstance().getName());
		setContentView(R.layout.activity_profile);
		hasChanges = false;	
		imageEdited = false;
		removeLink = false;

		contactId = getIntent().getIntExtra("EXTRA_CONTACT_ID", 0);

		firstNameEdit = (EditText) findViewById(R.id.first_name_edit_txt);
		lastNameEdit =  (EditText) findViewById(R.id.last_name_edit_txt);
		phoneNumberText =  (EditText) findViewById(R.id.phone_number_txt);
		relationshipText =  (TextView) findViewById(R.id.relationship_txt);
		emailEdit =  (EditText) findViewById(R.id.email_edit_txt);
		userImageView =  (ImageView) findViewById(R.id.image_user);
		birthDaySpinner = (Spinner) findViewById(R.id.birth_day_spinner);
		birthMonthSpinner = (Spinner) findViewById(R.id.birth_month_spinner);
		birthYearEdit = (EditText) findViewById(R.id.birth_year_edit_txt);
		editImageButton = findViewById(R.id.edit_image_btn);
		deleteImageButton = findViewById(R.id.delete_image_btn);
		
		// For an existing contact, the form is filled from the database. A failed lookup or a
		// missing row closes the screen at once.
		if(contactId > 0) {

			try {
				contact = DAOManager.getContact(contactId);
			} catch (SQLException e) {
				e.printStackTrace();
			}

			if(contact == null) {
				finish();
				return;
			}

			firstNameEdit.setText(contact.firstName);
			lastNameEdit.setText(contact.lastName);
			phoneNumberText.setText(contact.phoneNumber);
			relationshipText.setText(contact.relationship);
			emailEdit.setText(contact.email);
			// Spinner positions are used directly as the day and month, with position 0 meaning
			// not set, the same rule validateInput applies.
			birthDaySpinner.setSelection(contact.birthDay);
			birthMonthSpinner.setSelection(contact.birthMonth);

			// A birth year of 0 means unknown and leaves the field empty.
			if(contact.birthYear > 0)
				birthYearEdit.setText(String.valueOf(contact.birthYear));
			
			// Only an existing contact's photo can be tapped to view it full size.
			userImageView.setOnClickListener(this);
		} else {
			// For a new contact, the relationship shows the authorized label and the phone field
			// is made editable.
			relationshipText.setText(getResources().getString(R.string.str_authorized));
			birthDaySpinner.setSelection(0);
			birthMonthSpinner.setSelection(0);
			phoneNumberText.setEnabled(true);
		}
		
		editImageButton.setOnClickListener(this);
		deleteImageButton.setOnClickListener(this);
		
		if(contact == null || contact.fullImageUrl() == null)
			deleteImageButton.setVisibility(View.GONE);

		loadUserImage();
	
		// Text listeners are added only after the fields are filled, so the setText calls above do
		// not count as changes.
		firstNameEdit.addTextChangedListener(this);
		lastNameEdit.addTextChangedListener(this);
		phoneNumberText.addTextChangedListener(this);
		birthYearEdit.addTextChangedListener(this);
		emailEdit.addTextChangedListener(this);

		/* Add spinner listeners after init, so the initial selections do not count as changes */
		birthDaySpinner.post(new Runnable() {
			@Override
			public void run() {
				birthDaySpinner.setOnItemSelectedListener(ProfileActivity.this);
			}
		});

		birthMonthSpinner.post(new Runnable() {
			@Override
			public void run() {
				birthMonthSpinner.setOnItemSelectedListener(ProfileActivity.this);
			}
		});
	}

	/**
	 * Requires non-empty first and last names, and checks the birth date only when both names
	 * pass. The birth date is optional, but once any part is set, the day and month must both be
	 * chosen. For example, day 15 with month 0 fails, while day 15, month 3 and an empty year goes
	 * to DaycareUtilities.isValidDate with year 0.
	 */
	private boolean validateInput() {

		boolean found = true;

		String firstName = firstNameEdit.getText().toString();
		String lastName = lastNameEdit.getText().toString();
		Integer birthDay = birthDaySpinner.getSelectedItemPosition();
		Integer birthMonth = birthMonthSpinner.getSelectedItemPosition();
		Integer birthYear = 0;

		if(!TextUtils.isEmpty(birthYearEdit.getText().toString())) 
			birthYear = Integer.parseInt(birthYearEdit.getText().toString());

		if (TextUtils.isEmpty(firstName)) {
			firstNameEdit.setError(getString(R.string.empty_field_error));
			found = false;
		}

		if (TextUtils.isEmpty(lastName)) {
			lastNameEdit.setError(getString(R.string.empty_field_error));
			found = false;
		} 

		if(found) {
			// birth date, user needs to select day and month
			if((birthDay > 0 || birthMonth > 0 || birthYear > 0) && 
					(birthDay == 0 || birthMonth == 0)) {
				found = false;
				Toast.makeText(this, getString(R.string.birth_date_error), Toast.LENGTH_SHORT).show();
			} else if(birthDay > 0 && birthMonth > 0 && !DaycareUtilities.isValidDate(birthDay, birthMonth, birthYear))  {
				Toast.makeText(this, getString(R.string.birth_date_error), Toast.LENGTH_SHORT).show();
				found = false;
			} 
		}
		
		return found;
	}

	/**
	 * Records the first change only, and only once the menu exists. Edits made before
	 * onCreateOptionsMenu are not recorded.
	 */
	private void enableSave()  {
		if(!hasChanges && doneMenuItem != null) { 
			hasChanges = true;
			doneMenuItem.setTitle(getString(R.string.action_save));
		}
	}

	/**
	 * Turning the mode on marks a picked image as pending and cancels an earlier delete. Turning
	 * it off drops the pending path and hides the delete button. Either way Done becomes Save and
	 * the preview is reloaded. Nothing happens before the menu exists.
	 */
	private void setImageEditMode(boolean enable) {

		if(doneMenuItem != null) {
			imageEdited = enable;
			if(enable) {
				removeLink = false;
				deleteImageButton.setVisibility(View.VISIBLE);
			} else {
				pendingImagePath = null;
				deleteImageButton.setVisibility(View.GONE);
			}
			doneMenuItem.setTitle(getString(R.string.action_save));
			loadUserImage();
		}
	}

	/**
	 * Shows a blocking progress dialog unless one is already showing. It then sends the form
	 * fields and removeLink to EditProfileService, and the reply arrives in onReceiveResult.
	 */
	private void submitProfile() {

		if(progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = ProgressDialog.show(this,
					getResources().getString(R.string.str_please_wait), getResources().getString(
							R.string.str_edit_profile), true);
			progressDialog.setCancelable(false);
		}

		String firstName = firstNameEdit.getText().toString();
		String lastName = lastNameEdit.getText().toString();
		Integer birthDay = birthDaySpinner.getSelectedItemPosition();
		Integer birthMonth = birthMonthSpinner.getSelectedItemPosition();
		Integer birthYear = 0;

		// An empty year is sent as 0, the same value the form treats as unknown when loading.
		if(!TextUtils.isEmpty(birthYearEdit.getText().toString())) 
			birthYear = Integer.parseInt(birthYearEdit.getText().toString());

		String email = emailEdit.getText().toString();
		String cellPhone = phoneNumberText.getText().toString();		

		resultReceiver = new ServiceResultReceiver(new Handler());
		resultReceiver.setListener(this);

		Intent intent = new Intent(this, EditProfileService.class);
		intent.putExtra("EXTRA_RECEIVER", resultReceiver);
		intent.putExtra("EXTRA_CONTACT_ID", contactId);
		intent.putExtra("EXTRA_FIRST_NAME", firstName);
		intent.putExtra("EXTRA_LAST_NAME", lastName);
		intent.putExtra("EXTRA_BIRTHDAY", birthDay);
		intent.putExtra("EXTRA_BIRTHMONTH", birthMonth);
		intent.putExtra("EXTRA_BIRTHYEAR", birthYear);
		intent.putExtra("EXTRA_EMAIL", email);
		intent.putExtra("EXTRA_REMOVE_LINK", removeLink);
		intent.putExtra("EXTRA_CELL_PHONE", cellPhone);
		startService(intent);

	}

	/**
	 * Replaces any open dialog with a new blocking one. It then sends the pending path with the
	 * current contactId, which after a new contact is saved is the id from the code 9 reply.
	 */
	private void uploadImage() {
		if(progressDialog != null)
			progressDialog.dismiss();
		progressDialog = ProgressDialog.show(this,
				getResources().getString(R.string.str_please_wait), getResources().getString(
						R.string.str_edit_profile), true);
		progressDialog.setCancelable(false);

		resultReceiver = new ServiceResultReceiver(new Handler());
		resultReceiver.setListener(this);

		Intent intent = new Intent(this, UploadImageService.class);
		intent.putExtra("EXTRA_RECEIVER", resultReceiver);
		intent.putExtra("EXTRA_CONTACT_ID", contactId);
		intent.putExtra("EXTRA_IMAGE_PATH", pendingImagePath);
		startService(intent);	
	}

	/**
	 * The preview shows a pending picked image first. Failing that, it shows no image if the photo
	 * was deleted, and otherwise the contact's stored image.
	 */
	private void loadUserImage() {
		if (pendingImagePath == null) {
			if (removeLink)
				DaycareUtilities.loadContactImageFromPath(this, contact, null, userImageView);
			else
				DaycareUtilities.loadContactImage(this, contact, userImageView);
		} else
			DaycareUtilities.loadContactImageFromPath(this, contact, pendingImagePath, userImageView);

	}


	@Override
	public void onClick(View v) {
		int viewId = v.getId();

		if (viewId == R.id.image_user) {

			// Full-size viewing is offered only for a stored image that has not been deleted or
			// replaced by a pending pick.
			if (contact.fullImageUrl() == null || removeLink || pendingImagePath != null)
				return;

			DaycareApplication.getInstance().setSelectedItems(new String[] { contact.fullImageUrl() });
			Intent intent = new Intent(this, ImageDetailActivity.class);
			startActivity(intent);
		} else if (viewId == R.id.edit_image_btn) {

			// On Android 6 and later, missing storage permissions are requested. The picker still
			// opens straight away, without waiting for the answer.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
						|| checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(new String[] { android.Manifest.permission.READ_EXTERNAL_STORAGE,
							android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
				}
			}

			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			// Request code 2 is the one onActivityResult checks for.
			startActivityForResult(intent, 2);
		} else if (viewId == R.id.delete_image_btn) {
			// Deleting counts as a profile change, so the save sends removeLink. Leaving image
			// edit mode also drops any pending pick.
			removeLink = true;
			enableSave();
			setImageEditMode(false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.done_menu, menu);
		doneMenuItem = menu.findItem(R.id.action_done);
		// A new contact starts with Save enabled, because no existing data was loaded for it.
		if(contactId == 0)
			enableSave();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_done) {

			// With no changes, Done just closes the screen. Profile changes are saved first, and
			// any pending image is then uploaded from onReceiveResult. An edit that only changes
			// the image uploads it directly.
			if(!hasChanges  && !imageEdited)
				finish();
			else {
				boolean valid = validateInput();
				
				if(valid) {
					if(hasChanges)
						submitProfile();
					else if (imageEdited) 
						uploadImage();
				}
			}

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		enableSave();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		enableSave();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		boolean completed = false;

		// Code 0 means either service failed. A message is shown, the dialog is closed, and the
		// screen stays open.
		if(resultCode == 0) {
			MessageHelper.getInstance().showProblemsMessage(this);
			if(progressDialog != null && !isFinishing() && progressDialog.isShowing())
				progressDialog.dismiss();
		} else if (resultCode == 9) {
			// Code 9 carries the saved contact's id. A pending image is uploaded only when that id
			// is positive; otherwise the save alone completes the screen.
			contactId = resultData.getInt("EXTRA_CONTACT_ID");
			if (imageEdited && contactId > 0)
				uploadImage();
			else 
				completed = true;
				
		} else if (resultCode == 12) {
			completed = true;
		}
		
		if(completed) {
			// The dialog is dismissed only while the activity is not already finishing.
			if(progressDialog != null && !isFinishing())
				progressDialog.dismiss();
			
			// A result is set only when this screen was started for a result.
			if(getCallingActivity() != null)
				setResult(RESULT_OK,new Intent());
			
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Errors from dismissing the dialog are caught and printed, so teardown goes on.
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful pick with request code 2 is handled. If the picked item cannot be
		// resolved to a file path, nothing changes.
		if (resultCode == RESULT_OK) {
			if (requestCode == 2) {
				pendingImagePath = DaycareUtilities.getFilePath(this, data.getData());
				if (pendingImagePath != null) {
					setImageEditMode(true);
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
