package com.lanmeren;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanmeren.backend.model.AppointmentDetail;

import java.util.List;

/**
 * One row per booking of the shown month or day: its date and time, and its status text. The list
 * is the caller's own, so notifyDataSetChanged shows what the caller put in it.
 */
public class HistoryViewAdapter extends ArrayAdapter<AppointmentDetail> {

	private int resourceId;

	public HistoryViewAdapter(Context context, int resourceId, List<AppointmentDetail> items) {
		super(context, resourceId, items);
		this.resourceId = resourceId;
	}

	private class ViewHolder {
		TextView date;
		TextView status;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		AppointmentDetail rowItem = getItem(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
			holder = new ViewHolder();
			holder.date = convertView.findViewById(R.id.history_row_date);
			holder.status = convertView.findViewById(R.id.history_row_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.date.setText(rowItem.getApntDt());
		holder.status.setText(rowItem.getStatus());
		return convertView;
	}
}
