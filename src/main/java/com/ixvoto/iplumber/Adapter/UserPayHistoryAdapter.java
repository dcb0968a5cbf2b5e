/*
 * Binds UserPayHistory records to custom_user_pay_history_row rows showing the plumber's company
 * name, mobile number, date, tip and total paid. Row views are inflated once and reused through a
 * Holder kept in the view tag, and every bind rewrites all five text fields, so no value from a
 * recycled row stays on screen. The list passed in is used directly.
 */
package com.ixvoto.iplumber.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvoto.iplumber.Model.UserPayHistory;
import com.ixvoto.iplumber.R;

import java.util.ArrayList;

public class UserPayHistoryAdapter extends BaseAdapter {

    public Context ct;
    /**
     * Reassigned on each getView call, so it refers only to the row currently being bound.
     */
    Holder holder;
    public ArrayList<UserPayHistory> arr = new ArrayList<>();

    public UserPayHistoryAdapter(Context context, ArrayList<UserPayHistory> cArr) {
        ct = context;
        arr = cArr;
    }

    @Override
    public int getCount() {
        return arr.size();
    }

    @Override
    public UserPayHistory getItem(int position) {
        return arr.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Always 0, so rows cannot be told apart by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(ct).inflate(R.layout.custom_user_pay_history_row, null);
            holder = new Holder();
            holder.tvCompanyName = convertView.findViewById(R.id.tvCompanyName);
            holder.tvMobile = convertView.findViewById(R.id.tvMobile);
            holder.tvDate = convertView.findViewById(R.id.tvDate);
            holder.tvPaid = convertView.findViewById(R.id.tvPaid);
            holder.tvCardEnding = convertView.findViewById(R.id.tvCardEnding);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The view with id tvCardEnding shows the tip, formatted as Tip: $ followed by the value.
        holder.tvCardEnding.setText("Tip: $" + arr.get(position).getTip());
        holder.tvCompanyName.setText("" + arr.get(position).getPlumbercompanyname());
        holder.tvMobile.setText("" + arr.get(position).getMobilenumber());
        holder.tvDate.setText("Date: " + arr.get(position).getDate());
        // Labels are fixed text plus the raw value; a paid value of 45 reads Total: $45.
        holder.tvPaid.setText("Total: $" + arr.get(position).getPaid());

        return convertView;
    }

    class Holder {
        public TextView tvCompanyName, tvMobile, tvDate, tvPaid, tvCardEnding;
    }
}
