/*
 * Plays a list of videos one at a time with a single MediaPlayer that draws onto a SurfaceView,
 * and answers the controller's queries and commands. onCreate wires the player and surface
 * callbacks, builds the controller over the anchor layout and calls play. play resets the player
 * and prepares the chosen file asynchronously, and onPrepared starts it. The prepared flag keeps
 * every query or command the controller sends before preparation finishes away from the player,
 * and completed marks the end of a video until start runs. The video's size, the anchor's size and
 * the chosen scale decide the surface's layout size in resizeSurface.
 */
package com.dratenex.hd.video.music.player.Activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dratenex.hd.video.music.player.VideoPlayer.VideoControllerView;
import com.dratenex.hd.video.music.player.models.VideoInfo;
import com.omegaappatore.hd.video.hd1080p.player.flv.R;

import java.io.IOException;
import java.util.List;

/**
 * Plays one video of the list that allVideos hands over (extra "video_info": "video_index" and
 * "video_list") on a SurfaceView, with VideoControllerView as its controls. The controller's next
 * and previous buttons call playNext and playPrevious here.
 */
public class VideoPlayerActivity extends Activity implements VideoControllerView.MediaControlListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback,
        View.OnLayoutChangeListener {

    /**
     * Read from the intent's bundle; videoIndex then follows every call of play, so next and
     * previous step from the video actually shown.
     */
    private List<VideoInfo> videoList;
    private int videoIndex;
    private ViewGroup anchor;
    private SurfaceView surfaceView;
    private View loading;
    /**
     * The holder from surfaceCreated, kept so play can hand it to the player again after each
     * reset; null until the surface exists.
     */
    private SurfaceHolder display;
    private MediaPlayer mediaPlayer;
    private VideoControllerView controller;
    /**
     * True only between onPrepared and the next play or onDestroy; position, duration, seek and
     * start read it so they never reach a player that is still preparing.
     */
    private boolean prepared;
    private boolean completed;
    /**
     * Last percentage the player reported, 0 until the first buffering update.
     */
    private int bufferPercent;
    /**
     * Both stay 0 until onVideoSizeChanged reports the frame, and while they do resizeSurface
     * gives the surface the anchor's full size.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * One of "Fit Screen", "Crop", "100%" or "Stretch", as the controller passes them to setScale.
     */
    private String scale = "Fit Screen";

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        // The bundle must carry both keys; a missing list fails at the first get on it.
        Bundle bundle = getIntent().getBundleExtra("video_info");
        videoIndex = bundle.getInt("video_index");
        videoList = (List<VideoInfo>) bundle.getSerializable("video_list");

        anchor = (ViewGroup) findViewById(R.id.video_anchor);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        loading = findViewById(R.id.loading);
        // The surface is normally created after onCreate returns, so play first sets a null
        // display and surfaceCreated attaches the holder later.
        surfaceView.getHolder().addCallback(this);
        anchor.addOnLayoutChangeListener(this);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);

        // Built before play, which sets the controller's title.
        controller = new VideoControllerView.ControllerBuilder(this, this)
                .setTitle(videoList.get(videoIndex).getTitle())
                .setSurface(surfaceView)
                .build(anchor);
        play(videoIndex);
    }

    @Override
    protected void onDestroy() {
        // Cleared before release so that controller queries arriving afterwards return defaults
        // instead of touching the released player.
        prepared = false;
        mediaPlayer.release();
        super.onDestroy();
    }

    private void play(int index) {
        videoIndex = index;
        prepared = false;
        completed = false;
        loading.setVisibility(View.VISIBLE);
        controller.setVideoTitle(videoList.get(index).getTitle());
        try {
            // MediaPlayer takes setDataSource only in its idle state, which reset restores whether
            // or not a video was loaded before.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(videoList.get(index).getPath());
            // Null on the first call from onCreate; surfaceCreated sets the display then.
            mediaPlayer.setDisplay(display);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // Only IOException is caught; the loading view stays visible and prepared stays false,
            // so position and duration read as 0.
            Toast.makeText(this, "Cannot play " + videoList.get(index).getName(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Next video of the list, after the last one the first.
     */
    public void playNext() {
        // With 3 videos, index 2 gives (2 + 1) % 3 = 0.
        play((videoIndex + 1) % videoList.size());
    }

    /**
     * Previous video of the list, before the first one the last.
     */
    public void playPrevious() {
        // Adding the size first keeps the value non-negative: index 0 of 3 gives (0 + 3 - 1) % 3 =
        // 2, where (0 - 1) % 3 would be -1 in Java.
        play((videoIndex + videoList.size() - 1) % videoList.size());
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        loading.setVisibility(View.GONE);
        // Playback starts as soon as preparation ends, whether play was called from onCreate,
        // playNext or playPrevious.
        mp.start();
        controller.updatePlayPauseIcon();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        completed = true;
        // completed stays true until start clears it; the controller reads it through isComplete.
        controller.resetPlayback();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercent = percent;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        videoWidth = width;
        videoHeight = height;
        // The player calls this once it knows the frame size and again when that changes.
        resizeSurface();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept because play resets the player and must set the display again for each new video.
        display = holder;
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * When the screen's size changes (the first layout, a rotation) the video is sized to it again.
     */
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change of width or height counts; a layout that moves the anchor without resizing
        // it does nothing.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            // Posted so the surface's new layout params are set after the current layout pass,
            // from the anchor's final size, instead of inside the pass.
            anchor.post(new Runnable() {
                @Override
                public void run() {
                    resizeSurface();
                }
            });
        }
    }

    /**
     * "Fit Screen" shows the whole video, "Crop" fills the screen and cuts what overflows, "100%"
     * keeps the video's own size, all three in the video's proportions; "Stretch" fills the screen.
     */
    private void resizeSurface() {
        int width = anchor.getWidth();
        int height = anchor.getHeight();
        if (videoWidth > 0 && videoHeight > 0 && !"Stretch".equals(scale)) {
            // With the anchor at 320x470 and a 640x360 frame, the ratios are 0.5 and about 1.306,
            // so fit is 0.5 (320x180) and crop about 1.306 (835x470).
            float fit = Math.min((float) width / videoWidth, (float) height / videoHeight);
            float crop = Math.max((float) width / videoWidth, (float) height / videoHeight);
            // "100%" uses ratio 1, so a 640x360 frame stays 640x360 even in a smaller anchor; any
            // other name falls back to fit.
            float ratio = "100%".equals(scale) ? 1 : "Crop".equals(scale) ? crop : fit;
            // The casts truncate, so a side can come out one pixel short of the anchor.
            width = (int) (videoWidth * ratio);
            height = (int) (videoHeight * ratio);
        }
        // With "Stretch", or before the frame size is known, the anchor's own size is used.
        setSurfaceSize(width, height);
    }

    private void setSurfaceSize(int width, int height) {
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        params.width = width;
        params.height = height;
        surfaceView.setLayoutParams(params);
    }

    /**
     * Seeks to the position in ms.
     */
    @Override
    public void seekTo(int position) {
        // A seek asked for before preparation is dropped, not kept for later.
        if (prepared) {
            mediaPlayer.seekTo(position);
        }
    }

    /**
     * Sizes the video to the scale the controller names.
     */
    @Override
    public void setScale(String scale) {
        this.scale = scale;
        resizeSurface();
    }

    /**
     * Enlarges or shrinks the video by a tenth.
     */
    @Override
    public void zoom(String value) {
        // Any value other than ZOOM_IN shrinks.
        float factor = VideoControllerView.ControllerBuilder.ZOOM_IN.equals(value) ? 1.1f : 0.9f;
        // Starts from the size last laid out, not from the layout params, so two calls before the
        // next layout both start from the same width; 320 wide zooms in to 352.
        setSurfaceSize((int) (surfaceView.getWidth() * factor), (int) (surfaceView.getHeight() * factor));
    }

    /**
     * The buffered percentage.
     */
    @Override
    public int getBufferPercentage() {
        return bufferPercent;
    }

    /**
     * The position in ms.
     */
    @Override
    public int getCurrentPosition() {
        // Returns 0 before preparation, so the controller's seek bar and labels start at zero.
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * The duration in ms.
     */
    @Override
    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    /**
     * Whether the video is playing.
     */
    @Override
    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    /**
     * Whether playback has reached the end of the video.
     */
    @Override
    public boolean isComplete() {
        return completed;
    }

    /**
     * Pauses.
     */
    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    /**
     * Starts or resumes.
     */
    @Override
    public void start() {
        if (prepared) {
            // Clearing completed first makes isComplete report false as soon as playback resumes
            // after the end.
            completed = false;
            mediaPlayer.start();
        }
    }

    /**
     * Switches the screen between landscape and portrait.
     */
    @Override
    public void toggleRotation() {
        // Any requested orientation other than landscape, including the unspecified default,
        // becomes landscape, so the first call turns the screen to landscape.
        setRequestedOrientation(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Leaves the player.
     */
    @Override
    public void exit() {
        // Finishing leads to onDestroy, which releases the player.
        finish();
    }
}
