/*
 * Binds a list of CallHistory records to custom_call_history_row rows with six text fields:
 * reference code, duration, number, date, status and tip. Like the other adapters here, it
 * recycles row views through a Holder kept in the view tag and reads the list it was given without
 * copying it, so changes to that list show only after notifyDataSetChanged.
 */
package com.ixvoto.iplumber.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvoto.iplumber.Model.CallHistory;
import com.ixvoto.iplumber.R;

import java.util.ArrayList;

public class PlumberServiceCallHistoryAdapter extends BaseAdapter {

    /**
     * Reassigned on every getView, so it only ever refers to the row being bound.
     */
    Holder holder;
    public ArrayList<CallHistory> cArr = new ArrayList<>();
    public Context ct;

    public PlumberServiceCallHistoryAdapter(Context context, ArrayList<CallHistory> arr) {
        ct = context;
        cArr = arr;
    }

    @Override
    public int getCount() {
        return cArr.size();
    }

    @Override
    public CallHistory getItem(int position) {
        return cArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row has id 0; use positions to identify rows.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(ct).inflate(R.layout.custom_call_history_row, null);
            holder = new Holder();
            holder.tvRefCode = convertView.findViewById(R.id.tvRefCode);
            holder.tvDuration = convertView.findViewById(R.id.tvDuration);
            holder.tvNumber = convertView.findViewById(R.id.tvNumber);
            holder.tvDate = convertView.findViewById(R.id.tvDate);
            holder.tvStatus = convertView.findViewById(R.id.tvStatus);
            holder.tvTip = convertView.findViewById(R.id.tvTip);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Each field gets a fixed prefix or wrapper; a duration of 02:10 is shown as Call
        // Duration: (02:10).
        holder.tvTip.setText("Tip: $" + cArr.get(position).getTip());
        holder.tvRefCode.setText("#" + cArr.get(position).getRefCode());
        holder.tvDuration.setText("Call Duration: (" + cArr.get(position).getCallDuration() + ")");
        holder.tvNumber.setText("" + cArr.get(position).getNumber());
        // The status is appended to the fixed prefix VIDEO CALL, so a status of Completed reads
        // VIDEO CALL Completed.
        holder.tvStatus.setText("VIDEO CALL " + cArr.get(position).getStatus());
        holder.tvDate.setText("" + cArr.get(position).getDate());
        return convertView;
    }

    class Holder {
        TextView tvRefCode, tvNumber, tvDate, tvStatus, tvDuration, tvTip;
    }

}
