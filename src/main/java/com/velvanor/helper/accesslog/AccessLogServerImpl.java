/*
 * Sends a GET request to an access log URL each time access() is called, and hands the result to a
 * ResultListener. The constructors turn a base URI and a package id into a provider URI that
 * carries a site parameter, read the user agent, and set up CookieSyncManager. access() starts an
 * AsyncTask whose background step calls performHttpGet. That method copies the WebKit cookies for
 * the provider host into the request and writes the client's cookies back after a 200 response.
 * The outcome becomes a Runnable that onPostExecute runs, so the listener gets either the body or
 * an Error on the UI thread.
 */
package com.velvanor.helper.accesslog;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.velvanor.util.Common;

import java.io.IOException;
import java.net.ProxySelector;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * アクセスログサーバへのアクセスを行う
 * CookieはHttp GetのCookieで送る
 */
public final class AccessLogServerImpl implements AccessLogServer {

	/**
	 * Default base URI; buildProviderUriWithPackageId appends the site query parameter to it.
	 */
	public static final Uri URI_PRODUCTION =
			Uri.parse("http://log.example/accesslog.php");

	private static String getPackageId(Context context) {
		return context.getPackageName();
	}

	/**
	 * Rejects a null or empty package id, then adds site=backflip.<packageId>; for package id
	 * com.a.b the query becomes ?site=backflip.com.a.b.
	 */
	private static Uri buildProviderUriWithPackageId(Uri uri, String packageId) {
		if (TextUtils.isEmpty(packageId)) throw new IllegalArgumentException("packageId cannot be null");
		return uri.buildUpon().appendQueryParameter("site", "backflip." + packageId).build();
	}

	private Context context;
	private String userAgentString;


	private AccessLogServerImpl() { }

	/**
	 * Constructs a host using the context's package name as packageId.
	 */
	public AccessLogServerImpl(Context context) {
		this(context, getPackageId(context));
	}

	public AccessLogServerImpl(Context context, String packageId) {
		this(context, packageId, URI_PRODUCTION);
	}

	/**
	 * Builds the provider URI from any base URI with the same site parameter.
	 */
	public AccessLogServerImpl(Context context, String packageId, Uri baseUri) {
		this(context, buildProviderUriWithPackageId(baseUri, packageId));
	}

	/**
	 * Constructs a host with specified providerUrl.
	 * @param context may be either application context or activity context.
	 * @param providerUri the access log url to request.
	 */
	private AccessLogServerImpl(Context context, Uri providerUri) {
		this.context = context;
		this.providerUri = providerUri;

		userAgentString = Common.getUserAgentString(context);

		// CookieManager が持つWebkitセッションクッキーと自前のapacheクライアントクッキーとの同期を取る
		CookieSyncManager.createInstance(context);
	}

	/**
	 * The full request URI, site parameter included; its host is also the domain used to read and
	 * write cookies.
	 */
	private Uri providerUri;

	/**
	 *
	 * @param resultListener called on post execute.
	 * result string is the response body of the access log server.
	 * @return the started task
	 */
	@Override
	public Task access(ResultListener resultListener){
		// Each call starts a new task, and the Task returned here is the same object passed back
		// to the listener.
		TaskImpl task = new TaskImpl(resultListener);
		task.execute();
		return task;
	}

	private final class TaskImpl extends AsyncTask<Void, Void, Runnable> implements Task {

		TaskImpl(ResultListener listener){
			resultListener = listener;
		}

		private Task getTask(){ return this; }

		private AccessLogServer.ResultListener resultListener;

		@Override
		protected Runnable doInBackground(Void... params) {
			// An unchecked exception from the request becomes an error callback, so the listener
			// still hears back.
			try {
				return _doInBackground();
			} catch (Exception ex) {
				return errorRunnable(new ErrorImpl(ex));
			}
		}

		private Runnable _doInBackground() {
			String result = null;
			try {
				result = performHttpGet(providerUri.toString());
			} catch (IOException e) {
				return errorRunnable(new ErrorImpl(e));
			}

			// A null body (any non-200 status) or an empty body is reported as an unexpected
			// response error.
			return TextUtils.isEmpty(result) ? errorRunnable(new ErrorImpl("unexpected response"))
					: successRunnable(result);
		}

