/*
 * Fetches one address on a background thread, decodes the bytes as UTF-8 and hands the text to a
 * listener on the UI thread. Null stands for any failure, so callers only ever get either the
 * success callback with text or the failed callback. The listener must be set before the result
 * arrives, because onPostExecute calls it without a null check.
 */
package com.zyq.app.videohelp;

import android.os.AsyncTask;

import java.net.URL;

/**
 * Reads the page at the address given to execute() off the UI thread and reports its text, or a
 * failure, back on the UI thread.
 */
public class GetHtml extends AsyncTask<String, Void, String> {

    public AsyncResponse asyncResponse;

    public interface AsyncResponse {
        void onDataReceivedSuccess(String result);
        void onDataReceivedFailed();
    }

    public void setOnAsyncResponse(AsyncResponse asyncResponse) {
        this.asyncResponse = asyncResponse;
    }

    @Override
    protected String doInBackground(String... urls) {
        // Any exception becomes null. That includes a malformed address, a network error, or
        // execute() called with no arguments (urls[0] out of range).
        try {
            return new String(GetImgBili.readInputStream(new URL(urls[0]).openStream()), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null) {
            asyncResponse.onDataReceivedSuccess(result);
        } else {
            asyncResponse.onDataReceivedFailed();
        }
    }
}
