/*
 * Stand-in for the MoPub SDK (com.mopub.mobileads.MoPubErrorCode): the error codes the
 * project's listeners and custom events pass around.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    ADAPTER_NOT_FOUND,
    ADAPTER_CONFIGURATION_ERROR,
    NETWORK_NO_FILL,
    INTERNAL_ERROR,
    UNSPECIFIED
}
