/*
 * Composes a new parent message or shows a stored one, depending on the intent's message id extra,
 * where 0 means compose. In compose mode the message items fill a spinner whose last entry is a
 * hidden hint, updateDetails shows the chosen item's comment field and validity window, and
 * tapping a child image toggles it in selectedChildIds. The send action checks the item, its
 * validity window and the child selection, then starts AddParentMessageService with a result
 * receiver while a progress dialog is shown. In view mode the text views are filled from the
 * stored message and only its children are drawn. Whether parentMessage is null decides the click
 * listeners and which menu is inflated.
 */
package com.zenvatra.daycarechannelbase.messages;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvatra.daycarechannelbase.data.ChildEntity;
import com.zenvatra.daycarechannelbase.data.DAOManager;
import com.zenvatra.daycarechannelbase.data.ParentMessageChildEntity;
import com.zenvatra.daycarechannelbase.data.ParentMessageEntity;
import com.zenvatra.daycarechannelbase.data.ParentMessageItemEntity;
import com.zenvatra.daycarechannelbase.MessageHelper;
import com.zenvatra.daycarechannelbase.DaycareUtilities;
import com.zenvatra.daycarechannelbase.service.AddParentMessageService;
import com.zenvatra.daycarechannelbase.service.ServiceResultReceiver;
import com.zenvatra.dcjuniors.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AddMessageActivity extends AppCompatActivity implements View.OnClickListener, ServiceResultReceiver.ResultListener {
	/**
	 * Holds one image per shown child, each tagged with its child id.
	 */
	private LinearLayout childrenPanel;

	/**
	 * Null in compose mode and the loaded message in view mode; onCreateOptionsMenu and the child
	 * image setup branch on this.
	 */
	private ParentMessageEntity parentMessage;
	private List<ChildEntity> children;
	/**
	 * In compose mode the children picked for the new message; in view mode the children of the
	 * stored message. The send action copies it into an int array.
	 */
	private List<Integer> selectedChildIds;
	/**
	 * Loaded only in compose mode; index i matches spinner position i, and position size() is the
	 * hint entry.
	 */
	private List<ParentMessageItemEntity> parentMessageItems;

	private View addLayout;
	private View addDetailsLayout;
	private Spinner messageItemSpinner;
	private EditText commentsInput;
	private TextView invalidDateView;
	private TextView validBeforeLabel;
	private TextView validBeforeText;
	private TextView validAfterLabel;
	private TextView validAfterText;
	private View validSeparator;
	private View validTimeIcon;

	private View viewLayout;
	private TextView sentDateView;
	private TextView readDateView;
	private TextView itemView;
	private TextView commentsView;

	/**
	 * Created on the first send and reused while still showing; onReceiveResult dismisses it.
	 */
	private ProgressDialog progressDialog = null;
	private ServiceResultReceiver serviceReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_parent_message);
		setContentView(R.layout.activity_add_message);

		childrenPanel = (LinearLayout) findViewById(R.id.children_panel);

		addLayout = findViewById(R.id.add_layout);
		messageItemSpinner = (Spinner) findViewById(R.id.message_item_spinner);
		addDetailsLayout = findViewById(R.id.add_details_layout);
		invalidDateView = (TextView) findViewById(R.id.message_invalid_date);
		validBeforeLabel = (TextView) findViewById(R.id.message_valid_before_label);
		validBeforeText = (TextView) findViewById(R.id.message_valid_before_txt);
		validAfterLabel = (TextView) findViewById(R.id.message_valid_after_label);
		validAfterText = (TextView) findViewById(R.id.message_valid_after_txt);
		validSeparator = findViewById(R.id.message_valid_separator);
		validTimeIcon = findViewById(R.id.message_valid_time_icon);
		commentsInput = (EditText) findViewById(R.id.message_comments);

		viewLayout = findViewById(R.id.view_layout);
		itemView = (TextView) findViewById(R.id.message_item_view);
		commentsView = (TextView) findViewById(R.id.message_comments_view);
		sentDateView = (TextView) findViewById(R.id.message_sent_date_view);
		readDateView = (TextView) findViewById(R.id.message_read_date_view);

		// A missing extra yields 0 and so selects compose mode.
		int messageId = getIntent().getIntExtra("EXTRA_PARENT_MESSAGE_ID", 0);

		selectedChildIds = new ArrayList<>();

		// If no message is selected we are in add mode
		if (messageId == 0) {
			parentMessage = null;
			addLayout.setVisibility(View.VISIBLE);
			viewLayout.setVisibility(View.GONE);

			try {
				parentMessageItems = DAOManager.getParentMessageItems();
			} catch (SQLException e) {
				// A query failure is treated as no items, which closes the screen below.
				parentMessageItems = new ArrayList<>();
			}

			if (parentMessageItems.size() == 0) {
				finish();
			} else {
				// The adapter reports one entry fewer than it holds, so the hint added last never
				// appears in the dropdown yet can still be the selected position. With 3 items
				// there are 4 entries, getCount returns 3 and the hint sits at position 3.
				ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item) {

					public View getView(int position, View convertView, ViewGroup parent) {
						View view = super.getView(position, convertView, parent);
						// Only true when the hidden hint is selected; its text is moved into the
						// hint so it renders in hint style.
						if(position == getCount()) {
							TextView textView = (TextView) view.findViewById(android.R.id.text1);
							textView.setText("");
							textView.setHint(getItem(position));
						}

						return view;
					}

					@Override
					public int getCount() {
						return super.getCount()-1; // you dont display last item. It is used as hint.
					}
				};
				spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				for (ParentMessageItemEntity parentMessageItem : parentMessageItems) {
					spinnerAdapter.add(parentMessageItem.text);
				}
				// Added after all items, so it lands at index parentMessageItems.size().
				spinnerAdapter.add(getString(R.string.str_message_choose_item)); // Hint entry

				messageItemSpinner.setAdapter(spinnerAdapter);
				// getCount() already excludes the hint, so it equals the hint's index.
				messageItemSpinner.setSelection(spinnerAdapter.getCount()); // Show hint
				messageItemSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						updateDetails();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

				// Sets the initial state: with the hint selected the details panel starts hidden.
				updateDetails();
			}


		} else {		// We're in view mode
			addLayout.setVisibility(View.GONE);
			viewLayout.setVisibility(View.VISIBLE);

			try {
				parentMessage = DAOManager.getParentMessageById(messageId);
			} catch (SQLException e) {
				parentMessage = null;
			}

			if (parentMessage == null) {
				finish();
			} else {
				// Collects the message's child ids so the loop below shows only those children.
				for (ParentMessageChildEntity parentMessageChild : parentMessage.children) {
					selectedChildIds.add(parentMessageChild.child.childId);
				}

				itemView.setText(parentMessage.parentMessageItem.text);

				// The main user's own messages show only the time; other contacts' messages add
				// the author's first and last names.
				if (parentMessage.contact.isMainUser) {
					sentDateView.setText(String.format(Locale.getDefault(), getString(R.string.str_sent_at), DaycareUtilities.formatTimestamp(parentMessage.messageDate)));
				} else {
					String author = String.format("%s %s", parentMessage.contact.firstName, parentMessage.contact.lastName);
					sentDateView.setText(String.format(Locale.getDefault(), getString(R.string.str_sent_at_by), DaycareUtilities.formatTimestamp(parentMessage.messageDate), author));
				}

				// The read time appears only when the read flag and a read date are both set.
				if (parentMessage.isRead && parentMessage.readDate != null) {
					readDateView.setVisibility(View.VISIBLE);
					readDateView.setText(String.format(Locale.getDefault(), getString(R.string.str_read_at), DaycareUtilities.formatTimestamp(parentMessage.readDate)));
				} else {
					readDateView.setVisibility(View.GONE);
				}

				if (TextUtils.isEmpty(parentMessage.comments)) {
					commentsView.setVisibility(View.GONE);
				} else {
					commentsView.setText(parentMessage.comments);
					commentsView.setVisibility(View.VISIBLE);
				}
			}
		}

		try {
			children = DAOManager.getChildren();

			for (ChildEntity child : children) {
				// Compose mode shows every child; view mode shows only children of the message.
				if (messageId == 0 || selectedChildIds.contains(child.childId)) {
					ImageView childImage = new ImageView(this);
					// 45dp converted to pixels for the screen density; at density 2.0 this is
					// 90px.
					int dimension = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dimension, dimension);
					layoutParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
					childImage.setLayoutParams(layoutParams);

					// Only compose mode makes the images tappable.
					if (parentMessage == null) {
						childImage.setOnClickListener(this);
						// With exactly one child it is preselected, so the empty-selection check
						// on send does not stop the user.
						if (children.size() == 1) {
							// If only one child, select this automatically
							selectedChildIds.add(child.childId);
						}
					}
					// The tag stores the id as an Integer; toggleChildSelection reads it back.
					childImage.setTag(child.childId);

					DaycareUtilities.loadChildImage(this, child, childImage);

					// Selected children are opaque and others half transparent; in view mode every
					// shown child is in the list, so all are opaque.
					if (selectedChildIds.contains(child.childId)) {
						setViewAlpha(childImage, 1.0f);
					} else {
						setViewAlpha(childImage, 0.5f);
					}

					childrenPanel.addView(childImage);
				}
			}
		} catch (SQLException e) {
			// Images added before a failing query stay in the panel.
			children = new ArrayList<>();
		}
	}

	/**
	 * Hides the details panel while the hint (position at or past the item count) is selected.
	 * Otherwise it shows the comments input only for items that allow comments and shows each
	 * non-null bound of the validity window. The separator starts visible and is hidden if either
	 * bound is null, so it appears only with both bounds. The clock icon starts hidden and appears
	 * if either bound exists. The warning appears when isWithinValidity fails.
	 */
	private void updateDetails() {
		if (messageItemSpinner.getSelectedItemPosition() >= parentMessageItems.size()) {
			addDetailsLayout.setVisibility(View.GONE);
		} else {
			addDetailsLayout.setVisibility(View.VISIBLE);

			ParentMessageItemEntity parentMessageItem = parentMessageItems.get(messageItemSpinner.getSelectedItemPosition());

			if (parentMessageItem.allowComments) {
				commentsInput.setVisibility(View.VISIBLE);
			} else {
				commentsInput.setVisibility(View.GONE);
			}

			validSeparator.setVisibility(View.VISIBLE);
			validTimeIcon.setVisibility(View.GONE);
			if (parentMessageItem.validAfter == null) {
				validAfterLabel.setVisibility(View.GONE);
				validAfterText.setVisibility(View.GONE);
				validSeparator.setVisibility(View.GONE);
			} else {
				validAfterLabel.setVisibility(View.VISIBLE);
				validAfterText.setVisibility(View.VISIBLE);
				validTimeIcon.setVisibility(View.VISIBLE);
				validAfterText.setText(DaycareUtilities.formatTimeInZone(parentMessageItem.validAfter, parentMessageItem.timezone));
			}

			if (parentMessageItem.validBefore == null) {
				validBeforeLabel.setVisibility(View.GONE);
				validBeforeText.setVisibility(View.GONE);
				validSeparator.setVisibility(View.GONE);
			} else {
				validBeforeLabel.setVisibility(View.VISIBLE);
				validBeforeText.setVisibility(View.VISIBLE);
				validTimeIcon.setVisibility(View.VISIBLE);
				validBeforeText.setText(DaycareUtilities.formatTimeInZone(parentMessageItem.validBefore, parentMessageItem.timezone));
			}

			if (isWithinValidity(parentMessageItem)) {
				invalidDateView.setVisibility(View.GONE);
			} else {
				invalidDateView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Valid unless DaycareUtilities.isBeforeOffsetTime says now is before validAfter, or says now
	 * is not before validBefore, both judged in the item's timezone. A null bound leaves that side
	 * open, so an item with neither bound is always valid.
	 */
	private boolean isWithinValidity(ParentMessageItemEntity parentMessageItem) {
		boolean isValid = true;
		Date currentDate = new Date();
		if (parentMessageItem.validAfter != null) {
			if (DaycareUtilities.isBeforeOffsetTime(currentDate, parentMessageItem.validAfter, parentMessageItem.timezone)) {
				isValid = false;
			}
		}

		if (parentMessageItem.validBefore != null) {
			if (!DaycareUtilities.isBeforeOffsetTime(currentDate, parentMessageItem.validBefore, parentMessageItem.timezone)) {
				isValid = false;
			}
		}

		return isValid;
	}

	private void toggleChildSelection(View view) {
		// The Object tag is unboxed from the Integer set in onCreate.
		int childId = (int) view.getTag();

		if (selectedChildIds.contains(childId)) {
			// Integer.valueOf makes this call remove(Object); passing the int would call
			// remove(int) and delete by position instead.
			selectedChildIds.remove(Integer.valueOf(childId));
			setViewAlpha(view, 0.5f);
		} else {
			setViewAlpha(view, 1.0f);
			selectedChildIds.add(childId);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setViewAlpha(View view, float alpha) {
		// View.setAlpha needs Honeycomb; on older releases a zero-length AlphaAnimation with
		// fillAfter keeps the alpha applied.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			final AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
			animation.setDuration(0);
			animation.setFillAfter(true);
			view.startAnimation(animation);
		} else {
			view.setAlpha(alpha);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		// Compose mode gets send and cancel, view mode gets done.
		if (parentMessage == null) {
			menuInflater.inflate(R.menu.send_cancel_menu, menu);
		} else {
			menuInflater.inflate(R.menu.done_menu, menu);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_cancel || id == R.id.action_done) {
			finish();
		} else if (id == R.id.action_send) {
			// The hint's position equals the item count, meaning no item has been chosen.
			if (parentMessageItems.size() == messageItemSpinner.getSelectedItemPosition()) {
				DaycareUtilities.createMessageDialogFromResources(this, R.string.str_error, R.string.str_message_select_message);
			} else {
				ParentMessageItemEntity parentMessageItem = parentMessageItems.get(messageItemSpinner.getSelectedItemPosition());
				if (!isWithinValidity(parentMessageItem)) {
					DaycareUtilities.createMessageDialogFromResources(this, R.string.str_error, R.string.str_message_invalid_date);
				} else {
					if (selectedChildIds.size() == 0) {
						DaycareUtilities.createMessageDialogFromResources(this, R.string.str_error, R.string.str_message_select_kid);
					} else {
						// Comments stay null for items that do not allow them, even if the user
						// typed text earlier.
						String comments = null;
						if (parentMessageItem.allowComments) {
							comments = commentsInput.getText().toString();
						}

						// Show dialog
						if (progressDialog == null || !progressDialog.isShowing()) {
							progressDialog = ProgressDialog.show(this, getString(R.string.str_please_wait), getString(R.string.str_sending_message), true);
							progressDialog.setCancelable(false);
						}

						// The handler is created on the calling thread, here the UI thread, so
						// results come back on it.
						serviceReceiver = new ServiceResultReceiver(new Handler());
						serviceReceiver.setListener(this);
						Intent intent = new Intent(this, AddParentMessageService.class);
						intent.putExtra("EXTRA_RECEIVER", serviceReceiver);

						// Unboxes the selected ids into the int array the intent extra carries.
						int[] childIds = new int[selectedChildIds.size()];
						for (int index = 0; index < selectedChildIds.size(); index++) {
							childIds[index] = selectedChildIds.get(index);
						}

						int parentMessageItemId = parentMessageItem.parentMessageItemId;
						intent.putExtra("EXTRA_CHILD_IDS", childIds);
						intent.putExtra("EXTRA_PARENT_MESSAGE_ITEM_ID", parentMessageItemId);
						intent.putExtra("EXTRA_COMMENTS", comments);

						startService(intent);
					}
				}
			}
		} else {
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public void onClick(View view) {
		toggleChildSelection(view);
	}

	@Override
	public void onReceiveResult(int errorCode, Bundle data) {
		// 0: the user has problems, 13: message sent
		if (errorCode == 0) {
			MessageHelper.getInstance().showProblemsMessage(this);
		} else if (errorCode == 13) {
			if(progressDialog != null)
				progressDialog.dismiss();
			finish();
		}

		// After finish() on code 13, isFinishing() is true, so the dialog is not dismissed a
		// second time.
		if(progressDialog != null && ! isFinishing()) {
			progressDialog.dismiss();
		}
	}
}
