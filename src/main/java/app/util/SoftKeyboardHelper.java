/*
 * Reports soft-keyboard show and hide by checking, on every global layout of a view, how much of
 * the root view's height lies outside the visible window frame. keyboardShowing remembers the last
 * state, so the listener fires only on changes. The listener is read at each layout, so
 * setListener works before or after observe. Each observe call adds another layout listener.
 */
package app.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/** Listens for soft keyboard visibility changes */
public class SoftKeyboardHelper {
    private KeyboardListener listener;
    /**
     * Starts false, so a first layout with the keyboard hidden fires nothing.
     */
    boolean keyboardShowing = false;

    /**
     * Attach Listener to the Activity and its Root View
     */
    public void attach(final Activity activity){
        final View activityRootView = activity.getWindow().getDecorView()
                .findViewById(android.R.id.content);

        observe(activityRootView);
    }

    public SoftKeyboardHelper observe(final View view) {
        final ViewTreeObserver viewTreeObserver = view
                .getViewTreeObserver();
        viewTreeObserver
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        // r will be populated with the coordinates of your
                        // view that area still visible.

                        view.getWindowVisibleDisplayFrame(r);

                        // For example, a 2000 px root with a visible frame from 50 to 1250 gives a
                        // difference of 800, which is over 100 and so counts as shown. With no
                        // keyboard, the difference is only the bars, such as 50.
                        int heightDiff = view.getRootView().getHeight()
                                - (r.bottom - r.top);
                        if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                            if (!keyboardShowing) {
                                keyboardShowing = true;
                                if (listener != null) {
                                    listener.onKeyboardChanged(true);
                                }
                            }
                        } else {
                            if (keyboardShowing) {
                                keyboardShowing = false;
                                if (listener != null) {
                                    listener.onKeyboardChanged(false);
                                }
                            }
                        }
                    }
                });
        return this;
    }

    public SoftKeyboardHelper setListener(KeyboardListener listener) {
        this.listener = listener;
        return this;
    }
    public interface KeyboardListener {
        void onKeyboardChanged(boolean isShow);
    }
}
