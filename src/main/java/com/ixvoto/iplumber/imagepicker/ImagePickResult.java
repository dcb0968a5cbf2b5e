/*
 * Callback receiving either the copied image's path or a failure reason.
 */
package com.ixvoto.iplumber.imagepicker;

public interface ImagePickResult {
    void onSuccess(ImagePicRequestResultData resultData);

    void onFail(String failureReason);
}
