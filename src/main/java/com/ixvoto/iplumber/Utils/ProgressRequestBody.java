/*
 * Streams a file into an OkHttp request body in 4 KB chunks and calls the listener after each
 * chunk with the share written so far. The content type is guessed from the file name. The length
 * is the file's size, which lets OkHttp send a fixed Content-Length.
 */
package com.ixvoto.iplumber.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * A file upload body that reports how much of the file has been written, in percent.
 */
public class ProgressRequestBody extends RequestBody {

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);
    }

    private final File file;
    private final UploadCallbacks listener;

    public ProgressRequestBody(File file, UploadCallbacks listener) {
        this.file = file;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return MediaType.parse(type != null ? type : "image/*");
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = file.length();
        long written = 0;
        byte[] buffer = new byte[4096];
        try (FileInputStream in = new FileInputStream(file)) {
            for (int n; (n = in.read(buffer)) != -1; ) {
                sink.write(buffer, 0, n);
                written += n;
                // After 4096 of 10000 bytes this reports 40. Multiplying before dividing keeps the
                // percentage exact in long arithmetic. The listener runs on whichever thread
                // writes the body.
                listener.onProgressUpdate(total == 0 ? 100 : (int) (100 * written / total));
            }
        }
    }
}
