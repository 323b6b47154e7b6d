/*
 * Binds a list of VideoInfo items to rows that hold a DefinitionVideoView, a VideoController and a
 * title. getView reuses a row's ViewHolder through the view tag, builds a two-entry definition map
 * from the item's URLs, and gives both the map and the controller to the player. The ViewHolder is
 * built once per inflated row. It sizes the player to the screen width at 16:9 and gives it a
 * factory for IjkPlayer instances with fixed stream options.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import xyz.doikki.videoplayer.ijk.IjkPlayer;
import xyz.doikki.videoplayer.player.PlayerFactory;
import com.fenmenia.rohy.R;
import com.fenmenia.rohy.bean.VideoInfo;
import com.fenmenia.rohy.widget.DefinitionVideoView;
import com.fenmenia.rohy.widget.VideoController;

import java.util.LinkedHashMap;
import java.util.List;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoListAdapter extends BaseAdapter {

    /**
     * Held by reference and read directly by the count, item and view lookups.
     */
    private List<VideoInfo> videos;
    private Context context;

    public VideoListAdapter(List<VideoInfo> videos, Context context) {
        this.videos = videos;
        this.context = context;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id belongs to a slot rather than to a particular
        // video.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoInfo data = videos.get(position);
        ViewHolder holder;
        // A row is inflated and its holder stored in the tag only when nothing is recycled.
        // Otherwise the tag supplies the existing player and controller.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_videoview, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // LinkedHashMap keeps insertion order, so the standard entry comes before the real-time HD
        // one. getUrl2 must not be null. An empty second URL falls back to the first, so both
        // entries then point to url1.
        LinkedHashMap<String, String> definitions = new LinkedHashMap<>();
        definitions.put("标清", data.getUrl1());
        definitions.put("高清(实时)", data.getUrl2().isEmpty()? data.getUrl1():data.getUrl2());
        // A recycled holder still carries the controller of the row it last showed, so reset runs
        // before the new item's definitions and controller are attached.
        holder.controller.reset();

        holder.player.setDefinitionVideos(definitions);
        holder.player.setVideoController(holder.controller);

        holder.titleView.setText(data.getName());

        // Every row uses the same local drawable as its thumbnail.
        Glide.with(context).load(R.drawable.jcbg).into(holder.controller.getThumb());

        return convertView;
    }

    private class ViewHolder{
        private DefinitionVideoView player;
        private VideoController controller;
        TextView titleView;

        ViewHolder(View itemView) {
            player = itemView.findViewById(R.id.videoplayer);

            titleView = itemView.findViewById(R.id.jctitle);

            // Height is 9/16 of the width plus one pixel, using integer division. A 1080 px wide
            // screen gives 1080*9/16 = 607, then 608.
            int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
            player.setLayoutParams(new LinearLayout.LayoutParams(widthPixels, widthPixels * 9 / 16 + 1));
            controller = new VideoController(context);

            // Each player the view creates is an IjkPlayer whose setOptions hook applies the
            // options below.
            player.setPlayerFactory(new PlayerFactory<IjkPlayer>() {
                @Override
                public IjkPlayer createPlayer(Context context) {
                    return new IjkPlayer(context) {
                        @Override
                        public void setOptions() {
                            // Turns accurate seeking on and keeps the probe size and analyze
                            // duration small so streams start sooner. Packet buffering is off and
                            // frame dropping is on, which favours low latency.
                            mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
                            mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 100);
                            mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 10240);
                            mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1);
                            mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
                            mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
                            mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1);
                        }
                    };
                }
            });
        }
    }
}
