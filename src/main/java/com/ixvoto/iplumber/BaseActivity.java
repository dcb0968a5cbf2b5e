/*
 * Common superclass for the app's activities: an AppCompatActivity that also keeps a Context field
 * pointing at itself.
 */
package com.ixvoto.iplumber;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

	/**
	 * Refers to the activity itself, so subclasses can use it where a Context is needed.
	 */
	Context mContext = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
