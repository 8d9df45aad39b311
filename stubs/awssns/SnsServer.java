/*
 * Stand-in for the Amazon SNS API (its query protocol) as push registration calls it:
 * CreatePlatformEndpoint, Subscribe and Unsubscribe. Endpoints and subscriptions are kept in
 * memory. Mount it on LocalServer (server.handle("/", snsServer)) and point the SNS client
 * at it with the system property aws.endpointUrlSns.
 */
package awssns;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SnsServer implements HttpHandler {
    /** GCM token to endpoint ARN: a token keeps its endpoint, as in SNS. */
    public final Map<String, String> endpoints = new ConcurrentHashMap<>();
    /** Subscription ARN to its topic ARN. */
    public final Map<String, String> subscriptions = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String action = params.get("Action");
        String result = null;
        if ("CreatePlatformEndpoint".equals(action)) {
            String application = params.get("PlatformApplicationArn");
            String arn = endpoints.computeIfAbsent(params.get("Token"),
                    token -> application.replace(":app/", ":endpoint/") + "/" + UUID.randomUUID());
            result = "<EndpointArn>" + arn + "</EndpointArn>";
        } else if ("Subscribe".equals(action) && endpoints.containsValue(params.get("Endpoint"))) {
            String arn = params.get("TopicArn") + ":" + UUID.randomUUID();
            subscriptions.put(arn, params.get("TopicArn"));
            result = "<SubscriptionArn>" + arn + "</SubscriptionArn>";
        } else if ("Unsubscribe".equals(action) && subscriptions.remove(params.get("SubscriptionArn")) != null) {
            result = "";
        }
        String xml = result != null
                ? "<" + action + "Response xmlns=\"http://sns.amazonaws.com/doc/2010-03-31/\"><" + action + "Result>" + result
                        + "</" + action + "Result><ResponseMetadata><RequestId>" + UUID.randomUUID() + "</RequestId></ResponseMetadata></" + action + "Response>"
                : "<ErrorResponse xmlns=\"http://sns.amazonaws.com/doc/2010-03-31/\"><Error><Type>Sender</Type><Code>NotFound</Code>"
                        + "<Message>" + action + ": no such resource</Message></Error><RequestId>" + UUID.randomUUID() + "</RequestId></ErrorResponse>";
        byte[] bytes = xml.getBytes("UTF-8");
        exchange.getResponseHeaders().add("Content-Type", "text/xml");
        exchange.sendResponseHeaders(result != null ? 200 : 404, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
