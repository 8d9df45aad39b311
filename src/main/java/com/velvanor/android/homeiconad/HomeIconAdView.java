/*
 * Hosts a WebView that shows an ad page fetched from a server and reports load, failure and
 * leave-application events to an optional listener. Settings come either from XML attributes or
 * from constructor arguments, and the request host falls back to one derived from the package
 * name. load() builds the server URI, creates the hidden WebView on first use, installs a new
 * WebViewClient and requests "/ad" with the application id as the "id" query parameter. The client
 * keeps links under the server prefix inside the WebView and sends other URLs to an external
 * activity. The WebView is shown only when a page finishes with no error recorded by that client.
 */
package com.velvanor.android.homeiconad;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.regex.Pattern;

public class HomeIconAdView extends FrameLayout {
	/**
	 * String.split takes a regex, so the dot must be quoted; an unquoted "." would match every
	 * character.
	 */
	private static String RX_QUOTED_PERIOD = Pattern.quote(".");
	private static final String NAMESPACE = "http://d.rainy.to/apk/res/homeiconad";
	private String applicationId;
	private String requestHost;
	private HomeIconAdViewListener listener;
	private Uri serverBaseUri = null;
	private WebView webView;
	private String stayUriPrefix = null;
	private boolean loadOnCreate = false;
	private boolean becomeVisibleOnLoad = false;

