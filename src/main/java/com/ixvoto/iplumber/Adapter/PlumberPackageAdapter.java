/*
 * Shows service packages as item_package rows labelled with price and call count, for example $20
 * - 5 Calls, and tracks the one the user taps. The constructor casts the Context to
 * OnPackageSelected, so the host must implement that interface or construction throws
 * ClassCastException. A tap reports the position to that listener and stores it in selectedPos,
 * and getView later uses selectedPos to give that row a different background.
 */
package com.ixvoto.iplumber.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoto.iplumber.Interface.OnPackageSelected;
import com.ixvoto.iplumber.Model.ServicePackage;
import com.ixvoto.iplumber.R;

import java.util.ArrayList;

public class PlumberPackageAdapter extends BaseAdapter {

    Holder holder;
    public OnPackageSelected pListner;
    public Context ct;
    /**
     * -1 means no package is selected, so every row gets the normal plumber_package_button
     * background.
     */
    public int selectedPos = -1;
    public ArrayList<ServicePackage> mArrayList = new ArrayList<>();

    public PlumberPackageAdapter(Context context, ArrayList<ServicePackage> packages) {
        mArrayList = packages;
        ct = context;
        pListner = (OnPackageSelected) context;
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public ServicePackage getItem(int position) {
        return mArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(ct).inflate(R.layout.item_package, null);
            holder = new Holder();
            holder.lvMain = convertView.findViewById(R.id.lvMain);
            holder.tvCalls = convertView.findViewById(R.id.txtCalls);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Label format is "$" + price + " - " + calls + " Calls"; a price of 20 with 5 calls reads
        // $20 - 5 Calls.
        holder.tvCalls.setText("$" + mArrayList.get(position).getPrice() + " - " + mArrayList.get(position).getCalls() + " Calls");
        // The listener is set again on every bind because a recycled view may now stand for a
        // different position; the final position parameter is what the click captures.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pListner.onPackageClick(position);
                // This only records the choice; the background changes when rows are next redrawn
                // through getView.
                selectedPos = position;
            }
        });

        // Both branches set the background, so a recycled view that once showed the selected row
        // is reset to the plain style.
        if (selectedPos == position) {
            holder.lvMain.setBackgroundResource(R.drawable.plumber_package_plan_select);
        } else {
            holder.lvMain.setBackgroundResource(R.drawable.plumber_package_button);
        }
        return convertView;
    }

    class Holder {
        public TextView tvCalls;
        public LinearLayout lvMain;
    }
}
