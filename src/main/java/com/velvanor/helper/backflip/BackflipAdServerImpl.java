package com.velvanor.helper.backflip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.velvanor.util.Common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.ProxySelector;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackflipAdServerImpl implements BackflipAdServer {

	public static final Uri URI_PRODUCTION_V0 = Uri.parse("http://adserver.example/index.php");
	public static final Uri URI_PRODUCTION_V1 = Uri.parse("http://adserver.example/bfad/v1/get");
	/** @deprecated use {@link #URI_PRODUCTION_V0} if you want. */
	@Deprecated
	public static final Uri URI_PRODUCTION = URI_PRODUCTION_V0;

	/**
	 * Returns the package name of the given context.
	 * 
	 * @param context Context for retrieving the package name
	 * @return {@link Context#getPackageName()}.
	 */
	private static String getPackageId(Context context) {
		return context.getPackageName();
	}
	
	/**
	 * Returns the default locale.
	 * 
	 * @return Locale as string.
	 */
	private static String getLocale() {
		return Common.getDefaultLocale();
	}

	private Uri buildProviderUriWithPackageId(Uri baseUri, String clientId, Bundle params) {
		Uri.Builder builder = baseUri.buildUpon();
		builder.appendQueryParameter("clientid", clientId);
		if (params.containsKey("pkgid"))
			builder.appendQueryParameter("pkgid", params.getString("pkgid"));
		else
			builder.appendQueryParameter("pkgid", getPackageId(context));
		if (params.containsKey("locale"))
			builder.appendQueryParameter("locale", params.getString("locale"));
		else
			builder.appendQueryParameter("locale", getLocale());
		if (params.containsKey("platform"))
			builder.appendQueryParameter("platform", params.getString("platform"));
		else
			builder.appendQueryParameter("platform", "android");
		return builder.build();
	}
	
	private BackflipAdServerImpl() {}

	/**
	 * Creates a new advertisement server object without a client ID.
	 * @param context The Android context within which the server is used.
	 */
	public BackflipAdServerImpl(Context context) {
		this(context, null, new Bundle());
	}
	
	/**
	 * Creates a new advertisement server which produces
	 * advertisements for the client with the specified client ID.
	 * 
	 * @param context The Android context within which the server is used.
	 * @param clientId The client ID which this server is providing for.
	 */
	public BackflipAdServerImpl(Context context, String clientId) {
		this(context, clientId, new Bundle());
	}

	/**
	 * Creates a new advertisement server which produces
	 * advertisements for the client with the specified client ID.
	 * 
	 * @param context The Android context within which the server is used.
	 * @param clientId The client ID which this server is providing for.
	 * @param params Additional request parameters ("pkgid", "locale", "platform").
	 */
	public BackflipAdServerImpl(Context context, String clientId, Bundle params) {
		this(context, clientId, params, URI_PRODUCTION_V0);
	}
	
	/**
	 * Creates a new advertisement server which produces
	 * advertisements for the client with the specified client ID.
	 * 
	 * @param context The Android context within which the server is used.
	 * @param clientId The client ID which this server is providing for.
	 * @param providerUri The URI this server accesses to obtain advertisements.
	 * 
	 */
	public BackflipAdServerImpl(Context context, String clientId, Uri providerUri) {
		this(context, clientId, new Bundle(), providerUri);
	}

	/**
	 * Creates a new advertisement server which produces
	 * advertisements for the client with the specified client ID.
	 * 
	 * @param context The Android context within which the server is used.
	 * @param clientId The client ID which this server is providing for.
	 * @param params Additional request parameters ("pkgid", "locale", "platform").
	 * @param providerUri The URI this server accesses to obtain advertisements.
	 */
	public BackflipAdServerImpl(Context context, String clientId, Bundle params, Uri providerUri) {
		this.context = context;
		this.providerUri = buildProviderUriWithPackageId(providerUri, clientId, params);
		this.random = new Random();
	}

	private Context context;
	private Uri providerUri;
	private Random random;
	
	@Override
	public boolean cancelLoading(Task task) {
		return ((TaskImpl) task).cancel(true);
	}
	
	/**
	 * Starts the process for loading a new advertisement.
	 */
	@Override
	public Task startLoading(ResultListener listener) {
		TaskImpl task = new TaskImpl(listener);
		task.execute();
		return task;
	}
	
	private final class TaskImpl extends AsyncTask<Void, Void, Runnable>
			implements Task
		{
		TaskImpl(ResultListener listener) {
			this.resultListener = listener;
		}

		private ResultListener resultListener;
		private Task getTask() {	// gives the anonymous Runnables access to this task
			return this;
		}

		/**
		 * Handles any Exceptions internally and stores them in the Error object.
		 * Returns a Runnable object which should be run in the UI thread (by the underlying Handler framework) to complete the process,
		 * or {@code null} if the process should do nothing in the UI thred.
		 */
		@Override
		protected Runnable doInBackground(Void... params) {
			Runnable runnable;
			try {
				runnable = _doInBackground();
			} catch (Exception e) {
				runnable = errorRunnable(new ErrorImpl(e));
			}
			return runnable;
		}

		private Runnable _doInBackground() {
			final String json;
			try {
				json = new String(performHttpGet(providerUri.toString()), "UTF-8");
			} catch (IOException e) {
				return errorRunnable(new ErrorImpl(e));
			}
			
			if (isCancelled())
				return cancelledRunnable();	// cancelled, just return.
			if (TextUtils.isEmpty(json))
				return errorRunnable(new ErrorImpl("unexpected response"));
			
			final String imgUrl;
			final String linkUrl;

			JSONArray ads;
			JSONObject adInfo;
			
			try {
				ads = new JSONArray(json);
				if (ads.length() == 0)
					return errorRunnable(new ErrorImpl("no advertisements available"));
				adInfo = ads.getJSONObject(random.nextInt(ads.length()));
				linkUrl = adInfo.getString("link");
				imgUrl = adInfo.getString("img");
			} catch (JSONException e) {
				return errorRunnable(new ErrorImpl(e));
			}
			
			if (isCancelled())
				return cancelledRunnable();
			
			final Drawable imgDrawable;
			try {
				imgDrawable = fetchDrawable(imgUrl);
			} catch (Exception e) {
				return errorRunnable(new ErrorImpl(e));
			}
			
			if (isCancelled())
				return cancelledRunnable();
			
			if (imgDrawable == null)
				return errorRunnable(new ErrorImpl("failed to decode image data (maybe due to a network error, or corrupted data)"));
			
			// ok, it seems valid advertisements.
	
			return successRunnable(new AdvertisementImpl(linkUrl, imgDrawable));
		}
		
		private Drawable fetchDrawable(String urlString) throws MalformedURLException, IOException {
			byte[] buf = performHttpGet(urlString);
			if (isCancelled())
				return null;

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDensity = 0;
			Bitmap image = BitmapFactory.decodeByteArray(buf, 0, buf.length, options);
			BitmapDrawable drawable = null;
			if (image != null)
				drawable = new BitmapDrawable(context.getResources(), image);	// Resources is needed to handle higher-density resources
			return drawable;

		}

		@Override
		protected void onPostExecute(Runnable runnable) {
			runnable.run();
		}
		
		@Override
		protected void onCancelled() {
		}

		/**
		 * Returns a Runnable that notifies the listener of the loaded advertisement.
		 */
		private Runnable successRunnable(final Advertisement ad) {
			return new Runnable() {
				@Override
				public void run() {
					resultListener.onSuccess(getTask(), ad);
				}
			};
		}

		/**
		 * Returns null; nothing is done in the UI thread for a cancelled task.
		 */
		private Runnable cancelledRunnable() {
			return (null);
		}

		private Runnable errorRunnable(final Error err) {
			return new Runnable() {
				@Override
				public void run() {
					resultListener.onError(getTask(), err);
				}
			};
		}

		private byte[] performHttpGet(String urlString) throws IOException {
			byte[] result;
			HttpGet request = new HttpGet(urlString);
			DefaultHttpClient client = new DefaultHttpClient();
			// The system proxy setting (http.proxyHost, http.proxyPort) routes the request, as HttpURLConnection does.
			client.setRoutePlanner(new SystemDefaultRoutePlanner(ProxySelector.getDefault()));
			// Shutting the client down releases its connection, whether or not the body was read.
			try {
				HttpResponse resp = client.execute(request);
				int statusCode = resp.getStatusLine().getStatusCode();
				if (HttpStatus.SC_OK != statusCode)
					result = new byte[] {};	// TODO: implement exact error handling (redirects, etc.)
				else
					result = readBody(resp);
			} finally {
				client.getConnectionManager().shutdown();
			}
			return result;
		}
		
		private byte[] readBody(HttpResponse resp) throws IOException {
			byte[] body;
			HttpEntity entity = resp.getEntity();
			if (entity == null)
				body = new byte[] {};
			else
				body = read(entity.getContent());
			return body;
		}
		
		private byte[] read(InputStream in) throws IOException {
			byte[] result;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024 * 4];	// block size
			
			int index = 0;
			for(;;) {
				if (isCancelled()) {
					result = new byte[] {};
					break;
				}

				int readCount = in.read(buf, index, buf.length - index);
				if (readCount > 0)
					index += readCount;
				
				assert (index >= 0 && index <= buf.length);

				if ((readCount == -1 && index > 0) || (index == buf.length)) {
					out.write(buf, 0, index);
					index = 0;
				}
				
				if (readCount == -1) {
					result = out.toByteArray();
					break;
				}
			}
			
			return result;
		}
	}

	private static final class AdvertisementImpl implements Advertisement {
		private AdvertisementImpl() {
		}

		AdvertisementImpl(String linkUrl, Drawable imageDrawable) {
			this.linkUrl = linkUrl;
			this.imageDrawable = imageDrawable;
		}
		
		private String linkUrl;
		private Drawable imageDrawable;

		@Override
		public Drawable getImageDrawable() {
			return imageDrawable;
		}

		@Override
		public String getLinkUrl() {
			return linkUrl;
		}
	}

	private static final class ErrorImpl implements Error {
		private ErrorImpl() {
		}

		ErrorImpl(String description) {
			this(description, null);
		}

		ErrorImpl(Exception exception) {
			this(exception.getMessage(), exception);
		}

		ErrorImpl(String description, Exception exception) {
			this.description = description;
			this.exception = exception;
		}

		private String description;
		private Exception exception;

		@Override
		public String getDescription() {
			return description;
		}

		@Override
		public Exception getException() {
			return exception;
		}
	}
}
