/*
 * Backs an auto-complete style list of Street values with its own Filter. It keeps a snapshot of
 * the full list so each new prefix is matched against all streets, not against the last filtered
 * subset. Filtering is case-insensitive in the default locale. A street matches if its toString
 * text starts with the prefix, or if any space-separated word before the first ';' does.
 * performFiltering builds the result list and publishResults replaces the adapter's contents with
 * it.
 */
package com.melmetec.utils;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.lanmenex.utils.StringUtils;
import com.melmetec.services.model.Street;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StreetAdapter extends ArrayAdapter<Street> {
    private ArrayList<Street> mOriginalValues;
    private StreetFilter mFilter;

    public StreetAdapter(Context context, int textViewResourceId, List<Street> objects) {
        super(context, textViewResourceId, objects);
        // ArrayAdapter keeps the passed list as its contents, and publishResults clears and
        // refills those contents, so a separate copy is needed to hold the full set.
        mOriginalValues = new ArrayList<>(objects);
    }

    @Override
    public Filter getFilter() {
        // Created lazily once and reused for the adapter's lifetime.
        if (mFilter == null) {
            mFilter = new StreetFilter();
        }
        return mFilter;
    }

    private class StreetFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // A blank prefix restores every street, as a fresh copy.
            if (StringUtils.isBlank(prefix)) {

                synchronized (this) {
                    ArrayList<Street> list = new ArrayList<>(mOriginalValues);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                String prefixString = prefix.toString().toLowerCase(Locale.getDefault());

                ArrayList<Street> values = mOriginalValues;
                int count = values.size();

                ArrayList<Street> newValues = new ArrayList<>(count);

                for (int i = 0; i < count; i++) {
                    Street value = values.get(i);
                    String originalText = value.toString().toLowerCase(Locale.getDefault());
                    boolean wordMatches = false;

                    // Example: for the text "abai ave; center", prefix "ce" fails the whole-text
                    // test, and after cutting at ';' the words are "abai" and "ave", so it is
                    // dropped, while prefix "av" matches "ave" and keeps it.
                    if (!originalText.startsWith(prefixString)) {
                        // match the prefix against each word of the text before ';'
                        int pos = originalText.indexOf(";");
                        if (pos != -1) {
                            originalText = originalText.substring(0, pos);
                        }
                        String[] words = originalText.split(" ");
                        int wordCount = words.length;

                        for (int k = 0; k < wordCount; k++) {
                            if (words[k].startsWith(prefixString)) {
                                wordMatches = true;
                                break;
                            }
                        }

                        if (wordMatches) {
                            newValues.add(value);
                        }
                    } else {
                        newValues.add(value);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
		@Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            clear();

            // With zero matches the adapter is invalidated rather than just changed, signalling
            // there is no data to show.
            if (results.count > 0) {
                for (Street it : (List<Street>) results.values) {
                    add(it);
                }
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

    }

}
