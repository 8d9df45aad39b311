package common.awssnspush;

/**
 * Receives the result of the push registration on the main looper.
 */
public interface OnRegistrationListener {

    void onRegistration(String gcmToken, String endpointArn);

    void onRegistrationError(Exception e);
}
