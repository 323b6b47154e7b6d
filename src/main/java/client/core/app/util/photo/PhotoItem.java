package client.core.app.util.photo;

/** A photo picked in the album: name, path, size in bytes, mime type, and whether the original was chosen. */
public class PhotoItem {
    private String name;
    private String path;
    private long size;
    private String type;
    /**
     * False, the default, until setSelectedOriginal is called.
     */
    private boolean selectedOriginal;

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSelectedOriginal(boolean selectedOriginal) {
        this.selectedOriginal = selectedOriginal;
    }
}