		@Override
		protected void onPostExecute(Runnable runnable) {
			// Runs on the UI thread, so the listener callbacks run there too.
			runnable.run();
		}

		/**
		 * When the task is cancelled, onPostExecute is skipped, so the listener gets no callback.
		 */
		@Override
		protected void onCancelled() {

		}

		private Runnable successRunnable(final String result){
			return new Runnable() {
				@Override
				public void run() {
					resultListener.onSuccess(getTask(), result);
				}
			};
		}

		private Runnable errorRunnable(final Error error){
			return new Runnable() {
				@Override
				public void run() {
					resultListener.onError(getTask(), error);
				}
			};
		}
	}

	/**
	 * Parses the WebKit cookie string for the provider host, such as a=1; b=2, into cookies bound
	 * to that host. It returns null when there is no cookie, so the client keeps its default
	 * store.
	 */
	private CookieStore getCookieStore(){
		CookieStore cookie_store = new BasicCookieStore();
		// WebKitのセッションクッキーを取得する(あれば)
		String cookie = CookieManager.getInstance().getCookie( providerUri.getHost() );
		Log.v("cookieString", cookie != null ? "has cookie" : "no cookie");
		if( cookie != null && cookie.length() > 0 ) {
			String[] cookieField = cookie.split( ";" );
			for( int i = 0; cookieField.length > i; i++ ) {
				// Splitting only at the first = keeps values that contain = intact: x=a=b gives
				// name x and value a=b. Parts with no = are skipped.
				String[] temp = cookieField[i].trim().split( "=", 2 );
				if( temp.length == 2 ) {
					BasicClientCookie sync_cookie = new BasicClientCookie( temp[0], temp[1] );
					sync_cookie.setDomain( providerUri.getHost() );
					cookie_store.addCookie( sync_cookie );
				}
			}
		}
		else {
			cookie_store = null;
		}
		return cookie_store;
	}

	private String performHttpGet(String url) throws IOException{
		Log.v("accesslog",""+url);

		CookieStore cookie_store = getCookieStore();

		HttpGet request = new HttpGet(url);
		// A fresh client is made for each request, and its connection manager is shut down in the
		// finally block.
		DefaultHttpClient client = new DefaultHttpClient();
		// The system proxy setting (http.proxyHost, http.proxyPort) routes the request, as HttpURLConnection does.
		client.setRoutePlanner(new SystemDefaultRoutePlanner(ProxySelector.getDefault()));
		if( cookie_store != null ) {
			Log.v("cookieString", "has cookie string");
			client.setCookieStore( cookie_store );
		}

		HttpParams params = client.getParams();
		params.setParameter( "http.useragent", userAgentString );
		try {
			HttpResponse response = client.execute(request);

			String entity = null;

			// Only a 200 response copies cookies back into WebKit and reads the body as UTF-8; any
			// other status returns null.
			if (HttpStatus.SC_OK == (response.getStatusLine().getStatusCode())) {
				CookieStore storedCookie = client.getCookieStore();
				List<Cookie> cookie_lists = storedCookie.getCookies();
				for (Cookie cookie : cookie_lists) {

					String cookie_string = cookie.getName() + "=" + cookie.getValue();
					CookieManager.getInstance().setCookie( providerUri.getHost(), cookie_string );
					// Syncing after each set pushes the WebKit cookie jar to storage.
					CookieSyncManager.getInstance().sync();
				}

				entity = EntityUtils.toString(response.getEntity(), "UTF-8");
			}

			return entity;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Holds a description and an optional exception. When built from an exception, the description
	 * is that exception's message; when built from text alone, the exception is null.
	 */
	private static final class ErrorImpl implements Error {

		private ErrorImpl(){ }

		ErrorImpl(String description){
			this(description, null);
		}

		ErrorImpl(Exception e){
			this(e.getMessage(), e);
		}

		ErrorImpl(String description, Exception exception){
			this.description = description;
			this.exception = exception;
		}

		private String description;
		@Override
		public String getDescription() {
			return description;
		}

		private Exception exception;
		@Override
		public Exception getException() {
			return exception;
		}
	}

}
