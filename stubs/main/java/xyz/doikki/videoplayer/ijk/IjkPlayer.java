// Stand-in for dkplayer's ijkplayer module (not served by any registry): dkplayer's AndroidMediaPlayer, playing
// through an IjkMediaPlayer stand-in that subclasses may tune in setOptions().
package xyz.doikki.videoplayer.ijk;

import android.content.Context;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import xyz.doikki.videoplayer.player.AndroidMediaPlayer;

public class IjkPlayer extends AndroidMediaPlayer {
    protected IjkMediaPlayer mMediaPlayer;

    public IjkPlayer(Context context) {
        super(context);
    }

    @Override
    public void initPlayer() {
        mMediaPlayer = new IjkMediaPlayer();
        super.initPlayer(); // makes a plain MediaPlayer and runs setOptions() on ours
        super.mMediaPlayer.release();
        super.mMediaPlayer = mMediaPlayer;
        mMediaPlayer.setAudioStreamType(3);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnInfoListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
    }

    @Override
    public void setOptions() {
    }
}
