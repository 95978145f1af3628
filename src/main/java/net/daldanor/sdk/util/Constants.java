/*
 * Holds the SDK's literal values: numeric and string codes, storage keys, endpoint URLs, a timeout
 * and density scale factors. No field is final, and only TEST_MODE and SDK_ENABLED are public, so
 * those two are the only values other classes can read or change. Both start false.
 */
package net.daldanor.sdk.util;

public final class Constants {

    /**
     * With SCALE_MDPI and SCALE_HDPI at the end, these give the steps 1.0, 1.5, 2.0, 3.0 and 4.0,
     * the same factors the Tools scaling methods hard-code.
     */
    private static float SCALE_XHDPI  = 2.0f;
    private static float SCALE_XXHDPI = 3.0f;
    private static float SCALE_XXXHDPI = 4.0f;

    private static int TYPE_NORMAL   = 1;

    private static String STATE_OFF = "0";
    private static String STATE_ON  = "1";

    private static int ACTION_SHOW  = 1;
    private static int ACTION_CLICK = 2;

    private static int EVENT_INIT = 1;
    private static int EVENT_SHOW = 2;
    private static int EVENT_CLOSE = 3;

    private static int MAX_LENGTH = 128;

    private static int LAYOUT_PORTRAIT  = 1;
    private static int LAYOUT_LANDSCAPE = 2;
    private static int LAYOUT_SQUARE = 3;

    public static boolean TEST_MODE = false;
    public static boolean SDK_ENABLED = false;

    private static String TYPE_IMAGE  = "1";
    private static String TYPE_VIDEO  = "2";
    private static String TYPE_HTML   = "3";

    private static String SIZE_SMALL  = "1";
    private static String SIZE_MEDIUM = "2";
    private static String SIZE_LARGE  = "3";

    /**
     * The two axes reuse the same numbers (TOP and LEFT are both 1, BOTTOM and RIGHT both 2), so a
     * value has meaning only together with the axis it was read for.
     */
    private static int POSITION_TOP  = 1;
    private static int POSITION_BOTTOM = 2;
    private static int POSITION_LEFT = 1;
    private static int POSITION_RIGHT = 2;
    private static int POSITION_CENTER = 3;

    private static int ANIM_FADE  = 1;
    private static int ANIM_SLIDE = 2;
    private static int ANIM_ZOOM  = 3;
    private static int ANIM_NONE  = 4;

    private static int RESERVED_ZERO  = 0;

    private static int RETRY_ONCE = 1;
    private static int RETRY_COUNT = 0;

    private static int PRIORITY_LOW = 1;

    /**
     * Same pattern Tools.isNotExpired uses to parse expiry times, with a time zone right after the
     * seconds.
     */
    private static String DATE_FORMAT  = "yyyy-MM-dd'T'HH:mm:sszzzz";
    /**
     * Same escaped text that DialogActivity passes to its dialog.
     */
    private static String MESSAGE_TEXT = "\u73fe\u5728\u30e1\u30f3\u30c6\u30ca\u30f3\u30b9\u4e2d\u3067\u3059\u3002";

    private static String FOX_UNIQUE_KEY  = "__FOX_XUNIQ__";
    private static String ID_DIR_KEY      = "APPADFORCE_ID_DIR";
    private static String ID_FILE_KEY     = "APPADFORCE_ID_FILE";
    private static String APP_ID_KEY      = "APPADFORCE_APP_ID";
    private static int    MAX_RETRIES     = 10;

    private static String SCENE_ID_KEY = "sceneId";
    private static String CALLBACK_OBJECT_KEY = "callbackObject";

    private static String CHARSET_UTF8 = "UTF-8";
    private static String SDK_VERSION = "1.3.0";
    private static String LOG_PREFIX  = "[ORCA] ";
    private static String BASE_URL = "http://deliver.adnetwork.example/";
    /**
     * Static initializers run in textual order, so BASE_URL must stay above API_BASE_URL, and that
     * above the endpoints. Each endpoint is the base plus "v4/" plus its name; for example,
     * INIT_URL ends in "v4/init".
     */
    private static String API_BASE_URL = BASE_URL + "v4/";
    private static String INIT_URL = API_BASE_URL + "init";
    private static String SHOW_URL = API_BASE_URL + "show";
    private static String SCENE_INFO_URL = API_BASE_URL + "sceneInfo";
    private static String EVENT_URL = API_BASE_URL + "event";
    private static String VTRACK_URL = API_BASE_URL + "vTrack";
    private static String EVAL_URL = API_BASE_URL + "eval";

    /**
     * 5 * 1000 gives 5000 milliseconds, that is, five seconds.
     */
    private static int TIMEOUT_MS = 5 * 1000;
    private static String STORAGE_DIR = "/Orca/";
    private static String ORCA_UNIQUE_KEY  = "__ORCA_XUNIQ__";
    private static String FILE_PREFIX = "orca-";

    private static String JSI_NAME  = "JSI";
    private static String UNITY_NAME  = "OrcaUnity";
    private static String COCOS_NAME  = "OrcaCocos2dx";

    private static int SIZE_A = 34;
    private static int SIZE_B = 150;
    private static int SIZE_C = 300;
    private static int SIZE_D = 312;

    private static float SCALE_MDPI = 1.0f;
    private static float SCALE_HDPI = 1.5f;

}
