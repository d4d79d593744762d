/*
 * Lists videos through the selectable adapter, each row showing the title, the formatted duration
 * and the size.
 */
package com.dratenex.hd.video.music.player.adapters;

import android.content.Context;

import com.dratenex.hd.video.music.player.models.VideoInfo;

import java.util.List;

/**
 * A row a video: its title, duration and size.
 */
public class VideoListAdapter extends SelectableListAdapter<VideoInfo> {

    public VideoListAdapter(Context context, List<VideoInfo> videos) {
        super(context, videos);
    }

    @Override
    String[] rowTexts(VideoInfo video) {
        return new String[]{video.getTitle(), video.getDuration(), video.getFormattedSize()};
    }

    public void removeVideos(List<VideoInfo> videos) {
        // VideoInfo keeps Object's equals, so only the very instances held in this list are
        // removed, and the list is not notified here.
        items.removeAll(videos);
    }
}
