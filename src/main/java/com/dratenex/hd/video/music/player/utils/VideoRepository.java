/*
 * Queries the external video collection through the ContentResolver and turns each row into a
 * VideoInfo, ordered by display name. getAllVideos replaces the kept list, and getFolders only
 * groups that kept list, so it returns nothing until getAllVideos has run. getVideosInFolder
 * queries again and filters by parent path, and deleteVideos removes each file from disk and its
 * row from the store; deleteFolders combines the two.
 */
package com.dratenex.hd.video.music.player.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.dratenex.hd.video.music.player.models.FolderInfo;
import com.dratenex.hd.video.music.player.models.VideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads and deletes the videos of the device's media store. It keeps the videos it loaded last, so
 * getFolders groups what getAllVideos found.
 */
public class VideoRepository {
    private static final Uri VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    /**
     * getAllVideos reads columns by position, so this order is the index order there; adding or
     * moving a column shifts every index.
     */
    private static final String[] COLUMNS = {
            MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.RESOLUTION, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE};

    private final Context context;
    /**
     * Replaced by each getAllVideos call, never merged.
     */
    private ArrayList<VideoInfo> videos = new ArrayList<>();

    public VideoRepository(Context context) {
        this.context = context;
    }

    public ArrayList<VideoInfo> getAllVideos() {
        videos = new ArrayList<>();
        // No selection arguments, so every row, sorted by display name.
        Cursor cursor = context.getContentResolver().query(VIDEOS, COLUMNS, null, null,
                MediaStore.Video.Media.DISPLAY_NAME);
        // query can return null, and then the list stays empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                videos.add(new VideoInfo(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getLong(4), cursor.getString(5), cursor.getString(6),
                        cursor.getLong(7), cursor.getLong(8)));
            }
            cursor.close();
        }
        return videos;
    }

    /**
     * The loaded videos grouped by the folder that holds each file, in the order of the folders'
     * paths.
     */
    public ArrayList<FolderInfo> getFolders() {
        // A TreeMap sorts the keys as path strings, so ".../DCIM/Camera" comes before
        // ".../Movies/Trips".
        Map<String, FolderInfo> folders = new TreeMap<>();
        for (VideoInfo video : videos) {
            File folder = new File(video.getPath()).getParentFile();
            // Keyed by full path, so two folders of the same name in different places stay apart.
            FolderInfo info = folders.get(folder.getPath());
            if (info == null) {
                info = new FolderInfo(folder.getName(), folder.getPath());
                folders.put(folder.getPath(), info);
            }
            info.addVideo(video.getSize());
        }
        return new ArrayList<>(folders.values());
    }

    /**
     * The videos whose files lie directly in the folder at path, not in its subfolders.
     */
    public ArrayList<VideoInfo> getVideosInFolder(String path) {
        ArrayList<VideoInfo> inFolder = new ArrayList<>();
        // Calls getAllVideos, which also replaces the kept list.
        for (VideoInfo video : getAllVideos()) {
            // The comparison is exact, so path must be written as File.getParent gives it, with no
            // trailing separator.
            if (new File(video.getPath()).getParent().equals(path)) {
                inFolder.add(video);
            }
        }
        return inFolder;
    }

    /**
     * Deletes each video's file and its media-store row.
     */
    public void deleteVideos(List<VideoInfo> toDelete) {
        for (VideoInfo video : toDelete) {
            // The row is then deleted by id, whatever File.delete returned.
            new File(video.getPath()).delete();
            context.getContentResolver().delete(ContentUris.withAppendedId(VIDEOS, video.getId()), null, null);
        }
    }

    public void deleteFolders(List<String> paths) {
        for (String path : paths) {
            // Each path queries the store again, so videos deleted for an earlier path are already
            // gone from the next query.
            deleteVideos(getVideosInFolder(path));
        }
    }
}
