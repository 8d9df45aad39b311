// placeholder until adglue lands
/* Stand-in for MoPub's error codes. */
package com.mopub.mobileads;

public enum MoPubErrorCode { NO_FILL, NETWORK_INVALID_STATE, UNSPECIFIED }
