/*
 * Fills the media store with three videos in two folders and opens the activity the manifest names
 * for launch. It waits up to about ten seconds for the list to get an adapter, then prints the
 * activity class, the action bar title and the listed rows.
 */
package com.dratenex.hd.video.music.player;

import android.content.Intent;
import android.widget.ListView;

import com.dratenex.hd.video.music.player.Activities.folders;
import com.omegaappatore.hd.video.hd1080p.player.flv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does, from the manifest's launch intent, with Robolectric as the host
 * and a few videos in its media store, and prints what the launcher screen lists. Not part of the
 * test run: README names the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // 52428800, 31457280 and 1048576 bytes are 50, 30 and 1 MB, and 3725000 ms runs past an
        // hour, so both time formats show up.
        Videos.add("Movies/Holidays/", "beach.mp4", 52428800, 95000);
        Videos.add("Movies/Holidays/", "mountains.mp4", 31457280, 3725000);
        Videos.add("DCIM/Camera/", "birthday.mp4", 1048576, 42000);
        // This resolves the manifest's main launcher activity, and the cast below expects that
        // activity to be folders.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        folders screen = (folders) Robolectric.buildActivity(folders.class, launch).setup().get();
        ListView list = screen.findViewById(R.id.listview);
        // This stops as soon as an adapter is set. After 100 tries of 100 ms it prints anyway, and
        // rows then come out empty.
        for (int wait = 0; wait < 100 && list.getAdapter() == null; wait++) {
            Thread.sleep(100);
            // Robolectric's main looper runs posted tasks only when idled, so work posted back to
            // it shows up only after this call.
            shadowOf(getMainLooper()).idle();
        }
        System.out.println("Launched " + screen.getComponentName().getClassName() + ": "
                + screen.getSupportActionBar().getTitle() + "\n" + Videos.rows(screen));
    }
}
