/*
 * Binds text messages to ListView rows. Each row shows a title and a formatted date, styled as
 * read or unread from the message's child-device entries. getView collects the child message ids
 * into an array and sets a click handler. That handler casts the fragment to MessageActionListener
 * and calls sendReply with the message text and those ids. Observers are not kept, so the list
 * changes only when a new adapter is set.
 */
package com.zenvatra.daycarechannelbase;

import android.annotation.TargetApi;
import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zenvatra.daycarechannelbase.data.ChildDeviceMessageEntity;
import com.zenvatra.daycarechannelbase.data.TextMessageEntity;
import com.zenvatra.dcjuniors.R;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class TextMessageAdapter implements ListAdapter {
    private List<TextMessageEntity> messages;
    private Activity activity;
    /**
     * The fragment must implement MessageActionListener. The cast happens only on a row click,
     * where a wrong type throws ClassCastException.
     */
    private Fragment fragment;
    private MessageActionListener listener;

    public TextMessageAdapter(List<TextMessageEntity> messages, Activity activity, Fragment fragment) {
        this.messages = messages;
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int i) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
    }

    @Override
    public int getCount() {
        // The list must not be null; unlike StringListAdapter there is no null check here.
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return getMessage(i);
    }

    public TextMessageEntity getMessage(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids come from the entity id, not the position.
        return getMessage(i).id;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final TextMessageEntity message = getMessage(i);


        // A recycled row is restyled and rebound below; only a missing row is inflated.
        if (view == null) {
            LayoutInflater vi = LayoutInflater.from(DaycareApplication.getInstance());
            view = vi.inflate(R.layout.text_message_item, null);
        }
        final ImageView arrowImageView = (ImageView) view.findViewById(R.id.text_message_arrow);
        final View message_content = view.findViewById(R.id.text_message_container);
        TextView dateTextView = (TextView) view.findViewById(R.id.text_message_date);
        TextView titleTextView = (TextView) view.findViewById(R.id.text_message_title);

        List<ChildDeviceMessageEntity> childrenMessages = new ArrayList<>();
        // childrenMessage must not be null, because addAll throws on a null collection.
        childrenMessages.addAll(message.childrenMessage);
        final int[] ids = new int[childrenMessages.size()];
        int x = 0;
        // The style is set once per child, so the last child decides the look. Children [unread,
        // read] end normal with the grey arrow, and [read, unread] end bold with the orange arrow.
        // With no children, no style is set here and ids stays empty.
        for (final ChildDeviceMessageEntity m : childrenMessages) {
            if (!m.isRead) {
                titleTextView.setTypeface(null, Typeface.BOLD);
                dateTextView.setTypeface(null, Typeface.BOLD);
                titleTextView.setTextColor(activity.getResources().getColor(R.color.message_title_unread));

                // setBackground exists from API 16, and older versions fall back to
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= 16) {
                    view.setBackground(activity.getResources().getDrawable(R.drawable.bg_text_message_item_notread));
                } else {
                    view.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable
                            .bg_text_message_item_notread));
                }

                arrowImageView.setImageResource(R.drawable.arrow_orange);
            } else {
                titleTextView.setTextColor(activity.getResources().getColor(R.color.message_title_read));
                titleTextView.setTypeface(null, Typeface.NORMAL);
                dateTextView.setTypeface(null, Typeface.NORMAL);

                if (Build.VERSION.SDK_INT >= 16) {
                    view.setBackground(activity.getResources().getDrawable(R.drawable.bg_text_message_item_normal));
                } else {
                    view.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_text_message_item_normal));
                }

                arrowImageView.setImageResource(R.drawable.arrow_grey);
            }
            // ids keeps the same order as childrenMessage, with x as the next free slot.
            ids[x] = m.childDeviceTextMessageId;
            x++;
        }
        message_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener = (MessageActionListener) fragment;
                // The message text goes in sendReply's title parameter, and ids is the array built
                // for this row.
                listener.sendReply(message.text, ids);
            }
        });


        // The row shows messageDate formatted by DaycareUtilities.formatTimestamp.
        dateTextView.setText(DaycareUtilities.formatTimestamp(message.messageDate));

        titleTextView.setText(message.title);

        return view;
    }

    @Override
    public boolean isEmpty() {
        // Like getCount, this needs a non-null list.
        return messages.size() == 0;
    }
}
