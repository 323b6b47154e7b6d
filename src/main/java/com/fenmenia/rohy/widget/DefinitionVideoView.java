package com.fenmenia.rohy.widget;

import android.content.Context;
import android.util.AttributeSet;

import xyz.doikki.videoplayer.player.AbstractPlayer;
import xyz.doikki.videoplayer.player.BaseVideoView;

import java.util.LinkedHashMap;

/**
 * DefinitionVideoView 清晰度的视频配置
 *
 */
public class DefinitionVideoView<P extends AbstractPlayer>
		extends BaseVideoView<P> implements DefinitionSelector {

	//清晰度数据集
	private LinkedHashMap<String, String> definitions;
	//视频当前播放的清晰度
	private String currentDefinition;


	public DefinitionVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * 根据选择的清晰度索引返回相应的播放链接地址
	 */
	public static String getDefinitionUrlAt(LinkedHashMap<String, String> videos, int selectedDefinition) {
		int count = 0;
		for (String definition : videos.keySet()) {
			if (count == selectedDefinition) {
				return videos.get(definition);
			}
			count++;
		}
		return null;
	}
	/**
	 * 切换清晰度
	 *
	 * @param definition 清晰度名称
	 */
	@Override
	public void switchDefinition(String definition) {

		String videoUrl = definitions.get(definition);
		// Selecting the current definition again does nothing. The lookup above runs first, so an
		// unknown name sets mUrl to null.
		if (definition.equals(currentDefinition)) {
			return;
		}
		mUrl = videoUrl;
		// The position is read before reset; getCurrentPosition keeps it in mCurrentPosition, which
		// onPrepared seeks to, so playback resumes where it was.
		long currentPosition = this.getCurrentPosition();
		mMediaPlayer.reset();
		startPrepare(true);

		currentDefinition = definition;
	}
	//把清晰度数据赋值给对应的清晰度切换控件
	@Override
	public LinkedHashMap<String, String> getDefinitionData() {
		return definitions;
	}
	public void setDefinitionVideos(LinkedHashMap<String, String> videos) {
		definitions = videos;
		// Defaults to the first entry. An empty map leaves mUrl null, and a null map throws.
		mUrl = getDefinitionUrlAt(definitions, 0); //默认选择第一个清晰度的视频资源
	}

}
