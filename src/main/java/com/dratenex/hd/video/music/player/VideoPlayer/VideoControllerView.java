/*
 * Builds and drives an on-screen video controller laid over an anchor view: a top bar with a back
 * button and title, a center panel for volume and brightness readouts, a fading info label, and a
 * bottom bar with play/pause, next, previous, lock, rotation, scale and a seek bar. Playback
 * commands and queries go through a MediaControlListener, while next and previous call the
 * VideoPlayerActivity directly. A ControllerHandler paces the view with messages: SHOW refreshes
 * progress and reschedules itself about once a second while shown and playing, and FADE_OUT starts
 * the hide animation six seconds after the latest show(). Touches on the view toggle the controls,
 * change volume or window brightness on vertical drags, step the position on horizontal drags and
 * request zoom on pinches.
 */
package com.dratenex.hd.video.music.player.VideoPlayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.omegaappatore.hd.video.hd1080p.player.flv.R;
import com.dratenex.hd.video.music.player.Activities.VideoPlayerActivity;
import com.dratenex.hd.video.music.player.utils.FileSizeFormatter;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

/**
 * Has only the builder constructor, so instances come from ControllerBuilder.build(), which
 * inflates, attaches and shows the controller at once.
 */
@SuppressLint("ViewConstructor")
public class VideoControllerView extends FrameLayout {

    /**
     * Receives every playback command and supplies position, duration, buffer and state; many
     * methods return early or skip work while it is null.
     */
    private MediaControlListener controlListener;
    private View controllerView;
    /**
     * Set true only when the show animation ends and false when the hide animation ends, so it
     * lags what is on screen during the 300 ms slides.
     */
    private boolean shown;
    /**
     * True between the start and stop of a seek-bar drag; while set, updateProgress() returns 0
     * without touching views and the SHOW tick stops rescheduling.
     */
    private boolean seeking;
    private VideoPlayerActivity activity;
    private ViewGroup anchorView;
    private String videoTitle;
    /**
     * Gates only the horizontal seek gesture; the next two flags gate their own vertical drags,
     * and the volume flag also decides whether an AudioManager is fetched.
     */
    private boolean gesturesEnabled;
    private boolean volumeEnabled;
    private boolean brightnessEnabled;
    private int backIconRes;
    private int pauseIconRes;
    private int playIconRes;
    private int fitIconRes;
    private int hundredIconRes;
    private int lockOpenIconRes;
    private int lockIconRes;
    private int nextIconRes;
    private int previousIconRes;

    private StringBuilder formatBuilder;
    private Formatter formatter;

    private View topLayout;
    private View centerLayout;
    private View bottomLayout;
    private ImageButton backButton;
    private TextView titleView;
    private TextView volumeBrightnessText;
    private ImageButton screensButton;
    private ImageView volumeBrightnessIcon;
    private TextView infoView;
    private ImageButton rotationButton;
    private ImageButton pauseButton;
    private ImageButton lockButton;
    private ImageButton nextButton;
    private ImageButton previousButton;
    private SeekBar seekBar;
    private TextView totalTimeView;
    private TextView currentTimeView;

    /**
     * When true, the bottom controls other than lock are hidden and horizontal seeks and pinch
     * zoom are ignored; taps and volume or brightness drags still work.
     */
    private boolean locked = false;

    /**
     * Holds this view only through a weak reference, so queued delayed messages do not keep it
     * reachable.
     */
    private Handler handler = new ControllerHandler(this);
    /**
     * Kept apart from handler so showInfo() can clear all of its own callbacks with
     * removeCallbacksAndMessages(null) without cancelling fade-out or progress ticks.
     */
    private Handler uiHandler = new Handler();
    private ViewConfiguration viewConfig;

    /**
     * Both arrays are indexed by scaleMode, and the icon set for a mode is the one at the same
     * index, so applying "Crop" (index 1) shows ic_stretch.
     */
    private String[] scaleNames = new String[]{"Fit Screen", "Crop", "Stretch", "100%"};
    private int[] scaleIcons = new int[]{R.drawable.ic_crop, R.drawable.ic_stretch, R.drawable.ic_100, R.drawable.ic_fit_screen};

    private SurfaceView surfaceView;

