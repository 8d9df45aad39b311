/*
 * Builds an SNS-backed AwsUtil whose calls share one client and the platform application ARN.
 * Registering creates the device endpoint and subscribing attaches it to a topic. Unsubscribing
 * removes the subscription named by the ARN that subscribe returned.
 */
package common.awssnspush.aws;

import android.content.Context;

import com.crawlbuzz.mplay.android.R;

import org.json.JSONObject;

import java.util.Map;

import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.sns.SnsClient;

public class AwsUtilFactory {

    /**
     * SNS of the platform application push__platform_application_arn, in the region its ARN
     * names (arn:aws:sns:REGION:ACCOUNT:app/GCM/NAME). Credentials and an endpoint override come
     * from the SDK's own settings.
     */
    public static AwsUtil createInstance(Context context) {
        final String applicationArn = context.getString(R.string.push__platform_application_arn);
        // Index 3 of the colon split is the region: for arn:aws:sns:eu-west-1:ACCOUNT:app/GCM/NAME
        // the parts start arn, aws, sns, eu-west-1, so the client targets eu-west-1.
        final SnsClient sns = SnsClient.builder().region(Region.of(applicationArn.split(":")[3])).build();
        return new AwsUtil() {
            @Override
            public String registerSnsEndpoint(String gcmToken, Map<String, String> attributes) {
                // The whole attribute map is stored as one JSON object string in the endpoint's
                // custom user data.
                return sns.createPlatformEndpoint(r -> r.platformApplicationArn(applicationArn).token(gcmToken)
                        .customUserData(new JSONObject(attributes).toString())).endpointArn();
            }

            @Override
            public String subscribe(String topicArn, String endpointArn) {
                // The application protocol delivers the topic's messages to the mobile endpoint.
                return sns.subscribe(r -> r.topicArn(topicArn).protocol("application").endpoint(endpointArn)).subscriptionArn();
            }

            @Override
            public void unsubscribe(String subscriptionArn) {
                sns.unsubscribe(r -> r.subscriptionArn(subscriptionArn));
            }
        };
    }
}
