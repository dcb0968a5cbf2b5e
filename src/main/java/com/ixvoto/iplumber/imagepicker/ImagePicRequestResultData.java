package com.ixvoto.iplumber.imagepicker;

/**
 * The picked image, copied to a file of the app's.
 */
public class ImagePicRequestResultData {

    private final String filePath;

    public ImagePicRequestResultData(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
