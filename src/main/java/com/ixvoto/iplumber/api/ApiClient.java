package com.ixvoto.iplumber.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixvoto.iplumber.Utils.Constant;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client for ApiInterface on the server's base URL. Callbacks run on the main
 * thread, as the screens that show their replies expect.
 */
public class ApiClient {

    public ApiClient(Context context) {
    }

    public Retrofit getClient() {
        return new Retrofit.Builder()
                .baseUrl(Constant.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    private final Handler mainThread = new Handler(Looper.getMainLooper());

                    @Override
                    public void execute(Runnable command) {
                        mainThread.post(command);
                    }
                })
                .build();
    }
}
