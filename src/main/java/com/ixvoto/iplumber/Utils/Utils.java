/*
 * Static helpers that share no fields, so each call stands alone and the methods can be used in
 * any order. They cover toasts, the connectivity check, Glide image loading, hiding the keyboard,
 * time conversion and code point strings.
 */
package com.ixvoto.iplumber.Utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {

    public static void showToast(String msg, Context context){
        // Concatenating with "" turns a null msg into the text null instead of passing null to
        // makeText.
        Toast.makeText(context, "" + msg, Toast.LENGTH_SHORT).show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Only mobile and Wi-Fi are checked. A null NetworkInfo, which means the device lacks that
        // network type, counts as not connected.
        return (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED);
    }

    public static void loadImage(Context context, String path, int placeHolder, int error, ImageView imageView, boolean isBitmap, boolean ignoreCache){
        // If ignoreCache is true, the memory cache is skipped and DiskCacheStrategy.NONE is used,
        // so the image is fetched afresh; if false, it is cached with ALL. isBitmap only switches
        // the request to asBitmap and keeps the same options.
        if(isBitmap){
            Glide.with(context).asBitmap().load(path)
                    .apply(new RequestOptions().placeholder(placeHolder)
                            .error(error).skipMemoryCache(ignoreCache).diskCacheStrategy(ignoreCache ? DiskCacheStrategy.NONE : DiskCacheStrategy.ALL))
                    .into(imageView);
        }else{
            Glide.with(context).load(path)
                    .apply(new RequestOptions().placeholder(placeHolder)
                            .error(error).skipMemoryCache(ignoreCache).diskCacheStrategy(ignoreCache ? DiskCacheStrategy.NONE : DiskCacheStrategy.ALL))
                    .into(imageView);
        }
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Hides the soft input of the screen's window; it stays closed when it is already closed.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }


    public static String convertDateFromUTC(String dateFromWebservice, String form) {
        // Input must match this pattern and is read as UTC; Locale.US keeps parsing independent of
        // the device language.
        SimpleDateFormat webserviceDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        webserviceDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String finalTimeString = "";
        try {
            Date date = webserviceDateFormat.parse(dateFromWebservice);
            SimpleDateFormat outputFormat = new SimpleDateFormat(form, Locale.US);
            outputFormat.setTimeZone(TimeZone.getDefault());
            // Output uses the default time zone, so with form HH:mm an input time of 12:00:00
            // becomes 17:30 on a device set to UTC+5:30.
            finalTimeString = outputFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception, such as mismatched input or an invalid form pattern, leaves the initial
        // value in place.
        return finalTimeString;
    }

    public static String getEmojiByUnicode(int unicode){
        // Code points above 0xFFFF become a two-char surrogate pair; an invalid code point makes
        // toChars throw IllegalArgumentException.
        return new String(Character.toChars(unicode));
    }
}
