/*
 * Collects a screen's visible non-empty texts by walking its view tree from the decor view down,
 * parent before children.
 */
package com.fenmenia.rohy;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The texts a screen shows, in layout order (visible TextViews, Buttons, EditTexts). */
public class ViewTexts {
    public static List<String> of(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * Any view that is not VISIBLE, whether INVISIBLE or GONE, cuts off its whole subtree, even
     * visible children. Buttons and EditTexts count because they extend TextView.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
