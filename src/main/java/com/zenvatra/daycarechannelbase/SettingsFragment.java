/*
 * Builds the settings screen from local database data: the user, their children and other
 * contacts, each with image, name and action buttons. User actions start background services for a
 * details refresh, a PIN request, a device reset or a child image upload. Each request gets a
 * fresh ServiceResultReceiver on a main-thread Handler, and every result comes back to
 * onReceiveResult. There the result code decides whether to reload the views, show a PIN dialog,
 * chain another refresh, or wipe local data and return to registration. View fields are looked up
 * in onActivityCreated, so refreshViews depends on that having run first.
 */
package com.zenvatra.daycarechannelbase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvatra.android.displayingbitmaps.ui.ImageDetailActivity;
import com.zenvatra.daycarechannelbase.data.ChildEntity;
import com.zenvatra.daycarechannelbase.data.ContactEntity;
import com.zenvatra.daycarechannelbase.data.DAOManager;
import com.zenvatra.daycarechannelbase.registration.RegistrationActivity;
import com.zenvatra.daycarechannelbase.service.RegistrationDetailsService;
import com.zenvatra.daycarechannelbase.service.RequestPINService;
import com.zenvatra.daycarechannelbase.service.ResetDeviceService;
import com.zenvatra.daycarechannelbase.service.ServiceResultReceiver;
import com.zenvatra.daycarechannelbase.service.UploadImageService;
import com.zenvatra.daycarechannelbase.settings.AboutActivity;
import com.zenvatra.daycarechannelbase.settings.ProfileActivity;
import com.zenvatra.daycarechannelbase.settings.RemindersActivity;
import com.zenvatra.dcjuniors.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SettingsFragment extends BaseScreenFragment implements OnClickListener, ServiceResultReceiver.ResultListener {

	private ViewGroup childrenList;
	private ViewGroup contactsList;
	private ProgressDialog progressDialog;
	private SwipeRefreshLayout swipeRefresh;
	private ContactEntity user;
	private TextView userName;
	private ImageView userImage;
	private View addContactButton;
	private View requestPinButton;
	private View editProfileButton;
	/**
	 * Replaced on every request; only the latest receiver is kept, but each one reports to this
	 * fragment.
	 */
	private ServiceResultReceiver resultReceiver;
	private ActivityNavigator navigationHost;
	private String imagePath;
	/**
	 * Set by openImagePicker and read when the picker result arrives, linking the chosen image to
	 * the right child.
	 */
	private int childId;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.settings_view, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Found through the activity rather than the fragment's own view, so the inflated layout
		// must already be attached when this runs.
		this.childrenList = (ViewGroup) getActivity().findViewById(R.id.children_list);
		this.contactsList = (ViewGroup) getActivity().findViewById(R.id.contacts_list);
		this.userName = (TextView) getActivity().findViewById(R.id.text_user_name);
		this.userImage = (ImageView) getActivity().findViewById(R.id.image_user);
		this.editProfileButton = getActivity().findViewById(R.id.edit_profile_btn);
		this.requestPinButton = getActivity().findViewById(R.id.request_pin_btn);
		this.addContactButton = getActivity().findViewById(R.id.add_contact_btn);
		
		getActivity().findViewById(R.id.reset_txt_container).setOnClickListener(this);
		getActivity().findViewById(R.id.about_container).setOnClickListener(this);
		getActivity().findViewById(R.id.reminders_container).setOnClickListener(this);
		swipeRefresh = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_container);
		// Pull-to-refresh asks the service for new details; the spinner is stopped in
		// onReceiveResult.
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refreshDetails();
			}
		});

		refreshViews();
		userImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no full-size URL, a tap does nothing.
				if (user.fullImageUrl() != null) {
					DaycareApplication.getInstance().setSelectedItems(new String[] { user.fullImageUrl() });
					Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	private void refreshDetails() {
		// new Handler() binds to the calling thread's Looper, so results are delivered on the UI
		// thread.
		resultReceiver = new ServiceResultReceiver(new Handler());
		resultReceiver.setListener(this);
			
		Intent intent = new Intent(getActivity(), RegistrationDetailsService.class);
		intent.putExtra("EXTRA_RECEIVER", resultReceiver);
		intent.putExtra("EXTRA_FORCE_UPDATE", false);
		getActivity().startService(intent);
	}

	public void onClick(View v) {
		
		switch (v.getId()) {
			// Asks for confirmation first. Confirming shows a non-cancelable progress dialog and
			// starts ResetDeviceService, whose result code 15 wipes local data.
			case R.id.reset_txt_container: {
				DaycareUtilities.showDialog(getActivity(), "", getString(R.string.str_reset_question),
						getString(R.string.button_reset), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								progressDialog = ProgressDialog.show(getActivity(), getResources()
										.getString(R.string.str_please_wait), getResources().getString(R.string.str_reset_device),
										true);
								progressDialog.setCancelable(false);
								resultReceiver = new ServiceResultReceiver(new Handler());
								resultReceiver.setListener(SettingsFragment.this);
								Intent service = new Intent(getActivity(), ResetDeviceService.class);
								service.putExtra("EXTRA_RECEIVER", resultReceiver);
								getActivity().startService(service);
							}
						}, getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Dismisses only while the activity is still alive.
								if (getActivity() != null && !getActivity().isFinishing()) {
									dialog.dismiss();
								}
							}
						});
				break;
			}

			case R.id.about_container: {
				startActivity(new Intent(getActivity(), AboutActivity.class));
				break;
			}

			case R.id.reminders_container: {
				startActivity(new Intent(getActivity(), RemindersActivity.class));
				break;
			}

			default:
				break;
		}
	}

	private void refreshViews() {
		List<ChildEntity> children;
		List<ContactEntity> otherContacts;

		// A failure in any of the three reads replaces all three with empty values. Example:
		// children may load fine, but if getUser then throws, the children list is discarded as
		// well and the screen shows no rows.
		try {
			children = DAOManager.getChildren();
			user = DAOManager.getUser();
			otherContacts = DAOManager.getOtherContacts();
		} catch (SQLException e) {
			children = new ArrayList<ChildEntity>();
			user = new ContactEntity();
			otherContacts = new ArrayList<ContactEntity>();
		}

		populateChildren(childrenList, children);
		populateContacts(contactsList, otherContacts);
		String fullName = String.format("%s %s", user.firstName, user.lastName);
		userName.setText(fullName);
		DaycareUtilities.loadContactImage(getActivity(), user, userImage);

		// Edit and PIN buttons follow flags on the user record, while the add-contact button
		// follows a preference.
		if (user.canEditProfile) {
			editProfileButton.setVisibility(View.VISIBLE);
		} else {
			editProfileButton.setVisibility(View.GONE);
		}

		if (user.canRequestPin) {
			requestPinButton.setVisibility(View.VISIBLE);			
		} else {
			requestPinButton.setVisibility(View.GONE);
		}
		
		if (PreferencesManager.getInstance().canAddContacts()) {
			addContactButton.setVisibility(View.VISIBLE);
		} else {
			addContactButton.setVisibility(View.GONE);
		}

		// The id is captured for the listeners below; every refresh installs new listeners with
		// the current id.
		final int contactId = user.contactId;
		requestPinButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// true marks the main user; it returns in the result as EXTRA_IS_MAIN_USER and
				// picks the message text.
				requestPin(contactId, true);
			}
		});
		
		editProfileButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openProfile(contactId);
			}
		});
		
		addContactButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens ProfileActivity with contact id 0.
				openOwnProfile();
			}
		});
	}
	
	private void populateChildren(ViewGroup container, List<ChildEntity> children) {
		// Clears old rows so repeated refreshes do not add duplicates.
		container.removeAllViews();
		for (final ChildEntity child : children) {
			// Inflated with no parent and then added, so each row is a new view.
			View child_view = LayoutInflater.from(DaycareApplication.getInstance()).inflate(R.layout.list_item_child,
					null);
			container.addView(child_view);
			
			ImageView childImage = (ImageView) child_view.findViewById(R.id.image_child);
			TextView childName = (TextView) child_view.findViewById(R.id.text_child_name);
			
			View editKidImageBtn = child_view.findViewById(R.id.edit_kid_image_btn);
			
			childName.setText(child.childName);			
			DaycareUtilities.loadChildImage(getActivity(), child, childImage);
			
			editKidImageBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Stores this child's id before the image picker opens.
					openImagePicker(child.childId);
				}
			});
			
			childImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (child.fullImageUrl() != null) {
						DaycareApplication.getInstance().setSelectedItems(new String[] { child.fullImageUrl() });
						Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
						startActivity(intent);
					}
				}
			});
		}
	}

	private void populateContacts(ViewGroup container, List<ContactEntity> contacts) {
		container.removeAllViews();
		for (final ContactEntity contact : contacts) {
			View contact_view = LayoutInflater.from(DaycareApplication.getInstance()).inflate(R.layout.list_item_contact,
					null);
			container.addView(contact_view);

			ImageView childImage = (ImageView) contact_view.findViewById(R.id.image_contact);
			TextView childName = (TextView) contact_view.findViewById(R.id.text_contact_name);
			
			View editProfileBtn = contact_view.findViewById(R.id.edit_profile_btn);
			View requestPinBtn = contact_view.findViewById(R.id.request_pin_btn);

			// Only hides; rows are freshly inflated on each refresh, so nothing has to be shown
			// again.
			if (!contact.canEditProfile) {
				editProfileBtn.setVisibility(View.GONE);
			}

			if (!contact.canRequestPin) {
				requestPinBtn.setVisibility(View.GONE);			
			}
			
			childName.setText(String.format("%s %s", contact.firstName, contact.lastName));
			DaycareUtilities.loadContactImage(getActivity(), contact, childImage);
			
			final int contactId = contact.contactId;
			requestPinBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// false selects the message text used for other contacts.
					requestPin(contactId, false);
				}
			});
			
			editProfileBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openProfile(contactId);
				}
			});

			childImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (contact.fullImageUrl() != null) {
						DaycareApplication.getInstance().setSelectedItems(new String[] { contact.fullImageUrl() });
						Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
						startActivity(intent);
					}
				}
			});
		}
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		// Results that arrive after the activity is gone are dropped.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		// Every result stops the swipe spinner and any progress dialog, whichever request started
		// them.
		swipeRefresh.setRefreshing(false);
		if (progressDialog != null && getActivity() != null && !getActivity().isFinishing()) {
			progressDialog.dismiss();
		}

		// 0 shows a generic problem message, 7 reloads from the database, 10 brings a PIN, 12
		// starts a details refresh and 15 wipes local data.
		if (resultCode == 0) {
			MessageHelper.getInstance().showProblemsMessage(getActivity());
		} else if (resultCode == 7) {
			refreshViews();
		} else if (resultCode == 10) {
			// The PIN is formatted into the chosen string resource with the default locale.
			final int pin = resultData.getInt("EXTRA_CONTACT_PIN");
			boolean isMainUser = resultData.getBoolean("EXTRA_IS_MAIN_USER", false);
			
			String message = String.format(Locale.getDefault(), getString(isMainUser ? R.string.str_request_your_pin : R.string.str_request_other_pin), pin);
			DaycareUtilities.showDialog(getActivity(), "", message, getString(R.string.button_share), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, 
							String.format(Locale.getDefault(), getString(R.string.str_share_pin), pin));					
					shareIntent.setType("text/plain");
					// Sends the PIN text as a plain-text ACTION_SEND to any app that accepts it.
					startActivity(shareIntent);
				}
			}, getString(R.string.button_OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (getActivity() != null && !getActivity().isFinishing()) {
						dialog.dismiss();
					}
				}
			});
		} else if (resultCode == 12) {
			// Another service round trip follows; its own result lands back in this method.
			refreshDetails();
		} else if (resultCode == 15) {
			// Clears preferences, stored data and cached files and reloads beacons before the
			// screen closes and registration opens.
			PreferencesManager.getInstance().clearAll();
			DaycareApplication.getDataManager().clearData();
			FileCache.clearFiles(); // clear cached files
			DaycareApplication.getInstance().reloadBeacons();
			getActivity().finish();			
			Intent intent = new Intent(getActivity(), RegistrationActivity.class);
			getActivity().startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The host activity must implement ActivityNavigator or this cast throws; 10 selects the
		// settings item in its navigation.
		this.navigationHost = (ActivityNavigator) getActivity();
		navigationHost.selectNavigationItem(10);
		getActivity().setTitle(R.string.menu_settings);
	}

	private void requestPin(int contactId, boolean isMainUser) {
		// Not cancelable, so the user waits until onReceiveResult dismisses it.
		progressDialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.str_please_wait), getResources()
				.getString(R.string.str_request_pin), true);
		progressDialog.setCancelable(false);
		resultReceiver = new ServiceResultReceiver(new Handler());
		resultReceiver.setListener(this);

		Intent intent = new Intent(getActivity(), RequestPINService.class);
		intent.putExtra("EXTRA_CONTACT_ID", contactId);
		intent.putExtra("EXTRA_IS_MAIN_USER", isMainUser);
		intent.putExtra("EXTRA_RECEIVER", resultReceiver);
		getActivity().startService(intent);
	}
	
	private void openProfile(int contactId) {
		Intent intent = new Intent(getActivity(), ProfileActivity.class);
		intent.putExtra("EXTRA_CONTACT_ID", contactId);
		// Request code 1 is shared with openOwnProfile; an OK result triggers refreshDetails.
		startActivityForResult(intent, 1);
	}
	
	private void openImagePicker(int childId) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Request code 2; the result comes back later, so storing childId after this call still
        // happens in time.
        startActivityForResult(intent, 2);
        this.childId = childId;
	}
	
	private void openOwnProfile() {
		Intent intent = new Intent(getActivity(), ProfileActivity.class);
		intent.putExtra("EXTRA_CONTACT_ID", 0);
		startActivityForResult(intent, 1);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Canceled or failed results are ignored.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				refreshDetails();
			} else if (requestCode == 2) {
				// An OK result from the picker is expected to carry the image URI.
				Uri selectedImage = data.getData();
				imagePath = DaycareUtilities.getFilePath(getActivity(), selectedImage);
				// If the URI cannot be resolved to a path, the upload is skipped with no message.
				if (imagePath != null) {
					progressDialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.str_please_wait), getResources()
							.getString(R.string.str_edit_profile), true);
					progressDialog.setCancelable(false);
					resultReceiver = new ServiceResultReceiver(new Handler());
					resultReceiver.setListener(this);
						
					Intent intent = new Intent(getActivity(), UploadImageService.class);
					intent.putExtra("EXTRA_RECEIVER", resultReceiver);
					// Contact id 0 together with the stored child id directs the upload to that
					// child.
					intent.putExtra("EXTRA_CONTACT_ID", 0);
					intent.putExtra("EXTRA_CHILD_ID", childId);
					intent.putExtra("EXTRA_IMAGE_PATH", imagePath);
					getActivity().startService(intent);
				}
			}
		}
	}
}
