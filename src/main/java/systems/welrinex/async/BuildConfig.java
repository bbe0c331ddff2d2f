package systems.welrinex.async;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "systems.welrinex.async";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "production";
    public static final int VERSION_CODE = 9;
    public static final String VERSION_NAME = "1.2.6";
    public static final String IDQ_DELIVERY_REQUEST = "6";
    public static final String IDQ_SYNC = "3";
    public static final String IDQ_SYNC_CONFIG = "2";
    public static final String IDQ_TOKEN_DEVICE = "7";
    public static final String IDQ_USER_LOGIN = "1";
    public static final String URL_FCM_WRAPPER_SERVER = "http://fcm-wrapper.example:5000/";
    public static final String URL_SERVER = "http://sync-server.example/async/x";
    public static final String URL_SERVER_FILE = "http://sync-server.example/async/fz";
    public static final String URL_WMS_SERVER = "http://wms-server.example/geoserver/wms";
}
