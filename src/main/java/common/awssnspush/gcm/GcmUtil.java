package common.awssnspush.gcm;

public interface GcmUtil {

    /**
     * Gets a GCM registration token; blocks, so call it off the main thread.
     */
    String registerGcmToken() throws Exception;
}
