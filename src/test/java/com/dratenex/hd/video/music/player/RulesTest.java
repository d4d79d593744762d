/*
 * Checks three rules with Robolectric. FileSizeFormatter turns byte counts into sizes and
 * millisecond strings into clock times, and VideoRepository groups media-store videos into folders
 * by their direct parent only.
 */
package com.dratenex.hd.video.music.player;

import com.dratenex.hd.video.music.player.models.FolderInfo;
import com.dratenex.hd.video.music.player.models.VideoInfo;
import com.dratenex.hd.video.music.player.utils.VideoRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import static com.dratenex.hd.video.music.player.utils.FileSizeFormatter.format;
import static com.dratenex.hd.video.music.player.utils.FileSizeFormatter.formatSize;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void sizesStepUpAUnitAt1024OrAt1000WithSi() {
        // 1023 stays in bytes, and 1024 is the first value that steps up to KB when si is false.
        assertEquals("1023 B", formatSize(1023, false));
        assertEquals("1.0 KB", formatSize(1024, false));
        // 1572864 is 1.5 × 1048576, so it shows as 1.5 MB.
        assertEquals("1.5 MB", formatSize(1572864, false));
        // 2147483648 is 2 × 1024³, which is past int range and so needs the long literal.
        assertEquals("2.0 GB", formatSize(2147483648L, false));
        // With si true, 1000 already reaches KB, where binary units would still give 1000 B.
        assertEquals("1.0 KB", formatSize(1000, true));
    }

    @Test
    public void timesShowHoursOnlyFromOneHourOn() {
        // 999 ms is under a second and still shows 00:00, so partial seconds are dropped rather
        // than rounded up.
        assertEquals("00:00", format("999"));
        // 3599999 is one millisecond short of an hour, so there is no hour field yet.
        assertEquals("59:59", format("3599999"));
        // Exactly 3600000 adds the hour field, which is not zero-padded.
        assertEquals("1:00:00", format("3600000"));
    }

    @Test
    public void aFolderHoldsOnlyTheVideosDirectlyInIt() throws Exception {
        String top = Videos.add("Movies/", "top.mp4", 10, 1000);
        Videos.add("Movies/Trips/", "trip.mp4", 20, 1000);
        Videos.add("Movies/Trips/", "trip2.mp4", 30, 1000);
        VideoRepository repository = new VideoRepository(RuntimeEnvironment.getApplication());
        repository.getAllVideos();

        List<FolderInfo> folders = repository.getFolders();
        assertEquals(2, folders.size());
        // Movies counts only top.mp4 (size 10), not the Trips videos, and Trips sums 20 + 30 = 50;
        // Movies is expected first.
        assertEquals("Movies 1 10", folders.get(0).getName() + " " + folders.get(0).getTotalVideos() + " " + folders.get(0).getSize());
        assertEquals("Trips 2 50", folders.get(1).getName() + " " + folders.get(1).getTotalVideos() + " " + folders.get(1).getSize());

        // The parent of top's path is the Movies directory the store placed it in.
        List<VideoInfo> inMovies = repository.getVideosInFolder(new File(top).getParent());
        assertEquals(1, inMovies.size());
        assertEquals(top, inMovies.get(0).getPath());
    }
}
