/*
 * Backs a list of invoices, turning each Invoice into one item_invoice row that shows its price,
 * call count and formatted date. The adapter reads the list it was handed and never adds to or
 * removes from it, so the caller must call notifyDataSetChanged after changing that list. Rows are
 * recycled through a Holder stored as the view's tag, so the inflation and the findViewById
 * lookups happen once per row view, not once per bind.
 */
package com.ixvoto.iplumber.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvoto.iplumber.Model.Invoice;
import com.ixvoto.iplumber.R;
import com.ixvoto.iplumber.Utils.Utils;

import java.util.ArrayList;

public class PlumberInvoiceAdapter extends BaseAdapter {

    /**
     * Holds the last bound row's holder and is overwritten on every getView call, so it means
     * nothing outside that call.
     */
    Holder holder;
    public Context ct;
    public ArrayList<Invoice> mArrayList = new ArrayList<>();

    public PlumberInvoiceAdapter(Context context, ArrayList<Invoice> invoice) {
        mArrayList = invoice;
        ct = context;
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public Invoice getItem(int position) {
        return mArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers cannot tell rows apart by id and must use the
        // position or getItem instead.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing a null parent inflates without the list's layout params, so the root layout
            // attributes of item_invoice are not applied.
            convertView = LayoutInflater.from(ct).inflate(R.layout.item_invoice, null);
            holder = new Holder();
            holder.tvPrice = convertView.findViewById(R.id.tvPrice);
            holder.tvDate = convertView.findViewById(R.id.tvDate);
            holder.tvCall = convertView.findViewById(R.id.tvCall);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.tvPrice.setText("$" + mArrayList.get(position).getPrice());
        holder.tvCall.setText("" + mArrayList.get(position).getCalls());
        // Hands the invoice datetime and the pattern dd-MMM-yyyy to Utils.convertDateFromUTC; a
        // null result would show as the text null, because of the string concatenation.
        holder.tvDate.setText("" + Utils.convertDateFromUTC(mArrayList.get(position).getDatetime(), "dd-MMM-yyyy"));
        return convertView;
    }

    class Holder {
        public TextView tvPrice;
        public TextView tvCall;
        public TextView tvDate;
    }
}
