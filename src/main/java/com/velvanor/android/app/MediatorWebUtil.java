package com.velvanor.android.app;

import android.content.Context;
import android.net.Uri;

public class MediatorWebUtil {

    private Context context;
    private Config config;

	private MediatorWebUtil() {
	}

    public MediatorWebUtil(Context context, Config config) {
        this.context = context;
        this.config = config;
    }

    /**
     * Plain holder whose fields are read as they are; a null webCode makes buildMediatorUri throw
     * from String.replace.
     */
    static public class Config {
        public String host;
        public String webCode;
        public String moreAppsPageName;
    }

    private Config getMediatorWebConfig() {
        return config;
    }
	
	public String getMediatorWebHost() {
		return getMediatorWebConfig().host;
	}
	
	public String getMediatorWebCode() {
		return getMediatorWebConfig().webCode;
	}
	
	public String getMediatorMoreAppsPageName() {
		return getMediatorWebConfig().moreAppsPageName;
	}
	
	public Uri getMediatorUri() {
		return Uri.parse("http://" + getMediatorWebHost());
	}
	
	public Uri buildMediatorUri(String pathTemplate) {
		String path = pathTemplate.replace("@appcode@", getMediatorWebCode());
		return getMediatorUri().buildUpon().encodedPath(path).build();
	}
	
	private Uri getMediatorPageUri(String page) {
		return getMediatorUri().buildUpon().appendPath("page").appendPath(page).appendPath(getMediatorWebCode()).build();
	}
	
	public Uri getMediatorHelpUri() {
		return getMediatorPageUri("help");
	}
	
	public Uri getMediatorAboutUri() {
		return getMediatorPageUri("about");
	}
	
	public Uri getMoreAppsUri() {
		return getMediatorUri().buildUpon()
				.appendPath("page").appendPath(getMediatorMoreAppsPageName()).appendPath("morelink").build();
	}
}
