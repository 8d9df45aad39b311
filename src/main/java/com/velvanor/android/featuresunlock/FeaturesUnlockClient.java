/*
 * Asks a server whether the app's restricted features are unlocked and reports the yes/no answer
 * to a callback. run copies the caller's options and fills missing values from the running app. It
 * then builds a /boot request URI unless one was given, optionally checks connectivity, and starts
 * an AsyncTask. The task fetches the response, parses it as a JSON object and reads its "data1"
 * flag. Completion or cancellation clears isRunning and calls the callback, so a callback must be
 * set before run and only one run may be active at a time.
 */
package com.velvanor.android.featuresunlock;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * アプリの機能制限をインターネット経由で解除するためのクライアント。
 */
public class FeaturesUnlockClient {
    /**
     * Log tag shared by every debug and warning message in this class.
     */
    static final String TAG = "AccLog";

    // hidden stuff
    private FeaturesUnlockClient() {}

    /**
     * コンストラクタ。
     * @param context
     */
    public FeaturesUnlockClient(Context context) {
        this.context = context;
    }

    /** すべてのオプションのデフォルトを指定してクライアントを実行。 **/
    public boolean run() {
        return run(new FeaturesUnlockRequestOptions());
    }
    /**
     * 与えられたオプションでクライアントを実行。
     *
     * オプションに未設定のものがある場合は、アプリケーションのデフォルト値が採用される。
     * また未設定のオプションがあった場合、インスタンス自身ではオプションの値はキャッシュされない。
     * そのため次に同じオプションで実行する場合には、同じオプションをもう一度渡してやる必要がある。
     *
     * @param opts
     * @return 正しく開始されれば true。
     */
    public boolean run(FeaturesUnlockRequestOptions opts) {
        // isRunning is set when a task starts and cleared only in taskCompleted, so calling run
        // again before the callback fires throws.
        if(isRunning)
            throw new IllegalStateException("already running");
        // Checked up front because taskCompleted calls the callback without a null check.
        if(onFinishCallback == null)
            throw new IllegalStateException("calback is null");


        // Defaults are filled into this copy, never into the caller's object.
        opts = new FeaturesUnlockRequestOptions(opts);

        if(opts.packageId == null)
            opts.packageId(context.getPackageName());
        if(opts.company == null)
            opts.company(CompanyUtil.companyOfCurrentApplication(context));
        if(opts.versionString == null)
            opts.versionString(getApplicationVersionString(this.context));
        // Default connect timeout is 10 * 1000 = 10000 ms.
        if(opts.timeout == null)
            opts.timeout(10 * 1000);

        Uri uri = opts.uri;
        if(uri == null) {
            final String host = opts.getHost();
            if(TextUtils.isEmpty(host))
                throw new IllegalStateException("host/company is empty");
            uri = Uri.parse("http://" + host + "/boot")
                    .buildUpon()
                    .appendQueryParameter("bundleId", opts.packageId)
                    .appendQueryParameter("version", opts.versionString)
                    .scheme(opts.shouldUseSSL()? "https": "http")
                    .build();
        }

        // Returning false here means no task was started and the callback will not be called.
        if(!opts.shouldRunRegardlessNetworkState && !checkNetworkStatus())
            return false;

        isRunning = true;
        task = startBackgroundTask(uri, opts);

        return true;
    }
    private Task startBackgroundTask(final Uri uri, final FeaturesUnlockRequestOptions options) {
        final Task task = new Task() {
            protected Boolean doInBackground(Uri... params) {
                // Runs on the background thread; timeout is never null here because run filled it,
                // and I/O or parse failures come back as null JSON and so as false.
                JSONObject json = fetchData(params[0], options.timeout);
                return handleResponse(json);
            }
            protected void onCancelled() {
                // Cancellation is reported to the callback as failure and also clears isRunning.
                taskCompleted(false);
            }
            protected void onPostExecute(Boolean success) {
                if(success == null)
                    taskCompleted(false);
                else
                    taskCompleted(success);
            }
        };
        task.execute(uri);
        return task;
    }
    /**
     * Called from onPostExecute or onCancelled; isRunning is reset before the callback so the
     * callback may start run again.
     */
    private void taskCompleted(boolean success) {
        this.isRunning = false;
        onFinishCallback.onFinish(success);
    }

    private boolean handleResponse(JSONObject json) {
        if(json == null)
            return false;

        // optBoolean yields false when "data1" is missing or cannot be read as a boolean, so an
        // unexpected body counts as locked.
        return json.optBoolean("data1");
    }

    private Context context;
    private boolean isRunning;

    /** フェッチされたJSONオブジェクトを返す。失敗した場合は null。 */
    private JSONObject fetchData(Uri uri, int timeout) {
        Log.d(TAG, "fetch " + uri.toString());
        // Download errors are logged and leave data null, which skips parsing.
        byte[] data = null;
        try {
            data = getHttpUri(uri, timeout);
        } catch (IllegalStateException e) {
            Log.w(TAG, e);
        } catch (IOException e) {
            Log.w(TAG, e);
        }

        JSONObject json = null;
        try {
            // If the top-level value is not an object, the cast throws and is caught below,
            // leaving json null.
            json = data == null? null: (JSONObject)new JSONTokener(new String(data)).nextValue();
        } catch(Exception ex) {
            Log.w(TAG, ex);
        }
        return json;
    }

    /** Download from HTTP */
    private byte[] getHttpUri(Uri uri, int timeout) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) (new URL(uri.toString()).openConnection());
        conn.setConnectTimeout(timeout);
        conn.connect();
        byte[] ret = null;
        // Any status other than 200 is logged and gives null without reading the body.
        if(conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            Log.w(TAG, "unexpected status code: " + conn.getResponseCode());
        } else {
            ret = MiscUtil.bytesWithContentsOfInputStream(conn.getInputStream(), 256 * 1024L);
        }
        return ret;
    }

    /**
     * アプリケーションのバージョンを取得する
     * 
     * @param context アプリケーションのコンテキスト
     * @return バージョン名の文字列
     */
    public static String getApplicationVersionString(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            // Looks up the app's own package to read its versionName.
            info = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, e);
        }
        return info.versionName;
    }

    public boolean cancel() {
        // Returns false if run never started a task; otherwise AsyncTask.cancel(true) is used,
        // which returns false for a task that has already finished.
        return task == null? false: task.cancel(true);
    }

    private boolean checkNetworkStatus() {
        ConnectivityManager cmanager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network is checked; one that exists but is not connected also counts as
        // offline.
        NetworkInfo ni = cmanager.getActiveNetworkInfo();
        if(ni == null) {
            // null if no active network is found.
            Log.w(TAG, "getActiveNetworkInfo() => null");
            return false;
        }
        return ni.isConnected();
    }

    /**
     * Takes a Uri, reports no progress and yields the unlock result as a Boolean.
     */
    private static abstract class Task extends AsyncTask<Uri, Void, Boolean> {
    }
    private Task task;
    /**
     * Must be set before run, which throws otherwise.
     */
    private OnFinishCallback onFinishCallback;
    public OnFinishCallback getOnFinishCallback() { return onFinishCallback; }
    public void setOnFinishCallback(OnFinishCallback cb) { onFinishCallback = cb; }

    public interface OnFinishCallback {
        void onFinish(boolean result);
    }
}
