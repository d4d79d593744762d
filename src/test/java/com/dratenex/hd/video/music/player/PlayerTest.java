/*
 * Robolectric tests of VideoPlayerActivity and its controller, started the way the app starts
 * them: allVideos loads two videos and a row tap yields the intent the player is built from.
 * ShadowMediaPlayer's create listener captures the MediaPlayer the activity makes, so tests read
 * its data source, position and state. The main looper's clock is advanced to let preparation,
 * playback and the controller's animations run. Taps, swipes and pinches are synthetic
 * MotionEvents dispatched to the activity, and the screen brightness setting starts at 128 of 255.
 */
package com.dratenex.hd.video.music.player;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;

import com.dratenex.hd.video.music.player.Activities.VideoPlayerActivity;
import com.dratenex.hd.video.music.player.Activities.allVideos;
import com.dratenex.hd.video.music.player.VideoPlayer.VideoControllerView;
import com.omegaappatore.hd.video.hd1080p.player.flv.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static com.dratenex.hd.video.music.player.Videos.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private String first;
    private String second;
    /**
     * Set by the create listener to the last MediaPlayer made, which is the one the player
     * activity creates in onCreate.
     */
    private MediaPlayer player;
    private VideoPlayerActivity activity;
    private View screen;
    private ActivityController<VideoPlayerActivity> controller;

    @Before
    public void addVideos() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
        // A known brightness, so the last swipe check can compare the window's brightness with
        // 128/255.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 128);
        // first runs 2 minutes and second 1:02:05; sorted by name, first is row 0.
        first = Videos.add("Movies/", "first.mp4", 1000, 120000);
        second = Videos.add("Movies/", "second.mp4", 1000, 3725000);
    }

    /** Taps the row at position in the list of every video. */
    private allVideos tapVideo(int position) {
        allVideos list = Robolectric.buildActivity(allVideos.class).setup().get();
        // Idles so the background load fills the list before the tap.
        shadowOf(getMainLooper()).idle();
        ((ListView) list.findViewById(R.id.listview)).performItemClick(null, position, position);
        return list;
    }

    private void play(int position) {
        Intent intent = shadowOf(tapVideo(position)).getNextStartedActivity();
        controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent);
        activity = controller.setup().get();
        screen = activity.getWindow().getDecorView();
        // Advances the clock so preparation completes and playback has started before any
        // assertion.
        wait(400);
    }

    private static void wait(int millis) {
        // idleFor runs every main-thread task due within the period and moves the clock on, so
        // playback advances by that much.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        // 400 ms outlasts ViewAnimator's default duration of 300 ms, so animations a click starts
        // have ended.
        wait(400);
    }

    private void touch(int action, float... points) {
        // points holds x, y pairs, one pair per pointer; pointer ids are 0, 1 and so on in that
        // order.
        int count = points.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[2 * i];
            coords[i].y = points[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down and event time are the same; dispatching to the activity lets the controller handle
        // it as it would a real touch.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private VideoControllerView controls() {
        // The controller is the grandparent of its top bar.
        return (VideoControllerView) screen.findViewById(R.id.layout_top).getParent().getParent();
    }

    private int icon(int button) {
        // The drawable resource the button was last given.
        return shadowOf(((ImageButton) screen.findViewById(button)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tappingVideoWithWriteSettingsAccessPlaysIt() {
        play(1);
        // Row 1 is second.mp4.
        assertEquals(DataSource.toDataSource(second), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        assertEquals("second", text(screen, R.id.top_title));
    }

    @Test
    public void tappingVideoWithoutAccessAsksForIt() {
        Context app = RuntimeEnvironment.getApplication();
        // The write-settings operation is denied, so the tap must show a toast and open this
        // package's write-settings screen instead of the player.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        allVideos list = tapVideo(0);
        assertEquals("Permission is required", ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(list).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void playPauseSeekBarAndTimeLabelsFollowPlayback() {
        play(0);
        wait(2000);
        // The duration of 120000 ms shows as "02:00", and after 2 s of playback the position shows
        // as "00:02".
        assertEquals("02:00", text(screen, R.id.bottom_time));
        assertEquals("00:02", text(screen, R.id.bottom_time_current));
        assertEquals(R.drawable.ic_pause, icon(R.id.bottom_pause));

        click(R.id.bottom_pause);
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_play, icon(R.id.bottom_pause));
        SeekBar seekBar = screen.findViewById(R.id.bottom_seekbar);
        // Progress 500 maps to 60000 ms of the 120000, so the bar's range is 1000 and 500 stands
        // for half the video.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 500, true);
        wait(0);
        assertEquals(60000, player.getCurrentPosition());
        assertEquals("01:00", text(screen, R.id.bottom_time_current));

        click(R.id.bottom_pause);
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.ic_pause, icon(R.id.bottom_pause));
        // Resuming keeps the seek bar where the seek left it.
        assertEquals(500, seekBar.getProgress());
    }

    @Test
    public void theEndOfTheVideoShowsPlayAndRewinds() {
        play(0);
        // 121 s passes the 120 s end: playback stops, the position returns to 0 and the button
        // shows play; clicking it starts again.
        wait(121000);
        assertFalse(player.isPlaying());
        assertEquals(0, player.getCurrentPosition());
        assertEquals(R.drawable.ic_play, icon(R.id.bottom_pause));
        click(R.id.bottom_pause);
        assertTrue(player.isPlaying());
    }

    @Test
    public void nextAndPreviousPlayTheNeighbouringVideoAndRenameTheTitle() {
        play(0);
        // From index 0, next plays index 1.
        click(R.id.bottom_next);
        assertEquals(DataSource.toDataSource(second), shadowOf(player).getDataSource());
        assertEquals("second", text(screen, R.id.top_title));
        assertTrue(player.isPlaying());
        click(R.id.bottom_previous);
        assertEquals("first", text(screen, R.id.top_title));
        // From index 0, previous wraps to the last video, and the next click wraps back to the
        // first.
        click(R.id.bottom_previous);
        assertEquals(DataSource.toDataSource(second), shadowOf(player).getDataSource());
        click(R.id.bottom_next);
        assertEquals(DataSource.toDataSource(first), shadowOf(player).getDataSource());
    }

    @Test
    public void lockRotationScaleAndBackButtons() {
        play(0);
        // Locking hides the playback controls as INVISIBLE and shows the lock icon; a second click
        // restores them.
        click(R.id.bottom_lock);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.bottom_pause).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.bottom_seekbar).getVisibility());
        assertEquals(R.drawable.ic_lock, icon(R.id.bottom_lock));
        click(R.id.bottom_lock);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bottom_pause).getVisibility());
        assertEquals(R.drawable.ic_lock_open, icon(R.id.bottom_lock));

        // The default requested orientation is not landscape, so the first toggle gives landscape
        // and the second portrait.
        click(R.id.ib_rotation);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        click(R.id.ib_rotation);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        StringBuilder scales = new StringBuilder();
        // Each click moves on from "Fit Screen" and tv_info shows the new name; four clicks return
        // to the start.
        for (int i = 0; i < 4; i++) {
            click(R.id.screens);
            scales.append(text(screen, R.id.tv_info)).append(',');
        }
        assertEquals("Crop,Stretch,100%,Fit Screen,", scales.toString());

        // The back button finishes the activity.
        click(R.id.top_back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapShowsAndHidesTheControlsWhichHideThemselvesAfterSixSeconds() {
        play(0);
        assertTrue(controls().isShowing());
        // With no touch for six seconds the controls hide themselves.
        wait(6000);
        assertFalse(controls().isShowing());
        // A tap without movement toggles the controls: hidden to shown with the top bar back at
        // translation 0, then shown to hidden after its animation.
        touch(MotionEvent.ACTION_DOWN, 150, 200);
        touch(MotionEvent.ACTION_UP, 150, 200);
        wait(400);
        assertTrue(controls().isShowing());
        assertEquals(0, screen.findViewById(R.id.layout_top).getTranslationY(), 0);
        touch(MotionEvent.ACTION_DOWN, 150, 200);
        touch(MotionEvent.ACTION_UP, 150, 200);
        wait(500);
        assertFalse(controls().isShowing());
    }

    @Test
    public void verticalSwipeSetsVolumeOnTheRightAndBrightnessOnTheLeft() {
        play(0);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        touch(MotionEvent.ACTION_DOWN, 300, 300);
        // Moving up 150 px on the right side raises the music volume by 10 steps and shows the new
        // level.
        touch(MotionEvent.ACTION_MOVE, 300, 150);
        assertEquals(volume + 10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(String.valueOf(volume + 10), text(screen, R.id.tv_volume_brightness));
        touch(MotionEvent.ACTION_UP, 300, 150);

        touch(MotionEvent.ACTION_DOWN, 50, 300);
        // The same move on the left raises the window's brightness from the 128/255 setting to
        // 0.52, shown as "52%".
        touch(MotionEvent.ACTION_MOVE, 50, 150);
        assertEquals(0.52f, activity.getWindow().getAttributes().screenBrightness, 0.005f);
        assertEquals("52%", text(screen, R.id.tv_volume_brightness));
        touch(MotionEvent.ACTION_UP, 50, 150);

        ViewGroup anchor = screen.findViewById(R.id.video_anchor);
        // Replaces the controller with one that has both gestures turned off; the same swipes must
        // then change neither volume nor brightness.
        anchor.removeView(controls());
        new VideoControllerView.ControllerBuilder(activity, activity).setVolumeEnabled(false)
                .setBrightnessEnabled(false).build(anchor);
        wait(400);
        touch(MotionEvent.ACTION_DOWN, 300, 300);
        touch(MotionEvent.ACTION_MOVE, 300, 150);
        touch(MotionEvent.ACTION_UP, 300, 150);
        touch(MotionEvent.ACTION_DOWN, 50, 300);
        touch(MotionEvent.ACTION_MOVE, 50, 150);
        assertEquals(volume + 10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The window's brightness now equals the system setting of 128/255, not the 0.52 the first
        // swipe set.
        assertEquals(128 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.005f);
    }

    @Test
    public void horizontalSwipeSeeksBy800MillisecondsAStep() {
        play(0);
        click(R.id.bottom_pause);
        int position = player.getCurrentPosition();
        touch(MotionEvent.ACTION_DOWN, 100, 200);
        // Pausing first keeps the position still between readings; a 10 px move seeks nothing.
        touch(MotionEvent.ACTION_MOVE, 110, 200);
        wait(0);
        assertEquals(position, player.getCurrentPosition());
        // The next move seeks 800 ms ahead, and a further move another 800 ms.
        touch(MotionEvent.ACTION_MOVE, 200, 205);
        wait(0);
        assertEquals(position + 800, player.getCurrentPosition());
        touch(MotionEvent.ACTION_MOVE, 210, 205);
        wait(0);
        assertEquals(position + 1600, player.getCurrentPosition());
        // Lifting the finger resumes playback.
        touch(MotionEvent.ACTION_UP, 210, 205);
        assertTrue(player.isPlaying());
        touch(MotionEvent.ACTION_DOWN, 200, 200);
        // A swipe to the left seeks back; 100 ms of tolerance because the player is now running.
        touch(MotionEvent.ACTION_MOVE, 100, 205);
        wait(0);
        assertEquals(position + 800, player.getCurrentPosition(), 100);
    }

    @Test
    public void pinchZoomsTheVideo() {
        play(0);
        View surface = screen.findViewById(R.id.surface_view);
        int width = surface.getWidth();
        touch(MotionEvent.ACTION_DOWN, 100, 200);
        // The second pointer goes down 50 px from the first; spreading to 100 px zooms in by 1.1,
        // and closing to 50 px zooms out by 0.9.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 150, 200);
        touch(MotionEvent.ACTION_MOVE, 100, 200, 200, 200);
        assertEquals((int) (width * 1.1f), surface.getLayoutParams().width);
        // Lets the layout apply the zoomed size, so the 0.9 is taken of the enlarged width.
        wait(100);
        touch(MotionEvent.ACTION_MOVE, 100, 200, 150, 200);
        assertEquals((int) (surface.getWidth() * 0.9f), surface.getLayoutParams().width);
    }

    @Test
    public void scalesKeepTheVideosProportionsButStretchAndFollowRotation() {
        play(0);
        View surface = screen.findViewById(R.id.surface_view);
        View anchor = screen.findViewById(R.id.video_anchor);
        // Calls the listener directly with a 640x360 frame.
        activity.onVideoSizeChanged(player, 640, 360);
        StringBuilder sizes = new StringBuilder(anchor.getWidth() + "x" + anchor.getHeight() + ":");
        for (int i = 0; i < 4; i++) {
            sizes.append(surface.getLayoutParams().width).append('x').append(surface.getLayoutParams().height).append(',');
            click(R.id.screens);
        }
        // The anchor is 320x470: Fit gives 320x180 (ratio 0.5), Crop 835x470 (470 / 360 ≈ 1.306),
        // Stretch 320x470 and 100% 640x360.
        assertEquals("320x470:320x180,835x470,320x470,640x360,", sizes.toString());

        click(R.id.ib_rotation);
        // The rotation is applied as a landscape configuration change; after the posted resize,
        // Fit is limited by the width, 470 / 640, giving 470x264.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        wait(100);
        assertEquals("470x264", surface.getLayoutParams().width + "x" + surface.getLayoutParams().height);
    }
}
