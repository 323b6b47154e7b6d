package app.util.request;

/** The page's getPhotos argument: type "album" or "camera", how many photos, and the uploading user. */
public class PhotoRequest {
    private String type;
    /**
     * Integer, not int, so a count the page leaves out stays null instead of 0.
     */
    private Integer count;
    private String user;

    public String getType() {
        return type;
    }

    public Integer getCount() {
        return count;
    }

    public String getUser() {
        return user;
    }
}
