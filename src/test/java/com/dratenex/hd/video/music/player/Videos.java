/*
 * Test helper that inserts rows into Robolectric's video media store, creates an empty file at
 * each row's path and registers that path with ShadowMediaPlayer. This way repository code finds
 * both a row and a file, and the player can open it. It also counts the stored rows and reads back
 * the text of a screen's list rows.
 */
package com.dratenex.hd.video.music.player;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.omegaappatore.hd.video.hd1080p.player.flv.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Puts videos into Robolectric's media store as the device's scanner would, with their files, and
 * reads what the list screens show.
 */
final class Videos {
    private static final Uri VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    /**
     * Adds a video under relativePath (for example "Movies/Trips/") and returns its file's path;
     * the player can play it.
     */
    static String add(String relativePath, String name, long size, int durationMs) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.RELATIVE_PATH, relativePath);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.SIZE, size);
        values.put(MediaStore.Video.Media.DURATION, durationMs);
        // Every added video gets this same resolution.
        values.put(MediaStore.Video.Media.RESOLUTION, "1280x720");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Insert returns the new row's Uri, and querying it for DATA gives the file path the store
        // assigned from RELATIVE_PATH and DISPLAY_NAME.
        Cursor cursor = resolver.query(resolver.insert(VIDEOS, values),
                new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        cursor.moveToFirst();
        File file = new File(cursor.getString(0));
        cursor.close();
        // The folder under the store's root does not exist yet, and createNewFile throws
        // IOException without it. The file stays empty, since the row's SIZE carries the size.
        file.getParentFile().mkdirs();
        file.createNewFile();
        // The duration and a preparation delay of 0 are registered for this path, because
        // ShadowMediaPlayer rejects data sources it has no MediaInfo for.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return file.getPath();
    }

    /**
     * Counts every row in the video table, including all rows added by earlier add calls.
     */
    static int inStore() {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(VIDEOS, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * The rows the list shows, each as "title | second line | size".
     */
    static String rows(Activity activity) {
        // Idling first lets pending adapter and layout work on the main looper finish before the
        // children are read.
        shadowOf(getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.listview);
        StringBuilder rows = new StringBuilder();
        // Only the ListView's attached child views are read, not the adapter's items, so rows that
        // have no view are left out.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.append(text(list.getChildAt(i), R.id.row_title)).append(" | ")
                    .append(text(list.getChildAt(i), R.id.row_info)).append(" | ")
                    .append(text(list.getChildAt(i), R.id.row_size)).append('\n');
        }
        return rows.toString();
    }

    /**
     * The id must name a TextView inside parent, or this throws.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
