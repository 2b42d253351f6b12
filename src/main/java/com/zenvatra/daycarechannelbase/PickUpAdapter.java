/*
 * Binds pick-up and drop-off records to feed_item rows. For each row it looks up the child and
 * contact by id through DAOManager, builds a sentence from the child's name, the action and the
 * contact's name, and loads the record's image into the row with Picasso. Tapping a row hands that
 * image URL to the application object and opens ImageDetailActivity. Data set observers are not
 * kept, so the list shows new data only when a new adapter is set.
 */
package com.zenvatra.daycarechannelbase;

import android.app.Activity;
import com.squareup.picasso.Picasso;
import android.content.Intent;
import android.database.DataSetObserver;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zenvatra.android.displayingbitmaps.ui.ImageDetailActivity;
import com.zenvatra.daycarechannelbase.data.ChildEntity;
import com.zenvatra.daycarechannelbase.data.ContactEntity;
import com.zenvatra.daycarechannelbase.data.DAOManager;
import com.zenvatra.daycarechannelbase.data.PickUpEntity;
import com.zenvatra.dcjuniors.R;

import java.util.List;
import java.util.Locale;

public class PickUpAdapter implements ListAdapter {

    private List<PickUpEntity> pickUps;
    private Activity activity;
    private DisplayMetrics displayMetrics;

    public PickUpAdapter(List<PickUpEntity> pickUps, Activity activity) {
        this.pickUps = pickUps;
        this.activity = activity;

        displayMetrics = activity.getResources().getDisplayMetrics();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public int getCount() {
        return pickUps.size();
    }

    @Override
    public Object getItem(int position) {
        return getPickUp(position);
    }

    public PickUpEntity getPickUp(int position) {
        return pickUps.get(position);
    }

    /**
     * Returns the record's own id, which hasStableIds reports as stable.
     */
    @Override
    public long getItemId(int position) {
        return getPickUp(position).id;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        final PickUpEntity pickUp = getPickUp(position);

        // A recycled row comes back with the previous record's content, so every part set below is
        // set or cleared on each bind.
        if(view == null) {
            // Inflated with no parent, so the ListView supplies the layout parameters when it adds
            // the row.
            view = LayoutInflater.from(DaycareApplication.getInstance()).inflate(R.layout.feed_item, null);
        }

        TextView topLabel = (TextView) view.findViewById(R.id.top_label);
        ImageView childImage = (ImageView) view.findViewById(R.id.child_image);
        ImageView childImage2 = (ImageView) view.findViewById(R.id.child_image_2);
        ImageView childImage3 = (ImageView) view.findViewById(R.id.child_image_3);
        ImageView imageFeed = (ImageView) view.findViewById(R.id.image_feed);
        TextView descriptionLabel = (TextView) view.findViewById(R.id.description_label);
        TextView bottomLabel = (TextView) view.findViewById(R.id.bottom_label);

        TextView dateLabel = (TextView) view.findViewById(R.id.date_label);

        View shareView = view.findViewById(R.id.share_view);

        // These parts of the row are not used for pick-ups and are hidden on every bind.
        childImage2.setVisibility(View.GONE);
        childImage3.setVisibility(View.GONE);
        bottomLabel.setVisibility(View.INVISIBLE);
        shareView.setVisibility(View.INVISIBLE);
        String actionTitle = "";

        // Only "Picking" and "Dropping" are matched; any other action leaves actionTitle empty and
        // sets no top label text.
        if(pickUp.action.equals("Picking")) {
            topLabel.setText(R.string.title_pick_up);

            actionTitle = activity.getResources().getString(R.string.description_picked_up);
        }
        else if(pickUp.action.equals("Dropping")) {
            topLabel.setText(R.string.title_drop_off);

            actionTitle = activity.getResources().getString(R.string.description_dropped_off);
        }
        // Cleared first so that a recycled row shows no date when this record has none.
        dateLabel.setText(null);
        if(pickUp.date != null)
            dateLabel.setText(DaycareUtilities.formatDateAndTime(pickUp.date));

        // Computed outside the try, so the click listener can still open the image when the
        // lookups below fail.
        final String imageUrl = DaycareUtilities.getImageUrl(pickUp.link);

        // A missing child or contact, or any other failure, is only printed. The parts filled below
        // are cleared first, so the row keeps nothing of the item bound before.
        descriptionLabel.setText(null);
        childImage.setImageDrawable(null);
        // Cancels any Picasso load still pending for this reused view, so a previous record's
        // image cannot land after this bind.
        Picasso.with(activity).cancelRequest(imageFeed);
        imageFeed.setImageDrawable(null);
        try {
            ChildEntity child = DAOManager.getChild(pickUp.child.childId);
            ContactEntity contact = DAOManager.getContact(pickUp.contact.contactId);

            DaycareUtilities.loadChildImage(activity, child, childImage);
            // The resource takes three strings in order: the child's name, the localized action
            // text, and the contact's first and last name joined by a space.
            descriptionLabel.setText(String.format(
                            Locale.getDefault(),
                            activity.getResources().getString(R.string.description_tracking),
                            child.childName,
                            actionTitle,
                            contact.firstName + " " + contact.lastName
                    )
            );

            // Placeholder picked from the contact's gender and shown while the image loads.
            int placeholder = DaycareUtilities.contactPlaceholderResource(pickUp.contact.gender);

            Picasso.with(activity)
                    .load(ImageUrls.withWidth(imageUrl, 400))
                    .placeholder(placeholder)
                    .into(imageFeed);

        } catch (Exception e) {
            e.printStackTrace();
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is handed over as a one-element array through the application object
                // before the activity starts.
                DaycareApplication.getInstance().setSelectedItems(new String[]{ imageUrl });

                Intent intent = new Intent(activity, ImageDetailActivity.class);
                activity.startActivity(intent);
            }
        });

        return view;
    }

    /**
     * A single row layout serves every record, so any recycled view is a feed_item row.
     */
    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return pickUps.size() == 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int i) {
        return true;
    }
}
