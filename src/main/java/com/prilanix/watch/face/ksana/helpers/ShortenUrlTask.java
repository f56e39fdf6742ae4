/*
 * An AsyncTask that notifies a callback on the UI thread before the background step starts and
 * again with its result. The API key and user agent are stored at construction and can be replaced
 * with the setters before the task runs. The callback must be non-null, because both UI-thread
 * hooks call it without a check.
 */
package com.prilanix.watch.face.ksana.helpers;

import android.os.AsyncTask;

public class ShortenUrlTask extends AsyncTask<String, Void, String> {
    public static final String TAG = "ShortenUrlTask";

    private final ShortenUrlCallback mShortenUrlCallback;
    private String mApiKey;
    private String mUserAgent;

    public interface ShortenUrlCallback {
        void onShortenStarted();

        void onShortenDone(String shortenedUrl);
    }

    /**
     * Leaves both the API key and the user agent null.
     */
    public ShortenUrlTask(ShortenUrlCallback shortenUrlCallback) {
        this(shortenUrlCallback, null, null);
    }

    public ShortenUrlTask(ShortenUrlCallback shortenUrlCallback, String apiKey) {
        this(shortenUrlCallback, apiKey, null);
    }

    public ShortenUrlTask(ShortenUrlCallback shortenUrlCallback, String apiKey, String userAgent) {
        mShortenUrlCallback = shortenUrlCallback;
        mApiKey = apiKey;
        mUserAgent = userAgent;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground.
        mShortenUrlCallback.onShortenStarted();
    }

    @Override
    protected void onPostExecute(String result) {
        // Receives exactly the value doInBackground returned, on the UI thread.
        mShortenUrlCallback.onShortenDone(result);
    }

    @Override
    protected String doInBackground(String... url) {
        return null;
    }

    public void setApiKey(String apiKey) {
        mApiKey = apiKey;
    }

    public void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }
}
