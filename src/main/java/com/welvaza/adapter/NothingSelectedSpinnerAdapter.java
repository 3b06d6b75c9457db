package com.welvaza.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

/**
 * Wraps a spinner adapter behind a first "nothing selected" row. Row 0 is that row; the wrapped
 * rows follow one place down, so row n is the wrapped adapter's row n - 1.
 */
public class NothingSelectedSpinnerAdapter implements SpinnerAdapter, ListAdapter {

	private SpinnerAdapter adapter;
	private int nothingSelectedLayout;
	private LayoutInflater layoutInflater;

	public NothingSelectedSpinnerAdapter(SpinnerAdapter adapter, int nothingSelectedLayout, Context context) {
		this.adapter = adapter;
		this.nothingSelectedLayout = nothingSelectedLayout;
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Row 0 gets a freshly inflated view each time; convertView is only passed on for wrapped
	 * rows.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0)
			return layoutInflater.inflate(nothingSelectedLayout, parent, false);
		return adapter.getView(position - 1, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		if (position == 0)
			return layoutInflater.inflate(nothingSelectedLayout, parent, false);
		return adapter.getDropDownView(position - 1, convertView, parent);
	}

	@Override
	public int getCount() {
		// One extra for the "nothing selected" row, so an empty wrapped adapter still gives a
		// count of 1.
		return adapter.getCount() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Callers must expect null for row 0.
		return position == 0 ? null : adapter.getItem(position - 1);
	}

	@Override
	public long getItemId(int position) {
		// Row 0 reports id -1.
		return position == 0 ? -1 : adapter.getItemId(position - 1);
	}

	// The "nothing selected" row is never recycled, so a wrapped row is never handed its view.
	@Override
	public int getItemViewType(int position) {
		return position == 0 ? IGNORE_ITEM_VIEW_TYPE : adapter.getItemViewType(position - 1);
	}

	@Override
	public int getViewTypeCount() {
		// Row 0 needs no type of its own because it uses IGNORE_ITEM_VIEW_TYPE.
		return adapter.getViewTypeCount();
	}

	@Override
	public boolean hasStableIds() {
		return adapter.hasStableIds();
	}

	@Override
	public boolean isEmpty() {
		// Never empty: the "nothing selected" row is always there.
		return false;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Observers go to the wrapped adapter, so its changes reach the spinner directly.
		adapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		adapter.unregisterDataSetObserver(observer);
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False because row 0 is disabled.
		return false;
	}

	// The "nothing selected" row cannot be picked from the drop-down list.
	@Override
	public boolean isEnabled(int position) {
		return position != 0;
	}
}
