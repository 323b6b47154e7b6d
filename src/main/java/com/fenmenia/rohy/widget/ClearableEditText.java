/*
 * Shows a clear mark as the end compound drawable while the text is non-empty, and empties the
 * field when a touch is released over that mark's area. The watcher keeps the mark in step with
 * the text, and the touch handler tests whether the mark is showing by checking that slot.
 */
package com.fenmenia.rohy.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.fenmenia.rohy.R;

/** An EditText with a clear mark at its end while it holds text; touching the mark empties it. */
public class ClearableEditText extends EditText {
    private final Drawable clearMark;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearMark = context.getResources().getDrawable(R.drawable.ic_clear);
        // The bounds must be set by hand because setCompoundDrawables draws each drawable with the
        // bounds it already has.
        clearMark.setBounds(0, 0, clearMark.getIntrinsicWidth(), clearMark.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showClearMark(s.length() > 0);
            }
        });
        showClearMark(false);
    }

    private void showClearMark(boolean show) {
        Drawable[] drawables = getCompoundDrawables();
        // The left, top and bottom drawables are kept; only the end slot, index 2, changes.
        setCompoundDrawables(drawables[0], drawables[1], show ? clearMark : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area is the right padding strip, which holds the mark. For example, with width
        // 600 and total right padding 80, releases at x of 520 or more count.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            setText("");
            // The release is consumed here, so the EditText's own touch handling is skipped for
            // it.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
