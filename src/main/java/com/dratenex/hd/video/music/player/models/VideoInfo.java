/*
 * An immutable record of one media-store video row whose getters turn raw numbers into display
 * text: the date through the default locale's date-time format, the duration through
 * FileSizeFormatter.format and the size in steps of 1024. Being Serializable lets a whole list go
 * into a Bundle for the player, so every field's type must stay serializable.
 */
package com.dratenex.hd.video.music.player.models;

import com.dratenex.hd.video.music.player.utils.FileSizeFormatter;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

/**
 * One video of the device's media store. It travels to the player inside a Bundle.
 */
public class VideoInfo implements Serializable {
    private final long id;
    private final String title;
    private final String name;
    private final String path;
    private final long dateAdded;
    private final String mimeType;
    private final String resolution;
    private final long duration;
    private final long size;

    /**
     * dateAdded is in seconds since the epoch and duration in milliseconds, as the media store
     * keeps them.
     */
    public VideoInfo(long id, String title, String name, String path, long dateAdded, String mimeType,
                     String resolution, long duration, long size) {
        this.id = id;
        this.title = title;
        this.name = name;
        this.path = path;
        this.dateAdded = dateAdded;
        this.mimeType = mimeType;
        this.resolution = resolution;
        this.duration = duration;
        this.size = size;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getDateAdded() {
        // Multiplied by 1000 because Date takes milliseconds; the text follows the device's locale
        // and time zone.
        return DateFormat.getDateTimeInstance().format(new Date(dateAdded * 1000));
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getResolution() {
        return resolution;
    }

    public String getDuration() {
        // Turned into text only because format parses a string; 3725000 gives "1:02:05".
        return FileSizeFormatter.format(duration + "");
    }

    public String getFormattedSize() {
        return FileSizeFormatter.formatSize(size, false);
    }

    public long getSize() {
        // The raw byte count, which folder totals add up; the formatted text could not be summed.
        return size;
    }
}
