/*
 * Lists the cameras passed in the intent under the organisation name, each row with its own
 * player. The players live inside the list's child views, so pausing and releasing walk the
 * children and look up each row's player by its id.
 */
package com.fenmenia.rohy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmenia.rohy.R;
import com.fenmenia.rohy.bean.VideoInfo;
import com.fenmenia.rohy.widget.DefinitionVideoView;

import app.adapter.VideoListAdapter;

import java.util.List;

/** The cameras of an organisation ("org_name"), one player each ("video_info"). */
public class JCPlayerActivity extends Activity {
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jcplayer);
        ((TextView) findViewById(R.id.tv_org_name)).setText(getIntent().getStringExtra("org_name"));
        // The cast is unchecked: the extra must have been put as a Serializable List of VideoInfo.
        List<VideoInfo> videos = (List<VideoInfo>) getIntent().getSerializableExtra("video_info");
        listView = findViewById(R.id.lv_videos);
        listView.setAdapter(new VideoListAdapter(videos, this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // getChildCount counts only the rows the ListView currently has views for, so only those
        // players are paused.
        for (int i = 0; i < listView.getChildCount(); i++) {
            ((DefinitionVideoView) listView.getChildAt(i).findViewById(R.id.videoplayer)).pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Each attached row's player is released while the views still exist, before
        // super.onDestroy runs.
        for (int i = 0; i < listView.getChildCount(); i++) {
            ((DefinitionVideoView) listView.getChildAt(i).findViewById(R.id.videoplayer)).release();
        }
        super.onDestroy();
    }
}
