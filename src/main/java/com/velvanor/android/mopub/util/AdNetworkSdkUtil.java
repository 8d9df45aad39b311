package com.velvanor.android.mopub.util;

import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.HashMap;
import java.util.Map;

/**
 * An utility for checking availability of AdNetwork SDK
 */
public class AdNetworkSdkUtil {
    public interface IsSdkAvailable {
        boolean isSdkAvailable();
    }

    private static class ClassNamesPredicate implements IsSdkAvailable {
        private String className;
        private String[] classNames;

        ClassNamesPredicate(String className) {
            this.className = className;
        }

        ClassNamesPredicate(String[] classNames) {
            this.classNames = classNames;
        }

        public boolean isSdkAvailable() {
            try {
                if (classNames != null) {
                    for (String className : classNames) {
                        if (Class.forName(className) == null) {
                            return false;
                        }
                    }
                    return true;
                }
                return (Class.forName(className) != null);
            } catch (ClassNotFoundException e) {
                return false;
            }
        }
    }

    /**
     * An util to check if specified Ad network SDK is available or not.
     * If the SDK isn't available on runtime, then promptly calls `failed`.
     *
     * NOTE: assumes your adapter needs all specified SDKs installed and ready.
     * If not, or if your adapter supports multiple SDK, please use checkSdkAvailable(adapter, listener, isSdkAvailable) form.
     */
    public static boolean checkSdkAvailable(CustomEventBanner adapter, CustomEventBanner.CustomEventBannerListener listener, String[] requiredClassNames) {
        return checkSdkAvailable(adapter, listener, new ClassNamesPredicate(requiredClassNames));
    }

    /**
     * An util to check if specified Ad network SDK is available or not.
     * If the SDK isn't available on runtime, then promptly calls `failed`.
     *
     * NOTE: assumes your adapter needs the SDK installed and ready.
     * If not, or if your adapter supports multiple SDK, please use checkSdkAvailable(adapter, listener, isSdkAvailable) form.
     */
    public static boolean checkSdkAvailable(CustomEventBanner adapter, CustomEventBanner.CustomEventBannerListener listener, String requiredClassName) {
        return checkSdkAvailable(adapter, listener, new ClassNamesPredicate(requiredClassName));
    }

    public static boolean checkSdkAvailable(CustomEventBanner adapter, CustomEventBanner.CustomEventBannerListener listener, IsSdkAvailable isSdkAvailable) {
        if (!isSdkAvailable(adapter.getClass(), isSdkAvailable)) {
            if (listener != null) {
                listener.onBannerFailed(MoPubErrorCode.ADAPTER_NOT_FOUND);
            }
            return false;
        }
        return true;
    }

    /**
     * An util to check if specified Ad network SDK is available or not.
     * If the SDK isn't available on runtime, then promptly calls `failed`.
     *
     * NOTE: assumes your adapter needs all specified SDKs installed and ready.
     * If not, or if your adapter supports multiple SDK, please use checkSdkAvailable(adapter, listener, isSdkAvailable) form.
     */
    public static boolean checkSdkAvailable(CustomEventInterstitial adapter, CustomEventInterstitial.CustomEventInterstitialListener listener, String[] requiredClassNames) {
        return checkSdkAvailable(adapter, listener, new ClassNamesPredicate(requiredClassNames));
    }

    /**
     * An util to check if specified Ad network SDK is available or not.
     * If the SDK isn't available on runtime, then promptly calls `failed`.
     *
     * NOTE: assumes your adapter needs the SDK installed and ready.
     * If not, or if your adapter supports multiple SDK, please use checkSdkAvailable(adapter, listener, isSdkAvailable) form.
     */
    public static boolean checkSdkAvailable(CustomEventInterstitial adapter, CustomEventInterstitial.CustomEventInterstitialListener listener, String requiredClassName) {
        return checkSdkAvailable(adapter, listener, new ClassNamesPredicate(requiredClassName));
    }

    public static boolean checkSdkAvailable(CustomEventInterstitial interstital, CustomEventInterstitial.CustomEventInterstitialListener listener, IsSdkAvailable isSdkAvailable) {
        if (!isSdkAvailable(interstital.getClass(), isSdkAvailable)) {
            if (listener != null) {
                listener.onInterstitialFailed(MoPubErrorCode.ADAPTER_NOT_FOUND);
            }
            return false;
        }
        return true;
    }

    private static Map<Class<?>, Boolean> availabilityMap = new HashMap<Class<?>, Boolean>();
    private static byte[] mutex = new byte[0];

    public static boolean isSdkAvailable(Class<?> adapterClass, IsSdkAvailable isSdkAvailable) {
        synchronized (mutex) {
            Boolean available = availabilityMap.get(adapterClass);
            if (available != null) {
                return available;
            }

            available = isSdkAvailable.isSdkAvailable();
            availabilityMap.put(adapterClass, available);
            return available;
        }
    }
}
