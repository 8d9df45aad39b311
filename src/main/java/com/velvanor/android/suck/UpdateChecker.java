/*
 * Checks for a newer app version by fetching a JSON description over HTTP. run() picks the set URI
 * or the manifest default, checks the network unless told not to, notifies the delegate and starts
 * an AsyncTask. The task downloads and parses the JSON in the background; back on the main thread,
 * taskCompleted clears the running flag and reports either an UpdateInfo or an error code. Only
 * one check may run at a time per instance, and cancel() ends the current one with ERROR_CANCELED.
 * The installed version code, read at construction, decides whether the fetched version counts as
 * an update.
 */
package com.velvanor.android.suck;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.velvanor.android.MiscUtil;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UpdateChecker {
    /**
     * Result passed to updateCheckerDidFinish; isUpdateAvailable compares the fetched version code
     * with the installed one.
     */
    public static interface UpdateInfo {
        public boolean isUpdateAvailable();
        public String getVersionName();
        public int getVersionCode();
        public Uri getUpdateUri();
        public Uri getDetailUri();
        public JSONObject getExtra();
    }

    static final String TAG = "UpdateChecker";

    /**
     * Error codes handed to updateCheckerDidFinishWithError; ERROR_NONE, which is 0, is the only
     * value UpdateInfoImpl treats as success.
     */
    static final int ERROR_NONE = 0;
    static final int ERROR_MISC = 1;
    static final int ERROR_CANCELED = 2;
    static final int ERROR_UNEXPECTED_RESPONSE = 3;

    private Context context;
    private UpdateCheckerDelegate delegate;
    /**
     * Set by run() and cleared in taskCompleted; a second run() that passes the uri and network
     * checks while it is set throws.
     */
    private boolean isRunning;
    /**
     * The most recently started task, kept so cancel() can reach it; it is not cleared on
     * completion.
     */
    private Task task;
    private String currentVersionName;
    private int currentVersionCode;
    private Uri uri;
    /**
     * Manifest-supplied fallback that getRequestUri uses when no uri has been set.
     */
    private Uri defaultUri;
    /**
     * When true, run() skips both the connectivity check and the delegate's network veto.
     */
    private boolean ignoresNetworkStatus;

    private UpdateChecker() { }

    /**
     * Reads the package version and the default URI immediately, so the context must be able to
     * resolve its own package.
     */
    public UpdateChecker(Context aContext) {
        this.context = aContext;
        setup();
    }

    public UpdateChecker(Context aContext, UpdateCheckerDelegate aDelegate) {
        this(aContext);
        setDelegate(aDelegate);
    }

    public UpdateChecker(Context context, boolean showsUpdateUnavailable) {
        // Installs the default delegate; passing false suppresses the "no new update" alert.
        this(context, new UpdateCheckerDefaultDelegate(context, showsUpdateUnavailable));
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Returns uri used to access version infomation.
     * This method will return null if not set by {@link #setUri(Uri)}.
     */

    public Uri getUri() {
        return this.uri;
    }

    /**
     * Sets uri to access version info.
     */

    public void setUri(Uri aUri) {
        this.uri = aUri;
    }

    public void setUri(String uriString) {
        this.setUri(Uri.parse(uriString));
    }

    private Uri getDefaultUri() {
        return this.defaultUri;
    }

    /**
     * Returns delegate for the checker.
     * If not set, calling {@link #run()} will set an
     * {@link UpdateCheckerDefaultDelegate}.
     */

    public UpdateCheckerDelegate getDelegate() {
        return this.delegate;
    }

    /**
     * Sets delegate for the checker.
     * @param aDelegate
     */

    public void setDelegate(UpdateCheckerDelegate aDelegate) {
        this.delegate = aDelegate;
    }

    int getCurrentVersionCode() {
        return this.currentVersionCode;
    }

    String getCurrentVersionName() {
        return this.currentVersionName;
    }

    public boolean getIgnoresNetworkStatus() {
        return this.ignoresNetworkStatus;
    }

    public void setIgnoresNetworkStatus(boolean flag) {
        this.ignoresNetworkStatus = flag;
    }

    /**
     * Reads the installed version and the optional manifest meta-data
     * "com.velvanor.UpdateChecker.VersionInfoUri", which is used when no uri is set.
     */
    private void setup() {
        final PackageManager packageManager = context.getPackageManager();
        final String packageName = context.getPackageName();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, e);
        }

        this.currentVersionCode = packageInfo.versionCode;
        this.currentVersionName = packageInfo.versionName;

        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The default URI is optional: missing metadata or a missing key leaves defaultUri null.
        if (applicationInfo != null && applicationInfo.metaData != null) {
            final String defaultUriString = applicationInfo.metaData.getString("com.velvanor.UpdateChecker.VersionInfoUri");
            if (defaultUriString != null) {
                this.defaultUri = Uri.parse(defaultUriString);
            }
        }
    }

    /**
     * Start checking update.
     *
     * @return true if started, otherwise false.
     */
    public boolean run() {
        boolean startedRunning = false;
        // A default delegate is installed lazily because run() and checkNetworkStatus call the
        // delegate without null checks.
        if (this.delegate == null) {
            this.delegate = new UpdateCheckerDefaultDelegate(context);
        }
        final Uri uri = this.getRequestUri();
        if (uri == null) {
            // With neither a set uri nor a manifest uri, nothing starts and false is returned.
            Log.w(TAG, "uri unspecified.");
        } else if (checkNetworkStatus()) {
            // start task
            if (this.isRunning) {
                // The running check comes after the network check, so an offline call returns
                // false even while a task is running.
                throw new IllegalStateException("already running");
            }
            this.isRunning = true;
            // The delegate hears of the start before the task is created, so
            // updateCheckerWillStart precedes the finish callbacks.
            this.delegate.updateCheckerWillStart(this);
            this.task = this.startBackgroundTask(uri);
            startedRunning = true;
        }
        return startedRunning;
    }

    private Task startBackgroundTask(Uri uri) {
        // start background task
        final UpdateChecker checker = this;
        Task task = new Task() {
            @Override
            protected UpdateInfoImpl doInBackground(Uri... params) {
                // Runs off the main thread; a null JSON object means the fetch or the parse
                // failed.
                final JSONObject jsonUpdateInfo = fetchUpdateInfo(params[0]);
                return jsonUpdateInfo == null ? new UpdateInfoImpl(ERROR_UNEXPECTED_RESPONSE) : new UpdateInfoImpl(jsonUpdateInfo, checker);
            }

            @Override
            protected void onCancelled() {
                // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the
                // delegate still gets exactly one completion.
                taskCompleted(this, new UpdateInfoImpl(ERROR_CANCELED));
            }

            @Override
            protected void onPostExecute(UpdateInfoImpl result) {
                // Both branches of doInBackground return an object, so ERROR_MISC here is only a
                // guard.
                if (result == null) {
                    result = new UpdateInfoImpl(ERROR_MISC);
                }
                taskCompleted(this, result);
            }
        };
        task.execute(uri);
        return task;
    }

    /**
     * Turns transport errors and unparseable bodies into null instead of exceptions; each failure
     * is only logged.
     */
    private JSONObject fetchUpdateInfo(Uri uri) {
        Log.d(TAG, "fetch "+uri.toString());
        byte[] bytes = null;
        try {
            bytes = this.getHttpUri(uri);
        } catch (ClientProtocolException e) {
            Log.w(TAG, e);
        } catch (IllegalStateException e) {
            Log.w(TAG, e);
        } catch (IOException e) {
            Log.w(TAG, e);
        }

        JSONObject jsonUpdateInfo = null;
        try {
            // The cast fails for a body that is valid JSON but not an object, such as an array,
            // and the catch below turns that into null as well.
            jsonUpdateInfo = bytes == null ?
                null :
                (JSONObject)new JSONTokener(new String(bytes)).nextValue();
        } catch (Exception e1) {
            Log.w(TAG, e1);
        }

        return jsonUpdateInfo;
    }

    /**
     * Returns the body only for status 200 within the size limit; other statuses and oversize
     * bodies give null.
     */
    private byte[] getHttpUri(Uri uri) throws ClientProtocolException, IllegalStateException, IOException {
        byte[] bytes = null;
        HttpGet req = new HttpGet(uri.toString());
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpResponse resp = client.execute(req);
            if (resp != null) {
                final int statusCode = resp.getStatusLine().getStatusCode();
                if (statusCode != HttpStatus.SC_OK) {
                    Log.w(TAG, "unexpected status code: " + statusCode);
                } else {
                    // get the response if the content-length is less than 1MiB.
                    final HttpEntity ent = resp.getEntity();
                    // A body of exactly 1048576 bytes still passes, and an unknown length (-1) is
                    // never rejected here.
                    if (ent.getContentLength() > this.maxJsonLength()) {
                        Log.w(TAG, "content-length too long ("+ent.getContentLength()+")");
                    } else {
                        bytes = MiscUtil.bytesWithContentsOfInputStream(ent.getContent());
                    }
                }
            }
        } finally {
            // Shutting down in finally releases the connection on every path, including thrown IO
            // errors.
            client.getConnectionManager().shutdown();
        }
        return bytes;
    }

    /**
     * Maximum json length this implementation will accept.
     * Current value of maximum length is 1MiB.
     * @return Maximum json length this implementation will accept.
     */

    public long maxJsonLength() {
        // 1024 * 1024 = 1048576 bytes; subclasses can override this to change the limit getHttpUri
        // applies.
        return 1024 * 1024; // 1 Mib
    }

    private void taskCompleted(Task task, UpdateInfoImpl result) {
        // Cleared before the delegate is called, so the delegate may start another run() from its
        // callback.
        this.isRunning = false;
        if (result.isError()) {
            this.delegate.updateCheckerDidFinishWithError(this, result.getErrorCode());
        } else {
            this.delegate.updateCheckerDidFinish(this, result);
        }
    }

    /**
     * Cancel current running task.
     * @return true if task was canceled.
     * Otherwise false. (e.g. if task already finished.)
     */

    public boolean cancel() {
        // Returns false when no task was ever started. AsyncTask.cancel(true) also interrupts the
        // background thread, and it returns false for a task that has already finished.
        boolean succeeded = false;
        if (this.task != null) {
            succeeded = this.task.cancel(true);
        }
        return succeeded;
    }

    /**
     * Allowed when the check is ignored; otherwise refused when there is no active network, and
     * left to the delegate's decision when there is one.
     */
    private boolean checkNetworkStatus() {
        boolean allowed = true;
        if (!getIgnoresNetworkStatus()) {
            final ConnectivityManager connectivityManager =
                (ConnectivityManager)context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                Log.w(TAG, "getActiveNetworkInfo() => null");
                allowed = false;
            } else if (!this.delegate.updateCheckerShouldStartWithNetworkStatus(this, networkInfo)) {
                allowed = false;
            }
        }
        return allowed;
    }

    /**
     * A uri set through setUri takes precedence over the manifest default.
     */
    private Uri getRequestUri() {
        Uri uri = this.getUri();
        if (uri == null) {
            uri = this.getDefaultUri();
        }
        return uri;
    }

    /**
     * Task type of this class.
     */

    private static abstract class Task extends AsyncTask<Uri, Void, UpdateInfoImpl> { }

    /**
     * Either an error (non-zero errorCode) or a validated update description; the error
     * constructor leaves all version fields unset.
     */
    static class UpdateInfoImpl implements UpdateInfo {
        private int errorCode;
        private boolean isUpdateAvailable;
        private String versionName;
        private int versionCode;
        private Uri updateUri;
        private Uri detailUri;
        private JSONObject extra;

        private UpdateInfoImpl() { }

        UpdateInfoImpl(int anErrorCode) {
            this.errorCode = anErrorCode;
        }

        /**
         * The "package" field must equal this app's package name, and then versionName, a positive
         * versionCode and updateUri must all be present; any failure becomes
         * ERROR_UNEXPECTED_RESPONSE.
         */
        UpdateInfoImpl(JSONObject jsonObject, UpdateChecker checker) {
            boolean valid = true;
            if (valid) {
                final Context context = checker.getContext();
                final String packageName = jsonObject.optString("package", null);
                valid = context.getPackageName().equals(packageName);
            }
            if (valid) {
                // TODO: versionCode, versionName の関係をチェックする
                this.versionName = jsonObject.optString("versionName", null);
                this.versionCode = jsonObject.optInt("versionCode", -1);
                final String updateUriString = jsonObject.optString("updateUri", null);
                this.updateUri = (updateUriString == null) ? null : Uri.parse(updateUriString);
                final String detailUriString = jsonObject.optString("detailUri", null);
                this.detailUri = detailUriString == null ? null : Uri.parse(detailUriString);
                // extra defaults to an empty object, so getExtra never returns null for a valid
                // response.
                this.extra = jsonObject.optJSONObject("extra");
                if (this.extra == null) {
                    this.extra = new JSONObject();
                }

                valid = this.versionName != null && this.versionCode > 0 && this.updateUri != null;
            }
            if (!valid) {
                this.errorCode = ERROR_UNEXPECTED_RESPONSE;
            } else {
                // An update is available only for a strictly higher code: installed 12 against
                // fetched 13 gives true, while 12 against 12 gives false.
                this.isUpdateAvailable = (checker.getCurrentVersionCode() >= this.versionCode) ? false : true;
            }
        }

        /**
         * Returns if this instance represents error.
         *
         * @return true if this instance represents error.
         */

        public boolean isError() {
            return this.errorCode != 0;
        }

        public int getErrorCode() {
            return this.errorCode;
        }

        /**
         * Returns if update is available.
         *
         * @return true if update is available. Otherwise false.
         */

        public boolean isUpdateAvailable() {
            return this.isUpdateAvailable;
        }

        public String getVersionName() {
            return this.versionName;
        }

        public int getVersionCode() {
            return this.versionCode;
        }

        public Uri getUpdateUri() {
            return this.updateUri;
        }

        public Uri getDetailUri() {
            return this.detailUri;
        }

        public JSONObject getExtra() {
            return this.extra;
        }
    }
}
