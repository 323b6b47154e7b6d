// Stand-in for the popup library (not served by any registry): only the members this app calls.
package lib.popup.core;

import android.content.Context;
import android.widget.FrameLayout;

/** A popup content shown in the middle of the screen: its layout, filled in onCreate, and dismiss. */
public abstract class CenterPopupView extends FrameLayout {
    Popup popup;

    public CenterPopupView(Context context) {
        super(context);
    }

    protected abstract int getImplLayoutId();

    /** Called once the layout is inflated, to fill and wire its views. */
    protected void onCreate() {
    }

    public void dismiss() {
        if (popup != null) {
            popup.dismiss();
        }
    }
}
