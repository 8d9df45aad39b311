/*
 * Checks a remote JSON spec for a newer version of an app and reports the outcome to a delegate.
 * run() works on a copy of the request options and fills in missing values from the context and
 * built-in defaults. It then builds the spec URI, optionally asks the delegate about the active
 * network, and starts an AsyncTask that fetches and parses the JSON off the main thread. Results,
 * errors and cancellations all pass through taskCompleted, which clears the running flag before
 * calling the delegate. run() throws if a check is already in progress or no delegate is set.
 */
package com.velvanor.android.updatechecker;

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
import java.util.Locale;

import org.json.JSONObject;
import org.json.JSONTokener;

public class UpdateChecker
{

  /**
   * Codes handed to updateCheckerDidFinishWithError; a VersionInfoImpl whose code is ERROR_NONE
   * counts as a success.
   */
  public static final int ERROR_NONE                  = 0;
  public static final int ERROR_MISC                  = 1;
  public static final int ERROR_CANCELED              = 2;
  public static final int ERROR_UNEXPECTED_RESPONSE   = 3;

  static final String TAG = "UpdateChecker";
  
  private static abstract class Task extends AsyncTask<Uri, Void, VersionInfoImpl>
  {}

  private Context context;
  private Task    task;
  private UpdateCheckerDelegate delegate;

  /**
   * Set by run() just before the task starts and cleared in taskCompleted, so one instance cannot
   * run overlapping checks.
   */
  private boolean isRunning;

  private UpdateChecker()
  {}

  public UpdateChecker(Context context)
  {
    this.context = context;
  }

  public UpdateChecker(Context context, UpdateCheckerDelegate delegate)
  { this(context); setDelegate(delegate); }

  public Context getContext()
  {
    return context;
  }

  public UpdateCheckerDelegate getDelegate()
  {
    return delegate;
  }

  public void setDelegate(UpdateCheckerDelegate delegate)
  {
    this.delegate = delegate;
  }

  public boolean run()
  {
    return run(new UpdateCheckerRequestOptions());
  }

  /**
   * Returns false, without calling updateCheckerWillStart, when the network check fails; returns
   * true once the background task has been started.
   */
  public boolean run(final UpdateCheckerRequestOptions baseOptions)
  {
    if(isRunning)
    { throw new IllegalStateException("already running"); }
    if(delegate == null)
    { throw new IllegalStateException("delegate is null"); }

    // clone
    //
    final UpdateCheckerRequestOptions options = new UpdateCheckerRequestOptions(baseOptions);

    // fill out missing values
    //
    if(options.packageId == null)
    { options.packageId(context.getPackageName()); }
    // The company is derived from the package id, so packageId must be filled in first; all
    // filling happens on the copy, never on the caller's options.
    if(options.company == null)
    { options.company(CompanyUtil.companyFromPackageId(options.packageId)); }
    if(options.locale == null)
    { options.locale(Locale.getDefault()); }
    if(options.versionCode == null)
    { options.versionCode = getCurrentVersionCode() ; }
    // The default of 10000 ms is used for both the connect timeout and the read timeout.
    if(options.timeout == null)
    { options.timeout = 10*1000; }

    // URI
    //
    Uri uri = options.uri;
    if(uri == null)
    {
      final String hostname = options.getHost();
      if(TextUtils.isEmpty(hostname))
      { throw new IllegalStateException("host/company is empty"); }
      uri = Uri.parse("http://"+hostname+"/version/")
        .buildUpon()
        .appendPath(options.platform)
        .appendPath(options.packageId)
        .appendEncodedPath("spec.json")
        .scheme(options.shouldUseSSL() ? "https" : "http")
        .build();
    }

    // When shouldRunRegardlessNetworkState is false, no active network or a veto from the delegate
    // returns false before any state changes.
    if(!options.shouldRunRegardlessNetworkState && !checkNetworkStatus())
    { return false; }

    isRunning = true;
    delegate.updateCheckerWillStart(this);

    task = startBackgroundTask(uri, options);
    return true;
  }

  /**
   * Reads the versionCode of the context's own package through PackageManager.
   */
  public static int getApplicationVersionCode(Context context)
  {
    PackageInfo info = null;
    PackageManager pm = context.getPackageManager();
    try
    { info = pm.getPackageInfo(context.getPackageName(), 0); }
    catch (android.content.pm.PackageManager.NameNotFoundException ex)
    { Log.w(TAG, ex); }
    return info.versionCode;
  }

