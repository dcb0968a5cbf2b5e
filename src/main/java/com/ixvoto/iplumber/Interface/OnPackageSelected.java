/*
 * Callback with one method that receives the position of a tapped package.
 */
package com.ixvoto.iplumber.Interface;

public interface OnPackageSelected {
    void onPackageClick(int pos);
}
