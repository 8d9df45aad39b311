package common.awssnspush.aws;

import java.util.Map;

public interface AwsUtil {

    /**
     * Creates the SNS platform endpoint of the GCM token and returns its ARN.
     */
    String registerSnsEndpoint(String gcmToken, Map<String, String> attributes) throws Exception;

    /**
     * Subscribes the endpoint to the topic and returns the subscription ARN.
     */
    String subscribe(String topicArn, String endpointArn);

    void unsubscribe(String subscriptionArn);
}
