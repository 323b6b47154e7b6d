/*
 * Shows one camera's thumbnail, play/pause button and definition button, and updates them from the
 * player's state callbacks. setMediaPlayer records whether the player can switch definitions; if
 * it cannot, the definition button does nothing. Clicking play toggles playback through the
 * control wrapper. Clicking definition lists the player's definition names in a dialog and
 * switches to the one picked.
 */
package com.fenmenia.rohy.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fenmenia.rohy.R;

import java.util.ArrayList;

import xyz.doikki.videoplayer.controller.BaseVideoController;
import xyz.doikki.videoplayer.controller.MediaPlayerControl;
import xyz.doikki.videoplayer.player.BaseVideoView;

/** Controls of one camera in the list: thumbnail, play/pause button and the definition choice. */
public class VideoController extends BaseVideoController implements View.OnClickListener {
    private ImageView thumb;
    private Button playButton;
    private Button definitionButton;
    private DefinitionSelector selector;

    public VideoController(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_controller;
    }

    @Override
    protected void initView() {
        super.initView();
        // These fields stay null until initView has run, so getThumb and reset depend on it.
        thumb = findViewById(R.id.thumb);
        playButton = findViewById(R.id.play);
        definitionButton = findViewById(R.id.definition);
        playButton.setOnClickListener(this);
        definitionButton.setOnClickListener(this);
    }

    public ImageView getThumb() {
        return thumb;
    }

    /** Back to the first state: thumbnail shown, nothing playing, no definition picked. */
    public void reset() {
        thumb.setVisibility(VISIBLE);
        playButton.setText("播放");
        // Only the thumbnail and the labels change here; playback itself is not stopped.
        definitionButton.setText("清晰度");
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl mediaPlayer) {
        super.setMediaPlayer(mediaPlayer);
        // A player that is not a DefinitionSelector leaves selector null, which makes the
        // definition button a no-op.
        selector = mediaPlayer instanceof DefinitionSelector ? (DefinitionSelector) mediaPlayer : null;
    }

    @Override
    protected void onPlayStateChanged(int playState) {
        super.onPlayStateChanged(playState);
        // Preparing and buffering count as playing, so the button reads pause while the stream
        // starts; any other state, such as paused or error, shows play.
        boolean playing = playState == BaseVideoView.STATE_PLAYING || playState == BaseVideoView.STATE_PREPARING
                || playState == BaseVideoView.STATE_PREPARED || playState == BaseVideoView.STATE_BUFFERING
                || playState == BaseVideoView.STATE_BUFFERED;
        // The thumbnail is shown only in the idle state.
        thumb.setVisibility(playState == BaseVideoView.STATE_IDLE ? VISIBLE : GONE);
        playButton.setText(playing ? "暂停" : "播放");
    }

    @Override
    public void onClick(View v) {
        if (v == playButton) {
            mControlWrapper.togglePlay();
        } else if (v == definitionButton && selector != null) {
            // The names are copied in the LinkedHashMap's insertion order, so the dialog's index
            // which maps back to the same name.
            final ArrayList<String> names = new ArrayList<>(selector.getDefinitionData().keySet());
            new AlertDialog.Builder(getContext())
                    .setTitle("清晰度")
                    .setItems(names.toArray(new String[0]), (dialog, which) -> {
                        selector.switchDefinition(names.get(which));
                        // After a switch, the button shows the chosen definition's name instead of
                        // the generic label.
                        definitionButton.setText(names.get(which));
                    })
                    .show();
        }
    }
}
