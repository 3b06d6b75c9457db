/*
 * Feeds a list view with booking records, one recycled row per record showing arrival time, a
 * price prefixed by a currency string, and the district. Rows are inflated once and their child
 * views are cached in a ViewHolder stored as the row's tag. Tapping a row's arrow passes that
 * record's id to the hosting BookingRecordActivity. The adapter keeps the caller's list rather
 * than a copy, and clearAdapter empties that list.
 */
package com.welvaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvaza.R;
import com.welvaza.bookingrecord.BookingRecordActivity;
import com.welvaza.model.BookingRecordResponse;

import java.util.List;

public class BookingRecordsAdapter extends BaseAdapter {

	/**
	 * Used for string resources in getView and to route arrow taps to the activity.
	 */
	private Context context;
	private List<BookingRecordResponse> bookingRecords;
	private LayoutInflater layoutInflater;

	public BookingRecordsAdapter() {}

	public BookingRecordsAdapter(Context context, List<BookingRecordResponse> bookingRecords) {
		this.context = context;
		this.bookingRecords = bookingRecords;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return bookingRecords.size();
	}

	@Override
	public Object getItem(int position) {
		return bookingRecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means no row can be recycled, so one is inflated and its views are
		// cached in the tag; otherwise the cached views are read back.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.row_bookingrecord, null);
			holder = new ViewHolder();
			holder.textViewETA = (TextView) convertView.findViewById(R.id.rowBookingTextViewDate);
			holder.textViewAmount = (TextView) convertView.findViewById(R.id.rowBookingTextViewAmount);
			holder.textViewDistrict = (TextView) convertView.findViewById(R.id.rowBookingTextViewDistrict);
			holder.layoutDetailArrow = (LinearLayout) convertView.findViewById(R.id.rowBookingLinearLayoutArrow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Final so the listener can capture it; a recycled row gets a new listener on each bind,
		// so a tap always uses the record bound last.
		final BookingRecordResponse bookingRecord = (BookingRecordResponse) getItem(position);
		holder.textViewETA.setText((bookingRecord.getEstimatedTimeOfArrival()));
		holder.textViewAmount.setText(context.getResources().getString(R.string.atf_textview_currencyType) + " " + bookingRecord.getPrice());
		holder.textViewDistrict.setText(context.getResources().getString(R.string.atf_hint_district) + " : " + bookingRecord.getDistrictName());

		holder.layoutDetailArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (context instanceof BookingRecordActivity) {
					((BookingRecordActivity) context).getBookingDetail(bookingRecord.getId());
				}
			}
		});
		return convertView;
	}

	public void clearAdapter() {
		// Empties the caller's own list, since the adapter shares that reference, then notifies so
		// the view redraws empty.
		bookingRecords.clear();
		this.notifyDataSetChanged();
	}

	static class ViewHolder {
		TextView textViewETA;
		TextView textViewAmount;
		TextView textViewDistrict;
		LinearLayout layoutDetailArrow;
	}

}
