package app.util.request;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import lib.photo.picker.engine.ImageEngine;

/** The image engine handed to the photo picker: loads the photos with Glide. */
public class PictureSelectorConfig implements ImageEngine {

    public static PictureSelectorConfig create() {
        return new PictureSelectorConfig();
    }

    @Override
    public void loadPhoto(Context context, Uri uri, ImageView imageView) {
        // Glide.with(context) ties the load to that context's lifecycle, so the request stops when
        // it is destroyed.
        Glide.with(context).load(uri).into(imageView);
    }
}
