package com.velvanor.helper.backflip;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;

import com.velvanor.util.Common;

public class BackflipAdServerFactory {

	/**
	 * The key for getting the advertisement server API version.
	 * </p><p>
	 * Note: The version specified by this meta-data is only a hint, because
	 * it can be overridden by {@link #setDefaultVersion setDefaultVersion()}.
	 * @see ApplicationInfo#metaData
	 */
	public static final String METADATA_KEY_VERSION = "BackFlip_Version";
	
	/**
	 * Advertisement server API version 0.
	 */
	public static final int VERSION_0 = 0;

	/**
	 * Advertisement server API version 1.
	 */
	public static final int VERSION_1 = 1;
	private static final int DEFAULT_DEFAULT_VERSION = VERSION_0;
	private static Integer defaultVersion = null;
	
	private BackflipAdServerFactory() {}

	/**
	 * Constructs the new BackflipAdServerFactory used by Context "context"
	 * to initialize an advertisement server.
	 */
	public BackflipAdServerFactory(Context context)
			throws IllegalArgumentException
	{
		this(context, getDefaultVersion(context));
	}

	/**
	 * Constructs the new BackflipAdServerFactory used by Context "context"
	 * to initialize an advertisement server with the specific API version.
	 */
	public BackflipAdServerFactory(Context context, int version) throws IllegalArgumentException {
		checkVersion(version);
		this.context = context;
		this.version = version;
	}
	
	private Context context;
	private int version;

	/**
	 * Returns the default API version.
	 * @see BackflipAdServerFactory#newServer(ClientAttributes)
	 */
	public static int getDefaultVersion(Context context)
	{
		if (defaultVersion == null)
			defaultVersion = getDefaultVersion(Common.getApplicationInfo(context));
		return (defaultVersion != null)? defaultVersion : DEFAULT_DEFAULT_VERSION;
	}
	
	/**
	 * Returns the default API version obtained from the application info.
	 * @return VERSION_0 or VERSION_1
	 */
	public static int getDefaultVersion(ApplicationInfo info) {
		if (info != null && info.metaData != null) {
			int version = info.metaData.getInt(METADATA_KEY_VERSION, DEFAULT_DEFAULT_VERSION);
			try {
				checkVersion(version);
				return version;
			} catch (IllegalArgumentException e) {}
		}
		return DEFAULT_DEFAULT_VERSION;
	}

	/**
	 * Sets the default API version. It overrides the version returned by
	 * {@link #getDefaultVersion(Context)}.
	 */
	public static void setDefaultVersion(int version) throws IllegalArgumentException {
		checkVersion(version);
		BackflipAdServerFactory.defaultVersion = Integer.valueOf(version);
	}

	private static void checkVersion(int version) throws IllegalArgumentException {
		if (version < VERSION_0 || version > VERSION_1)
			throw new IllegalArgumentException("version must be " + VERSION_0 + " or " + VERSION_1 + ".");
	}
	
	/**
	 * Constructs a {@link BackflipAdServer} instance.
	 */
	public BackflipAdServer newServer(ClientAttributes attributes) {
		return newServer(version, attributes.clientId, bundleFromClientAttributes(attributes));
	}
	
	/**
	 * Constructs a {@link BackflipAdServerImpl} instance specified URI.
	 */
	public BackflipAdServer newServer(Uri uri, ClientAttributes attributes) {
		Bundle params = bundleFromClientAttributes(attributes);
		return new BackflipAdServerImpl(context, attributes.clientId, params, uri);
	}

	private Bundle bundleFromClientAttributes(ClientAttributes attributes) {
		Bundle params = new Bundle();
		if (attributes.packageId != null)
			params.putString("pkgid", attributes.packageId);
		if (attributes.locale != null)
			params.putString("locale", attributes.locale);
		if (attributes.platform != null)
			params.putString("platform", attributes.platform);
		return params;
	}

	private BackflipAdServer newServer(int version, String clientId, Bundle params) {
		checkVersion(version);
		BackflipAdServerImpl server = null;
		switch (version) {
			case BackflipAdServerFactory.VERSION_0:
				server = new BackflipAdServerImpl(context, clientId, params, BackflipAdServerImpl.URI_PRODUCTION_V0);
				break;
			case BackflipAdServerFactory.VERSION_1:
				server = new BackflipAdServerImpl(context, clientId, params, BackflipAdServerImpl.URI_PRODUCTION_V1);
				break;
			default:
				assert false;	// Unreachable code.
		}
		return server;
	}
	
	/**
	 * A collection of attributes of requested advertisements.
	 */
	public static class ClientAttributes {
		
		public ClientAttributes() {
		}
		
		public ClientAttributes(ClientAttributes a) {
			packageId = a.packageId;
			clientId = a.clientId;
			locale = a.locale;
			platform = a.platform;
		}
		
		public String packageId;
		public String clientId;
		public String locale;
		public String platform;
	}

}
