/*
 * Callback offering two actions on a chosen Plumber: view its profile or call it.
 */
package com.ixvoto.iplumber.Interface;

import com.ixvoto.iplumber.Model.Plumber;

public interface OnPlumberCall {
    void onProfileView(Plumber plumber);

    void onPlumberCall(Plumber plumber);
}
