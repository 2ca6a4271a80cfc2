/*
 * Provides a playback control bar that inflates a layout with a play/pause button, elapsed and
 * total time labels, a seek bar and a screen-mode toggle, and drives a shared MediaPlayer. Clicks
 * start or pause the player and flip a full-screen flag, and each of these changes is reported to
 * a BottomClickedListener when one is set. The owner calls OnPrepareSeekBar once the player knows
 * its duration. That call sizes the seek bar in milliseconds, installs the drag listener and
 * starts a one-second polling loop on a Handler, which onDestroy stops. setBuffer, onPlayerStart
 * and onPlayerComplete let the owner push buffering and lifecycle events into the bar.
 */
package cordova.plugins.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.apache.cordova.R;

public class PlayerBottomView extends LinearLayout {

    private ImageView pauseButton;
    private TextView current_duration;
    private TextView total_duration;
    private SeekBar seekBar;
    private Button changeScreenButton;

    private BottomClickedListener bottomClickedListener;
    private MediaPlayer player;

    private boolean isFullScreen = false;
    /**
     * Total length in milliseconds, set by OnPrepareSeekBar; it stays 0 until then, so setBuffer
     * yields 0 before preparation.
     */
    private int totalDuration = 0;

    public PlayerBottomView(Context context) {
        super(context);

        //初始化布局文件
        View mView = LayoutInflater.from(context).inflate(R.layout.player_bottom_layout, this);
        pauseButton = mView.findViewById(R.id.pause_button);
        current_duration = mView.findViewById(R.id.current_duration);
        total_duration = mView.findViewById(R.id.total_duration);
        seekBar = mView.findViewById(R.id.progress);
        changeScreenButton = mView.findViewById(R.id.change_half_button);

        if (isFullScreen){
            changeScreenButton.setBackgroundResource(R.drawable.narrow_screen_hover);
        }else{
            changeScreenButton.setBackgroundResource(R.drawable.full_screen_hover);
        }

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player != null) {
                    // getDuration returns a non-positive value when no duration is available, so
                    // clicks are ignored until the media reports a length.
                    if (player.getDuration() > 0)
                    {
                        if (!player.isPlaying())// 播放
                        {
                            player.start();
                            // The pause icon is shown while playing; only the start branch
                            // notifies the listener through clickToPlay, while pausing notifies
                            // nobody.
                            PlayerBottomView.this.show_pause_ui(true);
                            if (bottomClickedListener != null){
                                bottomClickedListener.clickToPlay();
                            }
                        } else// 暂停
                        {
                            player.pause();
                            PlayerBottomView.this.show_pause_ui(false);
                        }
                    }
                }
            }
        });

        changeScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click reports the transition to the listener, then flips the flag and swaps
                // the icon; with no listener set, only the flag and icon change.
                if (isFullScreen){
                    if (bottomClickedListener != null) {
                        bottomClickedListener.changeToHalfScreen();
                    }
                    isFullScreen = false;
                    changeScreenButton.setBackgroundResource(R.drawable.full_screen_hover);
                }else{
                    if (bottomClickedListener != null){
                        bottomClickedListener.changeToFullScreen();
                    }
                    isFullScreen = true;
                    changeScreenButton.setBackgroundResource(R.drawable.narrow_screen_hover);
                }
            }
        });
    }


    /**
     * These constructors only call the superclass: they inflate no layout and leave the child
     * views and click handlers unset.
     */
    public PlayerBottomView(Context context, AttributeSet attrs){
        super(context, attrs);
    }


    public PlayerBottomView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    public PlayerBottomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Delegates to the one-argument constructor to inflate and wire the views, then stores the
     * player and mode; the click handlers read these fields at click time.
     */
    public PlayerBottomView(Context context, MediaPlayer player, boolean isFullScreen) {
        this(context);
        this.player = player;
        this.isFullScreen = isFullScreen;
    }


    /*
    * 设置全屏触发事件和退出全屏触发事件
    * */
    public void setChangeScreenListener(BottomClickedListener changeScreenListener) {
        this.bottomClickedListener = changeScreenListener;
    }

    /*
    * 准备好seekbar
    * */
    public void OnPrepareSeekBar()
    {
        // Requires a non-null, prepared player; its duration in milliseconds becomes the seek
        // bar's range.
        totalDuration = player.getDuration();

        update_total_duration(totalDuration);

        updateProgress();
    }

    public void setBuffer(int nPercent)
    {
        // Maps a buffered percentage onto the millisecond scale, e.g. 240000 * 50 / 100 = 120000;
        // the product overflows int once totalDuration exceeds about 21474836 ms.
        seekBar.setSecondaryProgress(totalDuration * nPercent / 100);
    }


    /**
     * With no Looper argument, the Handler binds to the looper of the thread that constructs this
     * view, and the runnable runs there.
     */
    private Handler mTimerHandler = new Handler()
    {

    };
    /**
     * Reposts itself every second even while paused or when player is null, so it keeps running
     * until onDestroy removes it.
     */
    Runnable mRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if(player != null && player.isPlaying())
            {
                // setProgress fires onProgressChanged, which also refreshes the elapsed-time
                // label.
                update_progress(player.getCurrentPosition());
            }
            mTimerHandler.postDelayed(this, 1000);
        }
    };


    public void onDestroy()
    {
        // The loop continues only by reposting, so dropping the pending post ends it.
        mTimerHandler.removeCallbacks(mRunnable);
    }
    /*
     * 显示暂停状态的ui效果
     */
    private void show_pause_ui(boolean b_show_pause_btn)
    {
        if (b_show_pause_btn) {
            pauseButton.setBackgroundResource(R.drawable.review_plase);
        } else {
            pauseButton.setBackgroundResource(R.drawable.review_play);
        }
    }

    /**
     * 更新每部播放的总时间长度
     * @param ms 需要更新的播放的时间长度
     */
    public void update_total_duration(int ms) {
        // Rounds to the nearest second: 125600 ms gives 125.6 + 0.5 = 126.1, then 126 s, shown as
        // "2:6" with no zero padding.
        int totalSeconds = (int) (ms / 1000.0f + .5f);
        int min = totalSeconds / 60;
        int sec = totalSeconds % 60;
        total_duration.setText(min + ":" + sec);
        seekBar.setMax(ms);
        // The bar's units are milliseconds, so each arrow-key step moves ten seconds.
        seekBar.setKeyProgressIncrement(10000);
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);

        // The listener is installed only here, so dragging before preparation does not seek.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Uses the same rounding as the total: progress 59600 gives 60 s, shown as "1:0".
                int nTime = (int) (progress / 1000.0f + .5f);
                int min = nTime / 60;
                int sec = nTime % 60;
                String strCur = String.format("%1$d:%2$d", min, sec);
                current_duration.setText(strCur);
            }


            // 开始拖
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // 停止拖动
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The player is repositioned only when the drag ends; intermediate changes update
                // just the label.
                int ms = seekBar.getProgress();
                player.seekTo(ms);
            }

        });
    }

    public void updateProgress()
    {
        // Each call posts another copy of the runnable, and each copy keeps reposting itself.
        mTimerHandler.postDelayed(mRunnable, 1000);
    }

    /**
     * 更新播放进度
     * @param nCurms 当前播放器的播放位置
     */
    private void update_progress(int nCurms)
    {
        seekBar.setProgress(nCurms);
    }

    //播放器播放完毕后的更新逻辑
    public void onPlayerComplete()
    {
        try
        {
            // Restores the play icon, then rewinds the player and bar so the next click replays
            // from the start.
            show_pause_ui(false);

            //设定播放位置为0
            player.seekTo(0);
            update_progress(0);
        }catch (IllegalStateException e){
            Log.e("bottom", "comple");
            e.printStackTrace();
        }
    }
    //启动播放器后，更新ui
    public void onPlayerStart()
    {
        show_pause_ui(true);
    }
}
