// Stand-in for the photo picker library (not served by any registry): the album and camera are the device,
// so this only starts the system picker or camera for the caller's result.
package lib.photo.picker;

import android.app.Activity;

import lib.photo.picker.builder.AlbumBuilder;
import lib.photo.picker.engine.ImageEngine;

public class PhotoPicker {
    public static AlbumBuilder createAlbum(Activity activity, boolean isShowCamera, boolean useWidth, ImageEngine engine) {
        return new AlbumBuilder(activity, false);
    }

    public static AlbumBuilder createCamera(Activity activity, boolean useWidth) {
        return new AlbumBuilder(activity, true);
    }
}