  private int getCurrentVersionCode()
  { return getApplicationVersionCode(context); }

  /**
   * A null active network counts as offline; otherwise the delegate decides from the NetworkInfo.
   */
  private boolean checkNetworkStatus()
  {
    final ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    final NetworkInfo ni = cm.getActiveNetworkInfo();
    if(ni == null)
    {
      Log.w(TAG, "getActiveNetworkInfo() => null");
      return false;
    }
    return delegate.updateCheckerShouldStartWithNetworkStatus(this, ni);
  }
  
  /**
   * doInBackground runs on a worker thread. AsyncTask then calls either onPostExecute or
   * onCancelled on the main thread, and both paths end in taskCompleted.
   */
  private Task startBackgroundTask(final Uri uri, final UpdateCheckerRequestOptions options)
  {
    Task task = new Task() {
      protected VersionInfoImpl doInBackground(Uri... params)
      {
        final JSONObject obj = fetchUpdateInfo(params[0], options.timeout);
        // A null object (I/O error, non-200 status or parse failure) becomes
        // ERROR_UNEXPECTED_RESPONSE; otherwise the constructor validates the JSON and may set that
        // same code.
        return (obj==null) ? new VersionInfoImpl(ERROR_UNEXPECTED_RESPONSE) : new VersionInfoImpl(obj, options);
      }
      protected void onPostExecute(VersionInfoImpl result)
      {
        if(result == null) { result = new VersionInfoImpl(ERROR_MISC); }
        else {
          // The locale and installed version code are attached on the main thread so that
          // getMessage and isUpdateAvailable have them.
          result.setDefaultLocale(options.locale);
          result.setCurrentVersionCode(options.versionCode);
        }
        taskCompleted(this,result);
      }
      protected void onCancelled()
      {
        taskCompleted(this,new VersionInfoImpl(ERROR_CANCELED));
      }
    };
    task.execute(uri);
    return task;
  }

  /**
   * Logs every failure and returns null instead of throwing; a top-level JSON value that is not an
   * object fails the cast and is caught here.
   */
  private JSONObject fetchUpdateInfo(Uri uri, int timeoutMSec)
  {
    Log.d(TAG, "fetch " + uri.toString());
    byte[] data = null;
    try
    { data = getHttpUri(uri, timeoutMSec ); }
    catch (IllegalStateException ex)
    {
      Log.w(TAG, ex);
    }
    catch (IOException ex)
    {
      Log.w(TAG, ex);
    }
    JSONObject obj = null;
    try
    { obj = (data==null) ? null : (JSONObject)new JSONTokener(new String(data)).nextValue(); }
    catch(Exception ex)
    { Log.w(TAG, ex); }
    return obj;
  }

  /**
   * Returns null for any status other than 200. The body read is limited by maxJsonLength(), and
   * the connection is disconnected on every path.
   */
  private byte[] getHttpUri(Uri uri, int timeoutMSec) throws IOException
  {
    final URL url = new URL(uri.toString());
    HttpURLConnection connection = (HttpURLConnection)url.openConnection();
    connection.setConnectTimeout(timeoutMSec);
    connection.setReadTimeout(timeoutMSec);
    try
    {
      connection.connect();
      if(connection.getResponseCode() != HttpURLConnection.HTTP_OK)
      {
        Log.w(TAG, "unexpected status code: "+connection.getResponseCode());
        return null;
      }
      return MiscUtil.bytesWithContentsOfInputStream(connection.getInputStream(), maxJsonLength());
    }
    finally
    { connection.disconnect(); }
  }

  /**
   * 1024*1024 = 1048576 bytes.
   */
  public long maxJsonLength()
  { return 1024*1024; }

  private void taskCompleted(final Task task, final VersionInfoImpl result)
  {
    isRunning = false;
    if(result.isError())
    { delegate.updateCheckerDidFinishWithError(this, result.getErrorCode()); }
    else
    { delegate.updateCheckerDidFinish(this, result); }
  }

  /**
   * Returns false if run() never started a task. Otherwise AsyncTask.cancel(true) may interrupt
   * the worker, and onCancelled then reports ERROR_CANCELED.
   */
  public boolean cancel()
  { return (task == null) ? false : task.cancel(true); }

}