    /**
     * -1 after DOWN, 1 while adjusting volume, 2 while adjusting brightness, 3 once a second
     * pointer lands; the vertical branch accepts -1, 1 and 2 and the seek branch -1 and 0, so
     * after a pinch neither single-finger gesture runs until the next DOWN.
     */
    private int touchMode;
    /**
     * Minimum change in pinch spacing, in pixels, before one zoom step is sent.
     */
    private int touchSlop;
    private long downTime;
    private float downX;
    private float downY;
    private float pinchDistance;
    private float secondTouchX = -1;
    private float secondTouchY = -1;
    /**
     * -1 means no gesture in progress; onTouchEvent() then leaves both deltas at 0.
     */
    private float startRawX = -1;
    private float startRawY = -1;

    private int maxVolume;
    private AudioManager audioManager;
    /**
     * Both are -1 between gestures and are captured from the current level on the first adjusting
     * MOVE, then reset on UP.
     */
    private float screenBrightness = -1;
    private int startVolume = -1;

    /**
     * Index of the next scale to apply, starting at 1, so the first tap applies "Crop".
     */
    private int scaleMode = 1;

    /**
     * Set by each seek step and cleared on UP, where it triggers start() on the listener.
     */
    private boolean seekPending = false;

    private View.OnClickListener rotationClickListener = new RotationClickListener();
    private View.OnClickListener pauseClickListener = new PauseClickListener();
    private View.OnClickListener nextClickListener = new NextClickListener();
    private View.OnClickListener previousClickListener = new PreviousClickListener();
    private View.OnClickListener lockClickListener = new LockClickListener();
    private View.OnClickListener backClickListener = new BackClickListener();

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBarListener();

