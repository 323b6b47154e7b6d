// Stand-in for the photo picker library (not served by any registry): only the members this app calls.
package lib.photo.picker.engine;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

/** Loads the album's pictures into their views; the app hands in its own (Glide) engine. */
public interface ImageEngine {
    void loadPhoto(Context context, Uri uri, ImageView imageView);
}
