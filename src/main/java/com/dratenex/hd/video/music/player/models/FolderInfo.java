/*
 * A running tally for one folder: name and path are fixed at creation, while addVideo raises the
 * count and the byte total as videos are grouped into it.
 */
package com.dratenex.hd.video.music.player.models;

/**
 * A folder that holds videos: its name, path, how many videos it holds and their total size.
 */
public class FolderInfo {
    private final String name;
    private final String path;
    private int totalVideos;
    private long size;

    public FolderInfo(String name, String path) {
        this.name = name;
        this.path = path;
    }

    /**
     * Counts one more video of the given size in this folder.
     */
    public void addVideo(long videoSize) {
        // Two videos of 2048 and 1024 bytes give a count of 2 and a size of 3072.
        totalVideos++;
        size += videoSize;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getTotalVideos() {
        return totalVideos;
    }

    public long getSize() {
        return size;
    }
}
