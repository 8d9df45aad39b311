/*
 * Downloads a URI with an HTTP GET into the caller's output stream through an asynchronous client.
 * It reports byte progress and one finish-or-failure result to a FileDownloader.StateListener.
 * AsyncHttpSimpleClientEx reads the body only for status 200, records the response's content
 * length and adds up received bytes for each onProgress call. The finish listener in download
 * turns the client's completion flag and status into onFinish or onFailure. CancellableImpl lets
 * the caller stop the running client.
 */
package com.velvanor.android.updatechecker.util.nora;

import android.net.Uri;

import com.velvanor.android.http.AsyncHttpClient;
import com.velvanor.android.http.AsyncHttpSimpleClient;

import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class SimpleFileDownloaderImpl implements FileDownloader {

    /**
     * Passed to the client as its maximum body size; nothing in this class changes it from -1.
     */
    private long maximumFileSize = -1;

    @Override
    public Cancellable download(Uri uri, OutputStream outputStream, final FileDownloader.StateListener stateListener) {
        HttpGet request = new HttpGet(uri.toString());

        AsyncHttpSimpleClient.OnFinishListener onFinish = new AsyncHttpSimpleClient.OnFinishListener() {
            @Override
            public void onFinish(AsyncHttpSimpleClient client, boolean didComplete) {
                // A declined body (a status other than 200) also completes; it is no download.
                if (didComplete && client.getResponse().getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    stateListener.onFinish();

                }
                else {
                    stateListener.onFailure();
                }
            }
        };

        // The output stream and size limit are set before start so the body is written to the
        // caller's stream.
        AsyncHttpSimpleClientEx client = new AsyncHttpSimpleClientEx(stateListener, request, onFinish);
        client.setOutputStream(outputStream);
        client.setMaximumBodySize(maximumFileSize);
        client.start();

        // The returned handle only forwards cancel to this client.
        return new CancellableImpl(client);
    }

    public static class CancellableImpl implements Cancellable {
        private final AsyncHttpSimpleClient client;

        private CancellableImpl(AsyncHttpSimpleClient client) {
            this.client = client;
        }

        @Override
        public void cancel() {
            client.cancel();
        }
    }

    static class AsyncHttpSimpleClientEx extends AsyncHttpSimpleClient {

        private final FileDownloader.StateListener stateListener;
        /**
         * Stays -1 until a response arrives; HttpEntity reports a negative length when the size is
         * unknown, which the listener treats as indeterminate.
         */
        private long expectedContentLength = -1;
        private long totalBytesRead = 0;

        public AsyncHttpSimpleClientEx(FileDownloader.StateListener stateListener, HttpUriRequest request, OnFinishListener onFinish) {
            super(request, onFinish);
            this.stateListener = stateListener;
        }

        // Overrides

        @Override
        protected boolean shouldReadBodyForResponse(HttpResponse response) {
            // Bodies of non-200 responses are not read, so error pages never reach the output
            // stream.
            return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
        }

        @Override
        public void onReceiveResponse(AsyncHttpClient client, HttpResponse response) {
            super.onReceiveResponse(client, response);

            HttpEntity ent = response.getEntity();
            if (ent != null)
                expectedContentLength = ent.getContentLength();
            else
                expectedContentLength = -1;

            // Reports zero bytes at once so the listener can update before any data arrives.
            stateListener.onProgress(0, expectedContentLength);
        }

        @Override
        public void onReceiveData(AsyncHttpClient client, byte[] bytes) {
            super.onReceiveData(client, bytes);
            // Running total across chunks, e.g. chunks of 8192 and 4096 bytes give 12288.
            totalBytesRead += bytes.length;
            stateListener.onProgress(totalBytesRead, expectedContentLength);
        }
    }
}
