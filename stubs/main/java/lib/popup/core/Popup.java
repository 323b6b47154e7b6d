// Stand-in for the popup library (not served by any registry): only the members this app calls.
package lib.popup.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

/** A dialog that shows a custom popup view or an image, built with Popup.Builder. */
public class Popup {
    private final Dialog dialog;

    private Popup(Context context, View content, boolean dismissOnTouchOutside, int background) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(background));
        dialog.setCanceledOnTouchOutside(dismissOnTouchOutside);
    }

    public Popup show() {
        dialog.show();
        return this;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        private final Context context;
        private boolean dismissOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder dismissOnTouchOutside(boolean dismiss) {
            dismissOnTouchOutside = dismiss;
            return this;
        }

        public Popup asCustom(CenterPopupView view) {
            LayoutInflater.from(context).inflate(view.getImplLayoutId(), view, true);
            view.popup = new Popup(context, view, dismissOnTouchOutside, Color.TRANSPARENT);
            view.onCreate();
            return view.popup;
        }

        /** The image of source, large on black; a tap closes it. srcView is the thumbnail it opens from. */
        public Popup asImageViewer(ImageView srcView, Object source, GlideImageLoader loader) {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            loader.loadImage(source, image);
            final Popup popup = new Popup(context, image, dismissOnTouchOutside, Color.BLACK);
            image.setOnClickListener(v -> popup.dismiss());
            return popup;
        }
    }
}
