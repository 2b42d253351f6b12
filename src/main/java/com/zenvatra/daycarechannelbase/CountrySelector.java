/*
 * Dialog fragment that lists the country names from a resource array and reports the tapped
 * entry's name and code to a listener. newInstance stores the title in the fragment arguments,
 * which Android restores when it re-creates the fragment. The listener is only a plain field, so
 * it is null after re-creation until setListener is called again. While it is null, a tap still
 * closes the dialog but reports nothing.
 */
package com.zenvatra.daycarechannelbase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.zenvatra.dcjuniors.R;

/**
 * A list of countries; the chosen one and its calling code go to the listener, which dismisses
 * the dialog.
 */
public class CountrySelector extends DialogFragment {
    public static final String TAG = "CountrySelector";
    private CountrySelectListener listener;

    /**
     * The title travels in the arguments rather than a field, so onCreateDialog can read it back
     * after the fragment is re-created.
     */
    public static CountrySelector newInstance(String title) {
        CountrySelector selector = new CountrySelector();
        Bundle args = new Bundle();
        args.putString("title", title);
        selector.setArguments(args);
        return selector;
    }

    public void setListener(CountrySelectListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Each entry is "name|calling code".
        final String[] countries = getResources().getStringArray(R.array.countries);
        String[] names = new String[countries.length];
        for (int i = 0; i < countries.length; i++) {
            // Only the text before the first bar is shown, for example "Kenya|254" shows as
            // "Kenya". The full entry is split again on click, using the same row index.
            names[i] = countries[i].split("\\|")[0];
        }
        return new AlertDialog.Builder(getActivity()).setTitle(getArguments().getString("title"))
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's index, and it matches the order of names,
                        // because both come from the same array.
                        String[] country = countries[which].split("\\|");
                        if (listener != null) {
                            listener.onCountrySelected(country[0], country[1]);
                        }
                    }
                }).create();
    }
}
