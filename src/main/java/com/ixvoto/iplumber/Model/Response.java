package com.ixvoto.iplumber.Model;

/**
 * The server's reply to an upload, read by Retrofit's gson converter.
 */
public class Response {

    private String message;

    public String getMessage() {
        return message;
    }
}
