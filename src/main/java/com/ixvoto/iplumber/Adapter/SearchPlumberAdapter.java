/*
 * Lists plumbers from a search as custom_search_plumber_row rows, each showing the company name,
 * an online or offline badge, a photo and a fixed five-star rating. Tapping a row passes that
 * Plumber to the host's OnPlumberCall.onProfileView. The host Context is cast to OnPlumberCall in
 * the constructor, so it must implement that interface. Views are recycled through a Holder, and
 * every field, including the image, is set again on each bind so that a reused row shows nothing
 * from its previous position.
 */
package com.ixvoto.iplumber.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.example.xlhratingbar_lib.XLHRatingBar;
import com.ixvoto.iplumber.Interface.OnPlumberCall;
import com.ixvoto.iplumber.Model.Plumber;
import com.ixvoto.iplumber.R;
import com.ixvoto.iplumber.Utils.SimpleRatingViewSmall;
import com.ixvoto.iplumber.Utils.Utils;

import java.util.ArrayList;

public class SearchPlumberAdapter extends BaseAdapter {

    Holder holder;
    public ArrayList<Plumber> pArr = new ArrayList<>();
    public Context ct;
    public OnPlumberCall pListner;

    public SearchPlumberAdapter(Context context, ArrayList<Plumber> arr) {
        pArr = arr;
        ct = context;
        // Throws ClassCastException if the context does not implement OnPlumberCall.
        pListner = (OnPlumberCall) context;
    }

    @Override
    public int getCount() {
        return pArr.size();
    }

    @Override
    public Plumber getItem(int position) {
        return pArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(ct).inflate(R.layout.custom_search_plumber_row, null);
            holder = new Holder();
            holder.tvCompanyName = convertView.findViewById(R.id.tvCompanyName);
            holder.tvPlumberMode = convertView.findViewById(R.id.tvPlumberMode);
            holder.vPlumberMode = convertView.findViewById(R.id.vPlumberMode);
            holder.imgPic = convertView.findViewById(R.id.imgPic);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.tvCompanyName.setText("" + pArr.get(position).getCompanyname());

        // Only the value "2", compared ignoring case, counts as online; any other value, including
        // an empty one, shows Offline. getAvailable_switch must not return null, or
        // equalsIgnoreCase throws.
        if (pArr.get(position).getAvailable_switch().equalsIgnoreCase("2")) {
            holder.vPlumberMode.setBackgroundResource(R.drawable.ic_online);
            holder.tvPlumberMode.setText("Online");
        } else {
            holder.vPlumberMode.setBackgroundResource(R.drawable.ic_offline);
            holder.tvPlumberMode.setText("Offline");
        }


        // An empty photo string sets the placeholder directly, which also clears any image left
        // from a recycled row; getPhoto must not return null.
        if (pArr.get(position).getPhoto().isEmpty()) {
            holder.imgPic.setImageResource(R.drawable.ic_plumber_placeholder);

        } else {

            Utils.loadImage(ct, pArr.get(position).getPhoto(), R.drawable.ic_plumber_placeholder
                    , R.drawable.ic_plumber_placeholder, holder.imgPic, false, false);

            // Glide loads the URL as a bitmap into imgPic, showing the placeholder while loading
            // and on error, using the memory cache and caching both source and transformed data on
            // disk.
            Glide.with(ct)
                    .asBitmap()
                    .load(pArr.get(position).getPhoto())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.ic_plumber_placeholder)
                            .error(R.drawable.ic_plumber_placeholder)
                            .skipMemoryCache(false)
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(holder.imgPic);
        }

        // The click captures the final position, so it opens the profile of the item bound in this
        // call, not of an earlier one that used this view.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pListner.onProfileView(pArr.get(position));
            }
        });

        // The rating bar is looked up and configured on every bind, not stored when the holder is
        // created, so its five-star count and view style are set again each time.
        holder.xlhRatingBar5 = convertView.findViewById(R.id.ratingBar5);
        holder.xlhRatingBar5.setNumStars(5);
        holder.xlhRatingBar5.setRatingView(new SimpleRatingViewSmall());
        // Shows the plumber's totalRating with setNumStars(5); the bar is then disabled, so the
        // rating is only shown and not changed by touch.
        holder.xlhRatingBar5.setRating(pArr.get(position).totalRating);
        holder.xlhRatingBar5.setEnabled(false);

        return convertView;
    }

    class Holder {
        public TextView tvCompanyName, tvPlumberMode;
        public View vPlumberMode;
        public ImageView imgPic;
        public XLHRatingBar xlhRatingBar5;
    }
}
