/*
 * Robolectric tests of the two list screens, folders and allVideos. Before each test three videos
 * are added: a and b in Trips, c in Camera, with 2048, 1024 and 4096 bytes and 65000, 3725000 and
 * 1000 ms, as the expected rows show. Each test drives a screen through its ListView, action
 * buttons and dialogs, then checks the rows, the dialog texts, the store and the files on disk.
 * AsyncTasks run on the calling thread and the main looper is idled after clicks, so loads and
 * deletes finish before the assertions. rows and text come from Videos and render a screen's rows
 * and a view's text.
 */
package com.dratenex.hd.video.music.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.dratenex.hd.video.music.player.Activities.allVideos;
import com.dratenex.hd.video.music.player.Activities.folders;
import com.dratenex.hd.video.music.player.models.VideoInfo;
import com.omegaappatore.hd.video.hd1080p.player.flv.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.dratenex.hd.video.music.player.Videos.rows;
import static com.dratenex.hd.video.music.player.Videos.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
    /**
     * Paths returned by Videos.add, checked on disk after deletes.
     */
    private String tripA;
    private String tripB;
    private String camera;

    @Before
    public void addVideos() throws Exception {
        // AsyncTask work runs directly on the thread that executes it, so the background load
        // finishes inside setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        tripA = Videos.add("Movies/Trips/", "a.mp4", 2048, 65000);
        tripB = Videos.add("Movies/Trips/", "b.mp4", 1024, 3725000);
        camera = Videos.add("DCIM/Camera/", "c.mp4", 4096, 1000);
    }

    private folders startApp() {
        // Starts folders with the app's launch intent, as the home screen would.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return (folders) Robolectric.buildActivity(folders.class, launch).setup().get();
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.listview);
    }

    private static String shown(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    private static String shown(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Checks the rows, as a long press and then taps do, and clicks the action button. */
    private static Dialog select(Activity activity, int action, int... positions) {
        for (int position : positions) {
            list(activity).setItemChecked(position, true);
        }
        // Lets the checked rows reach the screen's selection handling before the action is
        // clicked.
        shadowOf(getMainLooper()).idle();
        activity.findViewById(action).performClick();
        shadowOf(getMainLooper()).idle();
        // The last dialog shown; if the click opened none, this is an earlier dialog.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void launcherListsEveryFolderWithCountAndSize() {
        // Camera comes first because folders sort by path; Trips holds 2048 + 1024 = 3072 bytes,
        // shown as "3.0 KB".
        assertEquals("Camera | 1 videos | 4.0 KB\nTrips | 2 videos | 3.0 KB\n", rows(startApp()));
    }

    @Test
    public void tappingFolderOpensItsVideosOnly() {
        folders app = startApp();
        // Position 1 is Trips; the click must start allVideos with an intent that lists only its
        // two videos.
        list(app).performItemClick(null, 1, 1);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(allVideos.class.getName(), intent.getComponent().getClassName());
        assertEquals("a | 01:05 | 2.0 KB\nb | 1:02:05 | 1.0 KB\n",
                rows(Robolectric.buildActivity(allVideos.class, intent).setup().get()));
    }

    @Test
    public void allVideosWithoutExtrasListsEveryVideo() {
        // Without extras allVideos shows all three videos, sorted by display name.
        assertEquals("a | 01:05 | 2.0 KB\nb | 1:02:05 | 1.0 KB\nc | 00:01 | 4.0 KB\n",
                rows(Robolectric.buildActivity(allVideos.class).setup().get()));
    }

    @Test
    public void bannerAdLoadsOnBothListScreens() {
        assertEquals("Ad", shown(startApp(), R.id.adView));
        assertEquals("Ad", shown(Robolectric.buildActivity(allVideos.class).setup().get(), R.id.adView));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void deletingVideosAsksFirstThenRemovesFilesRowsAndListRows() {
        allVideos screen = Robolectric.buildActivity(allVideos.class).setup().get();
        // Selects a and c; cancelling must leave the store and both files untouched.
        Dialog dialog = select(screen, R.id.delete, 0, 2);
        assertEquals("Delete video", shown(dialog, R.id.title_text));
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertEquals(3, Videos.inStore());
        assertTrue(new File(tripA).exists());

        // No positions given: rows 0 and 2 are still checked from the cancelled attempt, so OK
        // deletes a and c.
        dialog = select(screen, R.id.delete);
        dialog.findViewById(R.id.btn_ok).performClick();
        // The rows leave the list's adapter on the main thread, when the list is told of it.
        assertEquals(3, list(screen).getAdapter().getCount());
        assertEquals("b | 1:02:05 | 1.0 KB\n", rows(screen));
        assertEquals(1, Videos.inStore());
        assertFalse(new File(tripA).exists());
        assertFalse(new File(camera).exists());
        assertTrue(new File(tripB).exists());
        // The selection is cleared after deleting.
        assertEquals(0, list(screen).getCheckedItemCount());
        list(screen).performItemClick(null, 0, 0);
        // The one row left must hand the player b's path at the given index, so the index refers
        // to the shortened list.
        Bundle played = shadowOf(screen).getNextStartedActivity().getBundleExtra("video_info");
        assertEquals(tripB, ((List<VideoInfo>) played.getSerializable("video_list")).get(played.getInt("video_index")).getPath());
    }

    @Test
    public void videoDetailsShowOneVideoOrCountAndTotalSize() {
        allVideos screen = Robolectric.buildActivity(allVideos.class).setup().get();
        // With one row selected the dialog shows that video's fields; the mime type and resolution
        // are what Videos.add stored.
        Dialog one = select(screen, R.id.info, 1);
        assertEquals("b", shown(one, R.id.video_title));
        assertEquals("b.mp4", shown(one, R.id.video_name));
        assertEquals(tripB, shown(one, R.id.video_path));
        assertEquals("video/mp4", shown(one, R.id.video_mime));
        assertEquals("1280x720", shown(one, R.id.video_resolution));
        assertEquals("1:02:05", shown(one, R.id.video_duration));
        assertEquals("1.0 KB", shown(one, R.id.video_size));
        assertFalse(shown(one, R.id.video_date_added).isEmpty());

        // Row 1 stays checked, so two are selected: 1024 + 4096 = 5120 bytes, "5.0 KB".
        Dialog several = select(screen, R.id.info, 2);
        assertEquals("2", shown(several, R.id.total_selected));
        assertEquals("5.0 KB", shown(several, R.id.video_size));
        // Closing the action mode clears the selection, so the next details show row 0 alone.
        screen.findViewById(android.support.v7.appcompat.R.id.action_mode_close_button).performClick();
        assertEquals("a", shown(select(screen, R.id.info, 0), R.id.video_title));
    }

    @Test
    public void deletingFoldersRemovesTheirVideos() {
        folders app = startApp();
        // Position 1 is Trips.
        Dialog dialog = select(app, R.id.menu_delete, 1);
        assertEquals("Delete folder", shown(dialog, R.id.title_text));
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(2, list(app).getAdapter().getCount());
        assertEquals("Camera | 1 videos | 4.0 KB\n", rows(app));
        assertEquals(1, Videos.inStore());
        assertFalse(new File(tripA).exists());
        assertFalse(new File(tripB).exists());
        assertTrue(new File(camera).exists());
    }

    @Test
    public void folderDetailsShowOneFolderOrCountAndTotalSize() {
        folders app = startApp();
        Dialog one = select(app, R.id.menu_details, 1);
        assertEquals("Trips", shown(one, R.id.folder_name));
        // The folder's path is the parent directory of a's file.
        assertEquals(new File(tripA).getParent(), shown(one, R.id.folder_path));
        assertEquals("2", shown(one, R.id.total_videos));
        assertEquals("3.0 KB", shown(one, R.id.size));

        Dialog several = select(app, R.id.menu_details, 0);
        assertEquals("2", shown(several, R.id.total_selected));
        // Trips and Camera together: 3072 + 4096 = 7168 bytes, "7.0 KB".
        assertEquals("7.0 KB", shown(several, R.id.video_size));
    }

    @Test
    public void folderDialogsOpenWhereTheDialogThemeHasNoTitleDivider() {
        ActivityController<folders> start = Robolectric.buildActivity(folders.class);
        // Set before setup so the screen is created under a theme whose dialogs have no title
        // divider; both dialogs must still open.
        start.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        folders app = start.setup().get();
        assertEquals("Delete folder", shown(select(app, R.id.menu_delete, 1), R.id.title_text));
        ShadowDialog.getLatestDialog().dismiss();
        // No positions given: row 1 is still checked, so the details show Trips.
        assertEquals("Trips", shown(select(app, R.id.menu_details), R.id.folder_name));
    }

    @Test
    public void aNewSelectionForgetsTheRowsOfTheLastOne() {
        folders app = startApp();
        select(app, R.id.menu_details, 1);
        // Closing the action mode must drop row 1, so the next details show Camera alone.
        app.findViewById(android.support.v7.appcompat.R.id.action_mode_close_button).performClick();
        Dialog details = select(app, R.id.menu_details, 0);
        assertEquals("Camera", shown(details, R.id.folder_name));
    }
}
