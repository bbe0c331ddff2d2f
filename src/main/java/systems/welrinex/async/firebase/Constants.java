/*
 * Relative paths appended to the server base URL for POST requests.
 */
package systems.welrinex.async.firebase;

public final class Constants {

    public static final String KEY_POST_ID_TOKEN = "token-device";
    public static final String KEY_POST_DELIVERY_COMPLETE= "delivery-complete";

}