    private View.OnClickListener scaleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // scaleMode stays within 0..3 because of the wrap below, so this guard passes on every
            // tap; taps from the start apply Crop, Stretch, 100%, Fit Screen, then Crop again.
            if (scaleMode < 4) {
                controlListener.setScale(scaleNames[scaleMode]);
                screensButton.setImageResource(scaleIcons[scaleMode]);
                showInfo(scaleNames[scaleMode]);
            }
            if (scaleMode == 3) {
                scaleMode = 0;
            } else {
                scaleMode++;
            }
            // Re-showing restarts the six-second fade-out so the controls stay up while the user
            // cycles modes.
            show();
        }
    };

    /**
     * Copies the builder's settings, then seeds the window brightness from the system value so
     * later brightness drags start from the current level. The cast requires the builder's
     * activity to be a VideoPlayerActivity.
     */
    public VideoControllerView(ControllerBuilder builder) {
        super(builder.activity);
        activity = (VideoPlayerActivity) builder.activity;
        controlListener = builder.controlListener;
        videoTitle = builder.videoTitle;
        gesturesEnabled = builder.gesturesEnabled;
        volumeEnabled = builder.volumeEnabled;
        brightnessEnabled = builder.brightnessEnabled;
        backIconRes = builder.backIconRes;
        pauseIconRes = builder.pauseIconRes;
        playIconRes = builder.playIconRes;
        fitIconRes = builder.fitIconRes;
        hundredIconRes = builder.hundredIconRes;
        lockOpenIconRes = builder.lockOpenIconRes;
        lockIconRes = builder.lockIconRes;
        nextIconRes = builder.nextIconRes;
        previousIconRes = builder.previousIconRes;
        surfaceView = builder.surfaceView;
        // The system brightness mode is written as manual before the system brightness value is
        // read below.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        try {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // The system value on its 0..255 scale is mapped to the window's 0..1 scale, e.g. 128
            // gives about 0.50.
            lp.screenBrightness = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
            activity.getWindow().setAttributes(lp);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        // Must run before show(), which relies on anchorView and on the child views that
        // setAnchorView() inflates.
        setAnchorView(builder.anchorView);
        show();
    }

    /**
     * Inflates the controller layout with no parent, so layout params come from setAnchorView()
     * when it adds the result.
     */
    private View createView() {
        LayoutInflater inflate = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        controllerView = inflate.inflate(R.layout.media_controller, null);
        bindViews();
        return controllerView;
    }

    /**
     * Looks up each child of the inflated layout and wires its listener, mostly only when the view
     * exists; the seek bar gets a 0..1000 range that updateProgress() and onProgressChanged() both
     * assume.
     */
    private void bindViews() {
        topLayout = controllerView.findViewById(R.id.layout_top);
        backButton = (ImageButton) controllerView.findViewById(R.id.top_back);
        backButton.setImageResource(backIconRes);
        if (backButton != null) {
            backButton.requestFocus();
            backButton.setOnClickListener(backClickListener);
        }
        titleView = (TextView) controllerView.findViewById(R.id.top_title);
        centerLayout = controllerView.findViewById(R.id.layout_center);
        // The center panel stays hidden until a volume or brightness drag and is hidden again on
        // UP.
        centerLayout.setVisibility(View.GONE);
        volumeBrightnessText = (TextView) controllerView.findViewById(R.id.tv_volume_brightness);
        screensButton = (ImageButton) controllerView.findViewById(R.id.screens);
        volumeBrightnessIcon = (ImageView) controllerView.findViewById(R.id.iv_volume_brightness);
        infoView = (TextView) controllerView.findViewById(R.id.tv_info);
        rotationButton = (ImageButton) controllerView.findViewById(R.id.ib_rotation);
        bottomLayout = controllerView.findViewById(R.id.layout_bottom);
        pauseButton = (ImageButton) controllerView.findViewById(R.id.bottom_pause);
        lockButton = (ImageButton) controllerView.findViewById(R.id.bottom_lock);
        nextButton = (ImageButton) controllerView.findViewById(R.id.bottom_next);
        previousButton = (ImageButton) controllerView.findViewById(R.id.bottom_previous);
        seekBar = (SeekBar) controllerView.findViewById(R.id.bottom_seekbar);

        viewConfig = ViewConfiguration.get(activity);
        touchSlop = viewConfig.getScaledTouchSlop();

        if (rotationButton != null) {
            rotationButton.setOnClickListener(rotationClickListener);
        } else {
            Toast.makeText(getContext(), "Its Null", Toast.LENGTH_SHORT).show();
        }

        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
        }

        if (nextButton != null) {
            nextButton.setOnClickListener(nextClickListener);
        }

        if (screensButton != null) {
            screensButton.setOnClickListener(scaleClickListener);
        }

        if (previousButton != null) {
            previousButton.setOnClickListener(previousClickListener);
        }

        if (lockButton != null) {
            lockButton.setOnClickListener(lockClickListener);
        }

        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(seekListener);
            // The bar works in thousandths of the duration, so progress 500 means halfway.
            seekBar.setMax(1000);
        }

        totalTimeView = (TextView) controllerView.findViewById(R.id.bottom_time);
        currentTimeView = (TextView) controllerView.findViewById(R.id.bottom_time_current);
        // formatter appends into formatBuilder, which formatTime() empties before each use.
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
    }

    /**
     * On the first show with an anchor it attaches this view and starts the slide-in; on every
     * call it refreshes progress and the play/pause icon, restarts the fade-out timer and posts a
     * SHOW tick.
     */
    private void show() {
        if (!shown && anchorView != null) {
            FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // The view is added only while the anchor holds exactly two children; once this view
            // is a third, later shows after a hide skip the add and only re-run the slide-in.
            if (anchorView.getChildCount() == 2) {
                anchorView.addView(this, tlp);
            }
            ViewAnimator
                    .animate(topLayout).configure(new ShowAnimationListener());
        }

        updateProgress();

        if (pauseButton != null) {
            pauseButton.requestFocus();
        }

        Message msg = handler.obtainMessage(ControllerHandler.FADE_OUT);
        // Removing any queued FADE_OUT first makes each call restart the 6000 ms countdown instead
        // of stacking timers.
        handler.removeMessages(ControllerHandler.FADE_OUT);
        handler.sendMessageDelayed(msg, 6000);

        updatePlayPauseIcon();

        // During the slide-in shown is still false, so this tick updates once without
        // rescheduling; ShowEndListener sends another SHOW when the animation ends.
        handler.sendEmptyMessage(ControllerHandler.SHOW);
    }

    /**
     * Moves the bar to 0, shows the play icon and seeks the listener to 0; it calls neither
     * pause() nor start().
     */
    public void resetPlayback() {
        seekBar.setProgress(0);
        pauseButton.setImageResource(playIconRes);
        controlListener.seekTo(0);
    }

    public void toggle() {
        if (isShowing()) {
            // Hiding goes through FADE_OUT after 100 ms, which replaces any pending six-second
            // fade-out.
            Message msg = handler.obtainMessage(ControllerHandler.FADE_OUT);
            handler.removeMessages(ControllerHandler.FADE_OUT);
            handler.sendMessageDelayed(msg, 100);
        } else {
            show();
        }
    }

    public void setVideoTitle(String title) {
        // Takes effect on the next updateProgress(), which writes the title on every refresh.
        videoTitle = title;
    }

    public boolean isShowing() {
        return shown;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Slides the top bar up and the bottom bar down by their own heights over 300 ms; the view
     * stays attached to the anchor and shown turns false only when the animation ends.
     */
    private void animateHide() {
        if (anchorView == null) {
            return;
        }
        ViewAnimator
                .animate(topLayout).reset().translationY(-topLayout.getHeight()).duration(300)
                .with(bottomLayout).translationY(bottomLayout.getHeight()).duration(300)
                .onEnd(new HideAnimationListener());
    }

    /**
     * Splits milliseconds into h:mm:ss, or mm:ss under an hour, e.g. 3,725,000 ms gives 3725 s, 1
     * h, 2 min, 5 s and "1:02:05", while 65,000 ms gives "01:05".
     */
    private String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Returns 0 without touching any view while the seek bar is being dragged.
     */
    private int updateProgress() {
        if (controlListener == null || seeking) {
            return 0;
        }
        // Position and duration are read once so the bar and both labels agree for this refresh.
        int position = controlListener.getCurrentPosition();
        int duration = controlListener.getDuration();
        if (seekBar != null) {
            // The check skips the bar before a duration is known, avoiding division by zero, and
            // the long math keeps 1000 × position from overflowing int past about 35 minutes;
            // position 30,000 of 120,000 ms gives 250.
            if (duration > 0) {
                long pos = 1000L * position / duration;
                seekBar.setProgress((int) pos);
            }
            // The buffered percentage is scaled by 10 onto the 0..1000 bar, so 40 becomes 400.
            int percent = controlListener.getBufferPercentage() * 10;
            seekBar.setSecondaryProgress(percent);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(formatTime(duration));
        }
        if (currentTimeView != null) {
            currentTimeView.setText(formatTime(position));
            // Once the video is complete, the current-time label shows the duration in place of the
            // position.
            if (controlListener.isComplete()) {
                currentTimeView.setText(formatTime(duration));
            }
        }
        titleView.setText(videoTitle);
        // The returned position lets the SHOW tick align its next run to the next whole second.
        return position;
    }

    /**
     * The button shows the pause icon while playing and the play icon otherwise; nothing changes
     * until views and listener all exist.
     */
    public void updatePlayPauseIcon() {
        if (controllerView != null && pauseButton != null && controlListener != null) {
            if (controlListener.isPlaying()) {
                pauseButton.setImageResource(pauseIconRes);
            } else {
                pauseButton.setImageResource(playIconRes);
            }
        }
    }

    /**
     * Flips locked only once the views and listener exist, then updates the bottom bar to match.
     */
    private void toggleLock() {
        if (controllerView == null || controlListener == null) {
            return;
        }
        if (locked) {
            locked = false;
            applyLockState(false);
        } else {
            locked = true;
            applyLockState(true);
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so hidden controls keep their space and the lock button
     * does not move between states.
     */
    private void applyLockState(boolean isLocked) {
        if (isLocked) {
            bottomLayout.setBackgroundColor(Color.TRANSPARENT);
            lockButton.setImageResource(lockIconRes);

            pauseButton.setVisibility(INVISIBLE);
            nextButton.setVisibility(INVISIBLE);
            previousButton.setVisibility(INVISIBLE);
            seekBar.setVisibility(INVISIBLE);
            currentTimeView.setVisibility(INVISIBLE);
            totalTimeView.setVisibility(INVISIBLE);
            rotationButton.setVisibility(INVISIBLE);
        } else {
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
            lockButton.setImageResource(lockOpenIconRes);

            pauseButton.setVisibility(VISIBLE);
            nextButton.setVisibility(VISIBLE);
            previousButton.setVisibility(VISIBLE);
            seekBar.setVisibility(VISIBLE);
            currentTimeView.setVisibility(VISIBLE);
            totalTimeView.setVisibility(VISIBLE);
            rotationButton.setVisibility(VISIBLE);
        }
    }

    /**
     * The icon is refreshed from the listener's new state right after the command.
     */
    private void togglePlayPause() {
        if (controlListener != null) {
            if (controlListener.isPlaying()) {
                controlListener.pause();
            } else {
                controlListener.start();
            }
            updatePlayPauseIcon();
        }
    }

    private void toggleRotation() {
        if (controlListener != null) {
            controlListener.toggleRotation();
        }
    }

    /**
     * Besides the frame itself, only the pause button and seek bar follow the enabled state.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (pauseButton != null) {
            pauseButton.setEnabled(enabled);
        }
        if (seekBar != null) {
            seekBar.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    /**
     * Refreshes the icon at once so it matches the new listener's playing state.
     */
    public void setMediaPlayerControlListener(MediaControlListener listener) {
        controlListener = listener;
        updatePlayPauseIcon();
    }

    /**
     * Replaces any previous content with a freshly inflated controller and then prepares audio;
     * attaching this view to the anchor is left to show().
     */
    private void setAnchorView(ViewGroup view) {
        anchorView = view;

        FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams (
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        removeAllViews();
        View v = createView();
        addView(v, tlp);

        initVolume();
    }

    /**
     * The controller treats all times as milliseconds, reads getBufferPercentage() as 0..100
     * before scaling it onto the 0..1000 bar, and passes setScale() a name from scaleNames and
     * zoom() one of the ControllerBuilder zoom strings.
     */
    public interface MediaControlListener {
        void seekTo(int position);
        void setScale(String scale);
        void zoom(String value);
        int getBufferPercentage();
        int getCurrentPosition();
        int getDuration();
        boolean isPlaying();
        boolean isComplete();
        void pause();
        void start();
        void toggleRotation();
        void exit();
    }

    /**
     * With volume gestures off, audioManager stays null; adjustVolume() is reached only when
     * volumeEnabled is true.
     */
    private void initVolume() {
        if (volumeEnabled) {
            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * Classifies each gesture from the raw distance moved since DOWN: a short tap toggles the
     * controls, a steep single-finger drag changes volume on the right half or brightness on the
     * left half, a horizontal drag past 60 px steps the position, and two pointers zoom. The event
     * is consumed except when a steep drag is still under the height threshold or a pinch happens
     * while locked.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        float deltaX = 0;
        float deltaY = 0;
        if (startRawX != -1 && startRawY != -1) {
            deltaY = event.getRawY() - startRawY;
            deltaX = event.getRawX() - startRawX;
        }
        // Above 2 means the drag is more than twice as tall as wide, e.g. dx 20 and dy 50 give
        // 2.5.
        float absGradient = Math.abs(deltaY / deltaX);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                downX = event.getX();
                downY = event.getY();
                startRawX = event.getRawX();
                startRawY = event.getRawY();
                touchMode = -1;
                break;
            case MotionEvent.ACTION_UP:
                // Toggle the controls on a short tap
                if ((System.currentTimeMillis() - downTime) < 1000L && distanceDp(activity, downX, downY, event.getX(), event.getY()) < 15) {
                    toggle();
                }
                // Clear
                startRawX = -1;
                startRawY = -1;
                startVolume = -1;
                screenBrightness = -1;
                // Ends any volume or brightness readout, whatever the gesture was.
                centerLayout.setVisibility(View.GONE);

                // Seek
                if (seekPending) {
                    // A horizontal drag set seekPending, so lifting the finger calls start() even
                    // if playback was paused before the drag.
                    seekPending = false;
                    controlListener.start();
                    updatePlayPauseIcon();
                }

                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Marks the gesture as a pinch, which blocks both single-finger branches until the
                // next DOWN.
                touchMode = 3;
                secondTouchX = event.getX(1);
                secondTouchY = event.getY(1);
                // Baseline spacing for the zoom steps taken in later MOVE events.
                pinchDistance = getPinchSpacing(event, 0, 1);
                break;
            case MotionEvent.ACTION_MOVE:
                // Volume & Brightness (a NaN gradient, i.e. no movement yet, also enters here)
                if (!(absGradient <= 2) && event.getPointerCount() == 1 && (touchMode == -1 || touchMode == 1 || touchMode == 2)) {
                    // The drag must span at least 8% of the screen height, e.g. 160 px on a 2000
                    // px screen, before anything changes; below that the event is returned
                    // unconsumed.
                    if (Math.abs(deltaY / ScreenUtils.getScreenHeight(activity, "pixel")) >= 0.08) {
                        // Volume
                        if (volumeEnabled && event.getRawX() > (ScreenUtils.getScreenWidth(activity, "pixel") / 2.0F)) {
                            volumeBrightnessIcon
                                    .setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_volume));
                            // Upward drags give negative deltaY, so the sign is flipped to make up
                            // mean louder or brighter, as a fraction of screen height.
                            adjustVolume(-deltaY / ScreenUtils.getScreenHeight(activity, "pixel"));
                        }
                        // Brightness
                        if (brightnessEnabled && event.getRawX() < (ScreenUtils.getScreenWidth(activity, "pixel") / 2.0F)) {
                            volumeBrightnessIcon
                                    .setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_brightness));
                            adjustBrightness(-deltaY / ScreenUtils.getScreenHeight(activity, "pixel"));
                        }
                        break;
                    }
                    return handled;
                }

                // Seek
                if ((Math.abs(deltaX) > 60.f) && event.getPointerCount() == 1 && (touchMode == -1 || touchMode == 0)) {
                    seekGesture(deltaX > 0);
                } else if (event.getPointerCount() == 2) {
                    if (isLocked()) return handled;
                    float spacing = getPinchSpacing(event, 0, 1);
                    float spacingChange = spacing - pinchDistance;
                    // A zoom step fires whenever the spacing has changed by more than touchSlop
                    // since the last step, and the baseline then moves to the new spacing, so one
                    // step fires per slop distance.
                    if (spacingChange > touchSlop) {
                        controlListener.zoom(ControllerBuilder.ZOOM_IN);
                        pinchDistance = spacing;
                    } else if (spacingChange < -touchSlop) {
                        controlListener.zoom(ControllerBuilder.ZOOM_OUT);
                        pinchDistance = spacing;
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Straight-line pixel distance between the two points, converted to dp.
     */
    private float distanceDp(Context context, float x1, float y1, float x2, float y2) {
        return pxToDp(context, (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)));
    }

    /**
     * Divides by display density, e.g. 45 px at density 3.0 is 15 dp.
     */
    private static float pxToDp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * Distance in pixels between two pointers, or 0 when fewer than two are down.
     */
    public float getPinchSpacing(MotionEvent event, int p1, int p2) {
        if (event.getPointerCount() < 2) {
            return 0.0f;
        }
        float x = event.getX(p1) - event.getX(p2);
        float y = event.getY(p1) - event.getY(p2);
        return (float) Math.sqrt(x * x + y * y);
    }

    public void seekGesture(boolean forward) {
        // Lock and the gestures flag are checked here, so neither direction steps while either
        // blocks it.
        if (isLocked() || !gesturesEnabled) {
            return;
        }
        if (forward) {
            fastForward();
        } else {
            rewind();
        }
    }

    /**
     * Each call moves 800 ms back from the listener's current position, and each MOVE event steps
     * again. seekPending makes the next UP call start() on the listener.
     */
    private void rewind() {
        if(controlListener != null) {
            seekPending = true;
            // No bound is applied here, so at 500 ms the value passed on is -300.
            int position = controlListener.getCurrentPosition() - 800;
            controlListener.seekTo(position);
            updateProgress();
            // The label shows the stepped position over the duration, both passed to
            // FileSizeFormatter.format() as decimal strings.
            showInfo(formatPosition(position, controlListener.getDuration()));
            if (shown && !seekPending) {
                show();
            }
        }
    }

    /**
     * Mirror of rewind(): steps 800 ms forward from the current position and marks a resume for
     * the next UP.
     */
    private void fastForward() {
        if(controlListener != null) {
            seekPending = true;
            int position = controlListener.getCurrentPosition() + 800;
            controlListener.seekTo(position);
            updateProgress();
            showInfo(formatPosition(position, controlListener.getDuration()));
            if(shown && !seekPending) {
                show();
            }
        }
    }

    private String formatPosition(int currentPosition, int duration) {
        return FileSizeFormatter.format(currentPosition + "") + " / " + FileSizeFormatter.format(duration + "");
    }

    /**
     * Shows the label at full opacity, then 500 ms later fades it over 200 ms and sets it GONE.
     * Clearing uiHandler first means repeated calls, such as one per seek MOVE, keep postponing
     * the fade until 500 ms after the last call.
     */
    public void showInfo(String info) {
        infoView.setVisibility(View.VISIBLE);
        infoView.setAlpha(1.0f);
        infoView.setText(info);

        uiHandler.removeCallbacksAndMessages(null);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewAnimator
                        .animate(infoView)
                        .reset()
                        .alpha(0.0f)
                        .duration(200)
                        .onEnd(new HideEndListener());
            }

            class HideEndListener implements ViewAnimator.Listener {
                /**
                 * Called when an animation ends.
                 */
                @Override
                public void onAnimationEnd() {
                    infoView.setVisibility(View.GONE);
                }
            }
        }, 500);
    }

    /**
     * Scales the cumulative drag fraction by 2.2 × maxVolume and adds it to the volume captured at
     * the gesture's start, e.g. maxVolume 15, gesture 0.2 gives 6.6, truncated to 6, so a start of
     * 5 becomes 11; the result is clamped to 0..maxVolume.
     */
    private void adjustVolume(float gestureSize) {
        centerLayout.setVisibility(View.VISIBLE);

        touchMode = 1;

        // Captured once per gesture because gestureSize is measured from DOWN, not from the
        // previous MOVE.
        if (startVolume == -1) {
            startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (startVolume < 0)
                startVolume = 0;
        }
        int volumeChange = (int) (gestureSize * maxVolume * 2.2);
        int index = volumeChange + startVolume;
        if (index > maxVolume)
            index = maxVolume;
        else if (index < 0)
            index = 0;
        // change silently
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);


        volumeBrightnessText.setText(String.valueOf(index));
    }

    /**
     * Unlike volume, screenBrightness is updated on every call, so the fraction from DOWN divided
     * by 15 is added again on each MOVE, e.g. a steady 0.3 adds 0.02 per event.
     */
    private void adjustBrightness(float gestureSize) {
        if (screenBrightness == -1) {
            screenBrightness = activity.getWindow().getAttributes().screenBrightness;
            // Window brightness can be negative when it follows the system setting; the 0.01 floor
            // gives the drag a usable starting point.
            if (screenBrightness <= 0.01f)
                screenBrightness = 0.01f;
        }
        centerLayout.setVisibility(View.VISIBLE);
        touchMode = 2;
        WindowManager.LayoutParams lpa = activity.getWindow().getAttributes();
        lpa.screenBrightness = screenBrightness += gestureSize / 15;
        // Only the applied value is clamped to 0.01..1; the screenBrightness field keeps its
        // unclamped sum until UP resets it.
        if (lpa.screenBrightness >= 1.0f) {
            lpa.screenBrightness = 1.0f;
        } else if (lpa.screenBrightness <= 0.01f) {
            lpa.screenBrightness = 0.01f;
        }
        activity.getWindow().setAttributes(lpa);

        // Truncated percentage for the readout, e.g. 0.456 shows "45%".
        int percent = (int) (lpa.screenBrightness * 100);

        volumeBrightnessText.setText(percent + "%");
    }

    /**
     * Slides both bars in from off-screen to their resting positions over 300 ms.
     */
    class ShowAnimationListener implements ViewAnimator.Setup {
        @Override
        public void configure(ViewAnimator animator) {
            animator.reset()
                    .translationY(-topLayout.getHeight(), 0).duration(300)
                    .with(bottomLayout)
                    .translationY(bottomLayout.getHeight(), 0).duration(300)
                    .onEnd(new ShowEndListener());
        }

        class ShowEndListener implements ViewAnimator.Callback {
            @Override
            public void onAnimationEnd() {
                // shown is set first so the SHOW sent next sees it and keeps ticking while
                // playing.
                shown = true;
                handler.sendEmptyMessage(ControllerHandler.SHOW);
            }
        }
    }

    /**
     * Stops the progress ticks once the controls are hidden.
     */
    private class HideAnimationListener implements ViewAnimator.Listener {

        @Override
        public void onAnimationEnd() {
            handler.removeMessages(ControllerHandler.SHOW);
            shown = false;
        }
    }

    /**
     * Drops every message when the view has been collected or has no listener.
     */
    private static class ControllerHandler extends Handler {
        private static final int FADE_OUT = 1;
        static final int SHOW = 2;

        private final WeakReference<VideoControllerView> viewRef;
        ControllerHandler(VideoControllerView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoControllerView view = viewRef.get();
            if (view == null || view.controlListener == null) {
                return;
            }
            int pos;
            switch (msg.what) {
                case FADE_OUT:
                    view.animateHide();
                    break;
                case SHOW:
                    pos = view.updateProgress();
                    // Ticking continues only while the controls are shown, no seek-bar drag is
                    // active, and the video is playing.
                    if (!view.seeking && view.shown && view.controlListener.isPlaying()) {
                        msg = obtainMessage(SHOW);
                        // Aligns ticks with whole seconds of playback, e.g. at 12,300 ms the next
                        // tick comes in 700 ms.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    }

    /**
     * Each click listener acts and then calls show(), which keeps the controls visible and
     * restarts the fade-out timer.
     */
    class RotationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            toggleRotation();
            show();
        }
    }

    class PauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            togglePlayPause();
            show();
        }
    }

    class LockClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            toggleLock();
            show();
        }
    }

    class NextClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Next and previous go to the activity directly rather than through the listener.
            activity.playNext();
            show();
        }
    }

    class PreviousClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            activity.playPrevious();
            show();
        }
    }

    class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // show() runs before seeking is set so its progress refresh still writes the views;
            // the SHOW it posts is removed just below.
            show();
            seeking = true;

            // Remove updates so progress doesn't move
            handler.removeMessages(ControllerHandler.SHOW);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (controlListener == null) {
                return;
            }
            if (!fromUser) {
                // Ignore movements not brought by the user.
                return;
            }
            // We're not interested in programmatically generated changes to
            // the progress bar's position.
            long duration = controlListener.getDuration();
            // Maps the 0..1000 bar back to milliseconds, e.g. duration 120,000 and progress 250
            // give 30,000.
            long newPosition = (duration * progress) / 1000L;

            // Seeks on every user change while dragging, not only when the drag ends.
            controlListener.seekTo((int) newPosition);
            if (currentTimeView != null) {
                currentTimeView.setText(formatTime((int) newPosition));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Cleared before updateProgress() so that call writes the views again.
            seeking = false;
            updateProgress();
            updatePlayPauseIcon();
            show();

            // Ensure progress updates are continued
            handler.sendEmptyMessage(ControllerHandler.SHOW);
        }
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Hands leaving the player to the listener.
            controlListener.exit();
        }
    }

    /**
     * Collects settings with defaults of all gestures on, stock icons and an empty title; setters
     * return the builder for chaining, and build() creates a controller that attaches itself and
     * shows at once.
     */
    public static class ControllerBuilder {

        /**
         * Strings passed to MediaControlListener.zoom() for pinch-out and pinch-in.
         */
        public static final String ZOOM_IN = "z_in";
        public static final String ZOOM_OUT = "z_out";

        private Activity activity;
        private MediaControlListener controlListener;
        private SurfaceView surfaceView;
        private boolean brightnessEnabled = true;
        private boolean volumeEnabled  = true;
        private boolean gesturesEnabled = true;
        private int backIconRes = R.drawable.ic_back;
        private int lockOpenIconRes = R.drawable.ic_lock_open;
        private int nextIconRes = R.drawable.ic_next;
        private int pauseIconRes = R.drawable.ic_pause;
        private int playIconRes = R.drawable.ic_play;
        private int previousIconRes = R.drawable.ic_previous;
        private int hundredIconRes = R.drawable.ic_100;
        private int fitIconRes = R.drawable.ic_fit_screen;
        private int lockIconRes = R.drawable.ic_lock;
        private String videoTitle = "";
        private ViewGroup anchorView;

        public ControllerBuilder(Activity activity, MediaControlListener control) {
            this.activity = activity;
            this.controlListener = control;
        }

        public ControllerBuilder setTitle(String title) {
            this.videoTitle = title;
            return this;
        }

        public ControllerBuilder setSurface(SurfaceView surfaceView) {
            this.surfaceView = surfaceView;
            return this;
        }

        public ControllerBuilder setGesturesEnabled(boolean gesturesEnabled) {
            this.gesturesEnabled = gesturesEnabled;
            return this;
        }

        public ControllerBuilder setVolumeEnabled(boolean volumeEnabled) {
            this.volumeEnabled = volumeEnabled;
            return this;
        }

        public ControllerBuilder setBrightnessEnabled(boolean brightnessEnabled) {
            this.brightnessEnabled = brightnessEnabled;
            return this;
        }

        /**
         * Each call creates a new controller that inflates its own layout and shows itself on
         * construction.
         */
        public VideoControllerView build(ViewGroup anchorView) {
            this.anchorView = anchorView;
            return new VideoControllerView(this);
        }
    }
}
