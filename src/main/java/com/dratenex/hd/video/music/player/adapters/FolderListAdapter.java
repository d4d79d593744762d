/*
 * Lists folders through the shared selectable adapter, each row giving the name, an "N videos"
 * count and the total size in steps of 1024. removeFolders edits the adapter's own list in place.
 */
package com.dratenex.hd.video.music.player.adapters;

import android.content.Context;

import com.dratenex.hd.video.music.player.models.FolderInfo;
import com.dratenex.hd.video.music.player.utils.FileSizeFormatter;

import java.util.Iterator;
import java.util.List;

/**
 * A row a folder: its name, how many videos it holds and their total size.
 */
public class FolderListAdapter extends SelectableListAdapter<FolderInfo> {

    public FolderListAdapter(Context context, List<FolderInfo> folders) {
        super(context, folders);
    }

    @Override
    String[] rowTexts(FolderInfo folder) {
        // si is false: 3072 bytes show as "3.0 KB".
        return new String[]{folder.getName(), folder.getTotalVideos() + " videos",
                FileSizeFormatter.formatSize(folder.getSize(), false)};
    }

    public void removeFolders(List<String> paths) {
        // Removal through the iterator avoids ConcurrentModificationException; the list is not
        // notified here, so the caller must do that.
        Iterator<FolderInfo> folders = items.iterator();
        while (folders.hasNext()) {
            if (paths.contains(folders.next().getPath())) {
                folders.remove();
            }
        }
    }
}
