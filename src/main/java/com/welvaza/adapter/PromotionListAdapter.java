/*
 * Supplies a list view with promotion rows that each show only the promotion's title. Each row's
 * title view is cached in a ViewHolder tag, so recycled rows skip the lookup. The list passed to
 * the constructor is kept by reference, so the caller's later changes to it are what the list view
 * reads.
 */
package com.welvaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvaza.R;
import com.welvaza.model.PromotionResponse;

import java.util.List;

public class PromotionListAdapter extends BaseAdapter {
	private List<PromotionResponse> promotions;
	private LayoutInflater layoutInflater;

	public PromotionListAdapter() {}

	public PromotionListAdapter(Context context, List<PromotionResponse> promotions) {
		this.promotions = promotions;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return promotions.size();
	}

	@Override
	public PromotionResponse getItem(int position) {
		return promotions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.row_promotion, null);
			holder = new ViewHolder();
			holder.textViewPromotionTitle = (TextView) convertView.findViewById(R.id.promotionRowTextViewTitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textViewPromotionTitle.setText(getItem(position).getTitle());
		return convertView;
	}

	static class ViewHolder {
		TextView textViewPromotionTitle;

	}
}
