/*
 * Two-outcome callback: implementers handle onGranted or onDenied, each without arguments.
 */
package com.ixvoto.iplumber.Utils;

public interface PermissionResult {
    public void onGranted();

    public void onDenied();
}
