// Stand-in for the popup library (not served by any registry): only the members this app calls.
package lib.popup.core;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** Loads the image viewer's picture (a resource id, URL, file or Uri) with Glide. */
public class GlideImageLoader {
    public void loadImage(Object source, ImageView target) {
        Glide.with(target.getContext()).load(source).into(target);
    }
}