	public HomeIconAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		extractConfigurationsFromAttributeSet(attrs);
		// Loads during inflation only when the loadOnCreate attribute is true and the view is not
		// being drawn by the layout editor.
		if (loadOnCreate && !this.isInEditMode()) {
			this.load();
		}
	}

	public HomeIconAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		extractConfigurationsFromAttributeSet(attrs);
		if (loadOnCreate && !this.isInEditMode()) {
			this.load();
		}
	}

	/**
	 * Views built in code never load by themselves, and becomeVisibleOnLoad keeps its field
	 * default of false, unlike the XML default of true; the caller must call load().
	 */
	public HomeIconAdView(Context context, String applicationId, String requestHost) {
		super(context);
		this.applicationId = applicationId;
		this.requestHost = requestHost;
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public HomeIconAdView(Context context, String applicationId) {
		this(context, applicationId, null);
	}

	private void extractConfigurationsFromAttributeSet(AttributeSet attrs) {
		this.applicationId = extractStringFromAttributeSet(attrs, "appId");
		this.requestHost = extractStringFromAttributeSet(attrs, "host");
		this.becomeVisibleOnLoad = attrs.getAttributeBooleanValue(
				NAMESPACE, "becomeVisibleOnLoad", true);
		this.loadOnCreate = attrs.getAttributeBooleanValue(
				NAMESPACE, "loadOnCreate", false);
	}

	/**
	 * A resource reference such as a string resource is resolved through the context first;
	 * otherwise the literal attribute value is returned, which is null when the attribute is
	 * absent.
	 */
	private String extractStringFromAttributeSet(AttributeSet attrs, String attribute) {
		int resourceId = attrs.getAttributeResourceValue(NAMESPACE, attribute, 0);
		return resourceId != 0 ?
				getContext().getString(resourceId) :
					attrs.getAttributeValue(NAMESPACE, attribute);
	}

	public void setListener(HomeIconAdViewListener listener) {
		this.listener = listener;
	}

	private String getRequestHost() {
		// An explicit host wins; a null or empty one falls back to the host derived from the
		// package name.
		return !TextUtils.isEmpty(requestHost) ? requestHost : getDefaultRequestHost();
	}

	protected String getDefaultRequestHost() {
		return requestHostForCurrentApplication(this.getContext());
	}

	/**
	 * For example, "test.com.example.app" loses "test." to become "com.example.app", splits with
	 * limit 3 into ["com", "example", "app"] and yields "example.com"; a name with no dot yields
	 * null.
	 */
	private static String requestHostFromPackageId(String packageId) {
		if (packageId.startsWith("test.")) {
			packageId = packageId.substring(5);
		}
		String[] components = packageId.split(RX_QUOTED_PERIOD, 3);
		if (components != null && components.length > 1) {
			return components[1] + "." + components[0];
		} else {
			return null;
		}
	}

	private static String requestHostForCurrentApplication(Context context) {
		return HomeIconAdView.requestHostFromPackageId(context.getPackageName());
	}

	private void prepareServerUri() {
		Uri u = Uri.parse("http://" + getRequestHost() + "/");
		this.stayUriPrefix = u.toString();
		this.serverBaseUri = u.buildUpon().appendPath("ad").build();
	}

	private void prepareWebView() {
		// Created once and reused by later loads; it stays invisible until a page finishes
		// cleanly.
		if (this.webView == null) {
			this.webView = this.createWebView();
			this.webView.setVisibility(View.INVISIBLE);
			this.addView(this.webView);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private WebView createWebView() {
		final DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
		// 100dp in pixels, so 200 on a density of 2.0. The initial scale is then that same number
		// taken as a percentage.
		final int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, displayMetrics);
		final LinearLayout.LayoutParams webviewParams =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height);
		WebView webView = new WebView(getContext());
		webView.setLayoutParams(webviewParams);
		webView.setWebViewClient(createWebViewClient());
		webView.setInitialScale(height * 100 / 100);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// enable storage APIs for key-value storage
		settings.setDomStorageEnabled(true);
		settings.setBuiltInZoomControls(false);
		settings.setPluginState(WebSettings.PluginState.OFF);
		return webView;
	}

	private WebViewClient createWebViewClient() {
		// reference to this view for use inside our WebViewClient
		final HomeIconAdView adView = this;
		return new WebViewClient() {
			// Holds the first error seen by this client only; load() installs a new client, so
			// each load starts from zero.
			private int errorCode = 0;
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean ret;
				// URLs under the server prefix load in place (false). Any other URL opens through
				// a browsable VIEW intent, and the listener hears of it only if an activity
				// started. A missing handler is ignored, but true is still returned, so the
				// WebView never navigates away.
				if (url.startsWith(stayUriPrefix)) {
					ret = false;
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					try {
						getContext().startActivity(intent);
						if (listener != null) {
							listener.onLeaveApplication(adView);
						}
					} catch (ActivityNotFoundException e) {
					}
					ret = true;
				}
				return ret;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Only the first error code is kept, but the listener is told of every error.
				if (this.errorCode == 0) {
					this.errorCode = errorCode;
				}

				// failed to load, notify the listener
				if (listener != null) {
					listener.onFailedToLoadAd(adView, description);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// onPageFinished also fires after a failed load, so this check keeps an error page
				// hidden. becomeVisibleOnLoad also makes this whole view visible.
				if (this.errorCode == 0) {
					HomeIconAdView.this.webView.setVisibility(View.VISIBLE);
					if (becomeVisibleOnLoad) {
						setVisibility(View.VISIBLE);
					}
					if (listener != null) {
						listener.onLoadAd(adView);
					}
				}
			}
		};
	}

	/**
	 * The URI must be ready before the client that reads stayUriPrefix is installed and the
	 * request is sent.
	 */
	public void load() {
		prepareServerUri();
		prepareWebView();
		// a fresh client, so that an error of an earlier load does not hide this one
		this.webView.setWebViewClient(createWebViewClient());
		Uri request = this.serverBaseUri.buildUpon()
				.appendQueryParameter("id", this.applicationId)
				.build();
		this.webView.loadUrl(request.toString());
	}

	/**
	 * Creates the WebView if needed, so callers can adjust it before the first load.
	 */
	public WebView getWebView() {
		prepareWebView();
		return webView;
	}

	/**
	 * Does nothing before the first load or getWebView call.
	 */
	public void cancelLoading() {
		if (webView != null) {
			webView.stopLoading();
		}
	}
}
