package app.util.request;

/** Request codes of the activities and permission requests the app starts for a result. */
public class ActivityRequestCodes {
    /**
     * Each value must differ from the others, since a result is told apart by its request code.
     */
    public static final int PICK_IMAGE = 1001;
    public static final int SCAN_CODE = 1002;
    public static final int PREVIEW_IMAGE = 1003;
    public static final int STORAGE_IMAGE = 1004;
    public static final int STORAGE_FILE = 1005;
    public static final int STORAGE_VideoJsCall = 1006;
    public static final int CALL = 1007;
    public static final int LOCATION = 1008;
    public static final int INSTALL_PACKAGE = 1009;
}
