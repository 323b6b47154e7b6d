/*
 * A centred popup that shows the given message from its layout; its one button first dismisses the
 * popup and then calls the listener's confirm. The listener is called without a null check, so it
 * must be given.
 */
package com.fenmenia.rohy.widget.dialog;

import android.content.Context;
import android.widget.TextView;

import com.fenmenia.rohy.R;

import lib.popup.core.CenterPopupView;

/** A centred popup with a message and one button that closes it and calls the listener. */
public class ConfirmDialog extends CenterPopupView {
    private final String message;
    private final ConfirmListener listener;

    public ConfirmDialog(Context context, String message, ConfirmListener listener) {
        super(context);
        this.message = message;
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_confirm;
    }

    @Override
    protected void onCreate() {
        ((TextView) findViewById(R.id.tv_confirm_message)).setText(message);
        findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            // Dismissal comes before the callback, so the popup is already closing when confirm
            // runs.
            dismiss();
            listener.confirm();
        });
    }

    public interface ConfirmListener {
        void confirm();
    }
}
