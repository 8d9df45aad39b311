package com.velvanor.android.pullnotification;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.velvanor.android.MiscUtil;
import com.velvanor.android.updatechecker.util.CompanyUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * An fetcher for pull-notification.
 *
 * Typical usage of this class would be:
 *
 * <pre>
 * // in onCreate
 * mClient = new NotificationClient(this, new NotificationClientDelegate() { ... });
 *
 * // in onResume
 * mClient.run(new RequestAttributes().sequence(0));
 * </pre>
 */
public class NotificationClient {
    /**
     * No error occured.
     */
    public static final int ERROR_NONE = 0;
    /**
     * Unspecified error.
     */
    public static final int ERROR_MISC = 1;
    /**
     * The request was canceled.
     */
    public static final int ERROR_CANCELED = 2;
    // The response was missing or not a valid notification
    public static final int ERROR_UNEXPECTED_RESPONSE = 3;

    static final String TAG = NotificationClient.class.getSimpleName();

    private Context context;
    private NotificationClientDelegate delegate;
    private boolean isRunning;
    private NotificationClient.Task task;

    private NotificationClient() {
    }

    /**
     * Create an instance.
     *
     * @param context the active context.
     */
    public NotificationClient(Context context) {
        this.context = context;
    }

    /**
     * Create an instance.
     *
     * @param context the active context.
     * @param delegate the delegate for the receiver.
     */
    public NotificationClient(Context context, NotificationClientDelegate delegate) {
        this(context);
        setDelegate(delegate);
    }

    public Context getContext() {
        return this.context;
    }

    public NotificationClientDelegate getDelegate() {
        return this.delegate;
    }

    /**
     * @param delegate the delegate for the receiver.
     */
    public void setDelegate(NotificationClientDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Checks the server to see if there is an notification to show.
     *
     * @param attrs details of the request. You may need call attrs.sequence() to avoid fetching older notification.
     * @return true if the request have started, false if the network state didn't allow it.
     * @throws IllegalStateException if already running, or the sequence, the delegate or the host is missing.
     */
    public boolean run(RequestAttributes attrs) {
        if (isRunning) {
            throw new IllegalStateException("already running");
        }
        if (attrs.sequence == null) {
            throw new IllegalStateException("current sequence is not given");
        }
        if (this.delegate == null) {
            throw new IllegalStateException("delegate is null");
        }

        final RequestAttributes options = new RequestAttributes(attrs);
        if (options.packageId == null) {
            options.packageId(this.context.getPackageName());
        }
        if (options.company == null) {
            options.company(CompanyUtil.companyFromPackageId(options.packageId));
        }
        if (options.locale == null) {
            options.locale(Locale.getDefault());
        }
        if (options.timeout == null) {
            options.timeout = 10000;
        }
        Uri jsonUri = options.uri;
        if (jsonUri == null) {
            String prefix = options.getHost();
            if (TextUtils.isEmpty(prefix)) {
                throw new IllegalStateException("host/company is empty");
            }
            final Uri.Builder builder = Uri.parse("http://" + prefix + "/notification/").buildUpon();
            builder.appendPath(options.platform);
            builder.appendPath(options.packageId);
            builder.appendEncodedPath("spec.json");
            builder.appendQueryParameter("sequence", "" + options.sequence);
            builder.scheme(options.shouldUseSSL() ? "https" : "http");
            jsonUri = builder.build();
        }

        boolean started = false;
        if (options.shouldRunRegardlessNetworkState || checkNetworkStatus()) {
            isRunning = true;
            delegate.notificationClientWillSendRequest(this);
            task = startBackgroundTask(jsonUri, options);
            started = true;
        }

        return started;
    }

    private boolean checkNetworkStatus() {
        final ConnectivityManager cm = (ConnectivityManager)this.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            Log.w(TAG, "getActiveNetworkInfo() => null");
            return false;
        }
        return delegate.notificationClientShouldStartWithNetworkStatus(this, info);
    }

    private NotificationClient.Task startBackgroundTask(final Uri jsonUri, final RequestAttributes options) {
        final NotificationClient.Task task = new NotificationClient.Task() {
            @Override
            protected NotificationImpl doInBackground(Uri... params) {
                final Uri uri = params[0];
                final JSONObject json = fetchNotification(uri, options.timeout.intValue());
                return (json == null) ? new NotificationImpl(NotificationClient.ERROR_UNEXPECTED_RESPONSE) : new NotificationImpl(json, options);
            }

            @Override
            protected void onCancelled() {
                taskCompleted(this, new NotificationImpl(NotificationClient.ERROR_CANCELED));
            }

            @Override
            protected void onPostExecute(NotificationImpl result) {
                if (result == null) {
                    result = new NotificationImpl(NotificationClient.ERROR_MISC);
                } else {
                    result.setDefaultLocale(options.locale);
                }
                taskCompleted(this, result);
            }
        };
        task.execute(jsonUri);
        return task;
    }

    private JSONObject fetchNotification(Uri jsonUri, int timeout) {
        Log.d(TAG, "fetch " + jsonUri.toString());
        byte[] jsonData = null;
        try {
            jsonData = getHttpUri(jsonUri, timeout);
        } catch (IllegalStateException e) {
            Log.w(TAG, e);
        } catch (IOException e) {
            Log.w(TAG, e);
        }
        JSONObject json = null;
        try {
            json = (jsonData == null) ? null : (JSONObject)new JSONTokener(new String(jsonData)).nextValue();
        } catch (Exception e) {
            Log.w(TAG, e);
        }
        return json;
    }

    private byte[] getHttpUri(Uri uri, int timeout) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection)new URL(uri.toString()).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        try {
            connection.connect();
            final byte[] data;
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "unexpected status code: " + connection.getResponseCode());
                data = null;
            } else {
                data = MiscUtil.bytesWithContentsOfInputStream(connection.getInputStream(), maxJsonLength());
            }
            return data;
        } finally {
            connection.disconnect();
        }
    }

    public long maxJsonLength() {
        return 1*1024*1024; // 1MiB
    }

    private void taskCompleted(NotificationClient.Task t, NotificationImpl notification) {
        this.isRunning = false;
        if (notification.isError()) {
            delegate.notificationClientDidFinishWithError(this, notification.getErrorCode());
        } else {
            delegate.notificationClientDidFinish(this, notification);
        }
    }

    /**
     * Cancel the internal asynchronous task for the receiver.
     * After calling this, classes conforms to NotificationClientDelegate might get informed for errors to complete the call immediately.
     *
     * @return true if any on-going tasks have been canceled,<br/>
     *         false if no tasks were running or already canceled.
     */
    public boolean cancel() {
        return this.task == null ? false : this.task.cancel(true);
    }

    private static abstract class Task extends AsyncTask<Uri, Void, NotificationImpl> {
    }
}
