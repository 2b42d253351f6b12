/*
 * Shows a list of strings in a ListView, one row per item, using the nutrition_row layout with the
 * string in its title view. A null list is accepted and reported as zero items and empty.
 * Observers are never stored, so the screen changes only when a new adapter is set.
 */
package com.zenvatra.daycarechannelbase;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zenvatra.dcjuniors.R;

import java.util.List;

public class StringListAdapter implements ListAdapter {
    private List<String> items;
    private Activity activity;

    public StringListAdapter(List<String> items, Activity activity) {
        this.items = items;
        this.activity = activity;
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
        // A null list counts as zero rows, so the ListView asks for no views.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    public String getItemAt(int i) {
        // A null list returns null, while an index outside a non-null list throws from List.get.
        return items != null ? items.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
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
        String item = getItemAt(i);
        // A recycled row is reused as it is; only a new row is inflated, with the application
        // context and no parent.
        if (view == null) {
            LayoutInflater vi = LayoutInflater.from(DaycareApplication.getInstance());
            view = vi.inflate(R.layout.nutrition_row, null);
        }
        TextView title = (TextView) view.findViewById(R.id.title);
        if (items != null) {
            title.setText(item);
        }
        return view;
    }

    @Override
    public boolean isEmpty() {
        return items == null || items.size() == 0;
    }
}
