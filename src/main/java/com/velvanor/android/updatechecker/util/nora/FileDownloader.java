package com.velvanor.android.updatechecker.util.nora;

import android.net.Uri;

import java.io.OutputStream;

/**
 * Downloads a file into a stream in the background and reports on the main thread.
 */
public interface FileDownloader {

    interface StateListener {
        /** totalBytesExpected is -1 when the size is unknown. */
        void onProgress(long totalBytesRead, long totalBytesExpected);
        void onFinish();
        void onFailure();
    }

    interface Cancellable {
        void cancel();
    }

    Cancellable download(Uri uri, OutputStream outputStream, StateListener stateListener);
}
