/*
 * Base adapter for the folder and video lists: it keeps the list it is given, lets subclasses
 * supply three texts for each item, and tracks selected rows by position. setItemChecked and
 * clearSelection notify the list, so highlighting follows at once.
 */
package com.dratenex.hd.video.music.player.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.omegaappatore.hd.video.hd1080p.player.flv.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows the very list it is given, three lines a row, and highlights the rows marked as selected.
 */
abstract class SelectableListAdapter<T> extends BaseAdapter {
    private final Context context;
    /**
     * The caller's own list, not a copy; removals through subclasses change it for the caller too.
     */
    protected final List<T> items;
    /**
     * Holds positions, not items, so after rows are removed the marks point at whatever now sits
     * at those positions until clearSelection.
     */
    private final Set<Integer> checked = new HashSet<>();

    SelectableListAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * The title, the second line and the size shown for one item.
     */
    abstract String[] rowTexts(T item);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when rows are removed.
        return position;
    }

    public void setItemChecked(int position, boolean isChecked) {
        if (isChecked) {
            checked.add(position);
        } else {
            // Set.remove takes the boxed position as an object; checking or unchecking a position
            // twice has no further effect.
            checked.remove(position);
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        checked.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; each call sets all three texts and the background, so a reused
        // row keeps nothing of its old item.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.list_row, parent, false);
        // rowTexts must return at least three entries, read in order as title, second line and
        // size.
        String[] texts = rowTexts(items.get(position));
        ((TextView) row.findViewById(R.id.row_title)).setText(texts[0]);
        ((TextView) row.findViewById(R.id.row_info)).setText(texts[1]);
        ((TextView) row.findViewById(R.id.row_size)).setText(texts[2]);
        row.setBackgroundResource(checked.contains(position) ? R.color.selected : R.color.transparent);
        return row;
    }
}
