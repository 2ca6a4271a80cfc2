/*
 * Shows a live or on-demand video stream in a small draggable window that is added through the
 * WindowManager. The video plays into a SurfaceView, driven by the player held in the shared
 * static PlayerMainActivity.mPlayer. The constructor sizes the window from the display.
 * bindViewListener then finds the overlay panels, registers two broadcast receivers and builds the
 * surface, whose surfaceCreated callback starts or resumes playback and attaches this object as
 * the player's listener. A drag moves the window; a tap, a finish, an error or the close button
 * hands control back through NotiNeedRestarLive, and onExit removes the window and unregisters the
 * receivers.
 */
package cordova.plugins.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alivc.player.AliVcMediaPlayer;
import com.alivc.player.MediaPlayer;

import org.apache.cordova.LOG;
import org.apache.cordova.R;

public class MyFloatView implements  View.OnClickListener,MediaPlayer.MediaPlayerBufferingUpdateListener, MediaPlayer.MediaPlayerCompletedListener,
        MediaPlayer.MediaPlayerErrorListener, MediaPlayer.MediaPlayerInfoListener, MediaPlayer.MediaPlayerPreparedListener, MediaPlayer.MediaPlayerSeekCompleteListener,
        MediaPlayer.MediaPlayerVideoSizeChangeListener, MediaPlayer.MediaPlayerStopedListener,MediaPlayer.MediaPlayerFrameInfoListener,SurfaceHolder.Callback {
    private static final String TAG = "MyFloatView";
    /**
     * Callback that hands control back: fullScreen true with a position returns to full screen at
     * that point, while every close path here (close button, destroy broadcast, delayed close, tap
     * with no player) passes false and 0.
     */
    public static interface NotiNeedRestarLive {
        void startLive(Boolean fullScreen, int position);
    }

    Display currentDisplay ;
    // 屏幕宽度
    public int WIDTH =1024;
    // 屏幕高度
    public int HEIGHT =552;
    // 浮动窗口大小

    int VIEW_WIDTH  = 208;
    int VIEW_HEIGHT = 320;
    // 拖动边界
    public int left = -VIEW_WIDTH / 2;
    /**
     * Drag bounds let the window go half its width past either side edge and half its height below
     * the bottom, but not above the top; initWindow recomputes left, right and bottom once the
     * display size is known.
     */
    public int top = 0;
    public int right = WIDTH - VIEW_WIDTH / 2;
    public int bottom = HEIGHT - VIEW_HEIGHT / 2;

    /**
     * Each holds the edge crossed during the current drag, with -1 meaning none; ACTION_UP and
     * other actions put both back to -1.
     */
    int rangeOut_H = -1; //越界时记录的边界值
    int rangeOut_V = -1;
    // 位置和大小参数
    private float mTouchStartX ;
    private float mTouchStartY ;
    /**
     * Latest finger point in screen coordinates, with y shifted by the status bar height;
     * updateViewPosition subtracts the in-view touch offset from it to get the window origin.
     */
    private float x;
    private float y;
    // The finger's screen point at ACTION_DOWN. The window follows the finger, so a drag shows in
    // the screen point, while the point in the view barely changes.
    private float mDownX;
    private float mDownY;

    // UI变量
    private Button mCloseBtn = null;
    private FrameLayout white_bg;
    private RelativeLayout net_error;
    private RelativeLayout live_finish;

    /**
     * Position recorded when the network drops; it is sought to on the next frame for on-demand
     * media and passed to startLive after a tap.
     */
    private int mPosition = 0;
    /**
     * Set only by the two network-type error codes in onError, so the connectivity receiver
     * rebuilds playback only after such an error.
     */
    private boolean isNetError = false;
    private String play_url=null;
    private Boolean isLive = true;
    // 图像播放变量
    SurfaceHolder surfaceHolder;
    SurfaceView surfaceView;

    /**
     * On a connection change: once connected after a network error it clears the flag and rebuilds
     * playback; while disconnected it records the player's current position so playback can resume
     * there.
     */
    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
            if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
                if (isNetError){
                    isNetError = false;
                    reViewToPlay();
                }
            }else if (PlayerMainActivity.mPlayer != null)
                mPosition = PlayerMainActivity.mPlayer.getCurrentPosition();
        }
    };

    /**
     * Closes the window through the callback when the destroy action arrives, just as the close
     * button does.
     */
    BroadcastReceiver sReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 接收事件
            LOG.i(TAG, "onReceive ACTION:" + action);
            if(action.equals("com.example.send.movie.Destroy"))
            {
                restartInter.startLive(false, 0);
            }
        }
    };

    private WindowManager wm = null;
    private WindowManager.LayoutParams wmParams = null;
    ViewGroup mlayoutView; // 控制层参数
    Context context;
    private NotiNeedRestarLive restartInter;
    /**
     * Stores the layout, callback, URL and live flag, then computes the window geometry. Every
     * touch on the layout goes to onTouchEvent, and the listener returns false, leaving the event
     * unconsumed. The window is not shown until showLayoutView.
     */
    public MyFloatView(ViewGroup layoutView,NotiNeedRestarLive  inter,String url,Boolean isLive) {

        mlayoutView = layoutView;

        context = mlayoutView.getContext();

        restartInter= inter;
        play_url = url;
        this.isLive = isLive;

        // 设置事件监听
        mlayoutView.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                onTouchEvent(event);
                return false;
            }
        });
        initWindow();
    }
    public View getLayoutView(){
        return mlayoutView;
    }
    public void onResume()
    {
    }
    /**
     * Builds params for a non-focusable, non-modal window anchored at the top left, a third of the
     * display wide and three tenths of it high, placed at the top right. For example a 1080x1920
     * display gives a 360x576 window at x=720, with left=-180, right=900 and bottom=1632.
     */
    public void initWindow()
    {

        wm = (WindowManager) context.getSystemService("window");
        wmParams = new WindowManager.LayoutParams();
        wmParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        wmParams.format = PixelFormat.TRANSPARENT;
        // 不能抢占聚焦点
        wmParams.flags =   WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;// 调整悬浮窗口至左上角
         // 以屏幕左上角为原点，设置x、y初始值
        currentDisplay = wm.getDefaultDisplay();
        Point size= new Point();
        currentDisplay.getSize(size);
        WIDTH  = size.x;
        HEIGHT = size.y;
        LOG.i(TAG,"currentDisplay:"+WIDTH+"he:"+HEIGHT );
        VIEW_WIDTH  = WIDTH/3;
        VIEW_HEIGHT =  HEIGHT*3/10;
        wmParams.x =  WIDTH-VIEW_WIDTH; // 开始时在右上角显示
        wmParams.y =  0;

        wmParams.width  = VIEW_WIDTH;
        wmParams.height = VIEW_HEIGHT;
        left = -VIEW_WIDTH / 2;
        right = WIDTH - VIEW_WIDTH / 2;
        bottom = HEIGHT - VIEW_HEIGHT / 2;

    }
    /**
     * Needs the layout to hold the overlay panels. Looks up the white background, network-error
     * and finished panels that the callbacks toggle, wires the close button, registers both
     * receivers (undone in onExit) and creates the video surface.
     */
    public void bindViewListener()
    {
        white_bg 	= (FrameLayout)mlayoutView.findViewById(R.id.white_background);
        net_error = (RelativeLayout)mlayoutView.findViewById(R.id.net_error);
        live_finish = (RelativeLayout)mlayoutView.findViewById(R.id.live_finish);

        // 关闭时候
        mCloseBtn  = (Button)mlayoutView.findViewById(R.id.close);
        mCloseBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                restartInter.startLive(false, 0);
            }});

        IntentFilter filter = new IntentFilter("com.example.send.movie.Destroy");
        context.registerReceiver(sReceiver, filter);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(connectionReceiver, intentFilter);
        initialUI();

    }

    /**
     * Tears down the shared player and builds a fresh SurfaceView; its surfaceCreated callback
     * then finds mPlayer null and creates a new player for play_url. Does nothing when no URL was
     * given.
     */
    public void reViewToPlay()
    {
        if (play_url!=null){
            LOG.i(TAG, "reViewToPlay"+play_url);
            if (PlayerMainActivity.mPlayer != null) {
                // The surface is released before stop and destroy, and the field is cleared so
                // that startToPlay builds a new instance.
                PlayerMainActivity.mPlayer.releaseVideoSurface();
                PlayerMainActivity.mPlayer.stop();
                PlayerMainActivity.mPlayer.destroy();
                PlayerMainActivity.mPlayer = null;

            }
            initialUI();
        }
    }

    // ///////////////////////////////////////////////////////////////// 视频控制
    private void initialUI() {
        // Replaces any previous surface in the container with a new full-size SurfaceView and
        // registers for its callbacks, so playback starts only once the surface exists.
        FrameLayout frameContainer = (FrameLayout) mlayoutView.findViewById(R.id.GLViewContainer);
        frameContainer.setBackgroundColor(Color.rgb(0, 0, 0));

        surfaceView = new SurfaceView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        surfaceView.setLayoutParams(layoutParams);
        frameContainer.removeAllViews();
        frameContainer.addView(surfaceView);
        surfaceView.setZOrderOnTop(false);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

    }

    /**
     * Runs after every start or resume in startToPlay, so this object becomes the listener again
     * even when the shared player already existed.
     */
    private void configPlayer() {
        // 关闭native日志
        PlayerMainActivity.mPlayer.disableNativeLog();

        // 监听设置
        PlayerMainActivity.mPlayer.setVideoScalingMode(
                MediaPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);

        PlayerMainActivity.mPlayer.setBufferingUpdateListener(this);
        PlayerMainActivity.mPlayer.setCompletedListener(this);
        PlayerMainActivity.mPlayer.setErrorListener(this);
        PlayerMainActivity.mPlayer.setInfoListener(this);
        PlayerMainActivity.mPlayer.setPreparedListener(this);
        PlayerMainActivity.mPlayer.setSeekCompleteListener(this);
        PlayerMainActivity.mPlayer.setStopedListener(this);
        PlayerMainActivity.mPlayer.setVideoSizeChangeListener(this);
        PlayerMainActivity.mPlayer.setFrameInfoListener(this);
    }

    /**
     * Applies a saved position when a frame arrives: on-demand media seeks there and live streams
     * skip the seek. Either way mPosition is cleared, so the seek happens once.
     */
    @Override
    public void onFrameInfoListener() {
        if (mPosition != 0) {
            if (!isLive) {
                LOG.i(TAG,"onFrameInfoListener NOT LIVE mPosition"+mPosition );
                PlayerMainActivity.mPlayer.seekTo(mPosition);
            }
            mPosition = 0;
        }
    }
    /**
     * Removes the window, then unregisters both receivers. A failure, such as a receiver never
     * registered because bindViewListener was not called, is logged instead of thrown, and the
     * steps after the failing one are skipped.
     */
    public void onExit()
    {
        LOG.i(TAG, "in onEixt");
        try{

            if (wm != null)
                wm.removeView(mlayoutView);
            context.unregisterReceiver(sReceiver);
            context.unregisterReceiver(connectionReceiver);
        }catch(Exception	ex){
            LOG.e(TAG, "onExit Exception:"+ex.getMessage());
        }
    }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

        LOG.v(TAG, "surfaceChanged Called");
        if (PlayerMainActivity.mPlayer != null) {
            PlayerMainActivity.mPlayer.setSurfaceChanged();

        }
    }

    /**
     * Starts or resumes playback as soon as the surface exists, then reapplies the window params.
     * updateViewLayout needs the layout to have been added already by showLayoutView.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
        holder.setKeepScreenOn(true);
        LOG.d(TAG, "AlivcPlayer onSurfaceCreated.");
        startToPlay();
        wm.updateViewLayout(mlayoutView, wmParams);
    }

    /**
     * Detaches the player from the surface that is going away but keeps the player itself, so
     * startToPlay can attach it to the next surface.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LOG.v(TAG, "surfaceDestroyed Called");
        if (PlayerMainActivity.mPlayer != null) {
            PlayerMainActivity.mPlayer.releaseVideoSurface();
        }
    }

    /**
     * With no player, creates the shared one for play_url in live or on-demand mode, depending on
     * isLive, and starts it. Otherwise it attaches the existing player to the new surface and
     * resumes it, hiding the white background once playback is past position 0. Always returns
     * true.
     */
    private boolean startToPlay() {
        LOG.d(TAG, "start play.");
        if (PlayerMainActivity.mPlayer == null) {
            PlayerMainActivity.mPlayer = new AliVcMediaPlayer(context, surfaceView);
            // 设置默认解码方式
            PlayerMainActivity.mPlayer.setDefaultDecoder(1);
            if (isLive)
                PlayerMainActivity.mPlayer.setMediaType(MediaPlayer.MediaType.Live);
            else
                PlayerMainActivity.mPlayer.setMediaType(MediaPlayer.MediaType.Vod);

            PlayerMainActivity.mPlayer.prepareAndPlay(play_url);
        } else {
            PlayerMainActivity.mPlayer.setVideoSurface(surfaceView.getHolder().getSurface());
            PlayerMainActivity.mPlayer.play();
            if (PlayerMainActivity.mPlayer.getCurrentPosition() > 0)
                white_bg.setVisibility(View.GONE);
        }

        configPlayer();

        return true;
    }

    // ///////////////////////////////////////////////////// 基本窗口操作
    public void show_buffering_ui(boolean bShowTip)
    {
    }

    // 显示浮动窗口
    public void showLayoutView() {
        // Adds the layout as a window with the params from initWindow.
        wm.addView(mlayoutView, wmParams);
    }

    // 拖动浮动窗口或点击返回全屏
    public boolean onTouchEvent( MotionEvent event) {
        // A drag keeps the finger at the same point inside the view while the window follows it. A
        // release that moved under one pixel on both axes counts as a tap.
        LOG.d( TAG, "IN ONTOUCH");
        int statusHeight = getStatusHeight(context); // status height of screen
        LOG.i( TAG, "getStatusHeight:" + statusHeight);
        x = event.getRawX();
        // If the status bar lookup fails it returns -1, and y then ends up one pixel below the raw
        // point.
        y = event.getRawY() - statusHeight-0;
        LOG.i("tag", "currX" + x + "====currY" + y);

        int action = event.getAction();
        switch(action) {
            case MotionEvent.ACTION_DOWN:
                // Offset of the finger inside the view; it stays fixed for the whole drag, so the
                // window origin is the screen point minus this offset.
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                mDownX = x;
                mDownY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // For example a finger at screen (500, 800) that went down at (100, 50) inside the
                // view gives origin (400, 750). pX and pY are only compared with the bounds here;
                // updateViewPosition computes the same origin again.
                int pX = (int)(x-mTouchStartX);
                int pY = (int)(y-mTouchStartY);
                if(pX < left || pX > right){
                    rangeOut_H = (pX < left)?left:right;
                }
                if(pY < top || pY > bottom){
                    rangeOut_V = (pY < top)?top:bottom;
                }
                updateViewPosition();
                break;
            case MotionEvent.ACTION_UP:
                // 判断是否移动
                float endX = x;
                float endY = y;
                // Moving less than one pixel on both axes of the screen counts as a tap.
                if (Math.abs(endX-mDownX)<1.0 && Math.abs(endY-mDownY)<1.0) {


                    onClick();
                }else{
                    // A real drag places the window at the final point and clears the offsets and
                    // edge markers for the next gesture.
                    updateViewPosition();
                    mTouchStartY = mTouchStartX = 0;
                    rangeOut_V = rangeOut_H = -1;
                }
                break;
            // Other actions, such as a cancel, drop the gesture state without moving the window.
            default:
                mTouchStartY = mTouchStartX = 0;
                rangeOut_V = rangeOut_H = -1;
        }
        // Returns true, but the constructor's OnTouchListener ignores this value and returns
        // false.
        return true;
    }

    private void updateViewPosition(){

        // 更新浮动窗口位置参数
        wmParams.x = (int) (x - mTouchStartX);
        wmParams.y = (int) (y - mTouchStartY);
        wm.updateViewLayout(mlayoutView, wmParams); // 刷新显示
    }
    /**
     * With no player, asks for a restart without full screen. Otherwise it returns to full screen,
     * passing the saved position only for on-demand media that is not playing, and 0 in every
     * other case.
     */
    public void onClick() {
        LOG.i(TAG, "VIEW is click so return to fullscreen");
        if(PlayerMainActivity.mPlayer == null) {
            restartInter.startLive(false, 0);
        }else {
            if(PlayerMainActivity.mPlayer.isPlaying() || isLive)
                mPosition = 0;
            restartInter.startLive(true, mPosition);
        }

    }

    /**
     * Reads the platform's internal status_bar_height dimension id through reflection and converts
     * it to pixels; any exception is printed and -1 is returned.
     */
    public static int getStatusHeight(Context context) {

        int statusHeight = -1;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    /**
     * 播放停止监听
     */
    @Override
    public void onStopped() {
        LOG.d(TAG, "onVideoStopped.");
    }

    /**
     * 视频宽高变化监听
     */
    @Override
    public void onVideoSizeChange(int width, int height) {
        LOG.v(TAG, "onVideoSizeChanged Called");
    }

    /**
     * seek完成监听
     */
    @Override
    public void onSeekCompleted() {
        LOG.v(TAG, "onSeekComplete Called");
    }

    /**
     * 准备完成监听，视频开始播放
     */
    @Override
    public void onPrepared() {
        // Once the player is ready, the white background and any network-error panel are hidden.
        LOG.v(TAG, "onPrepared Called");
        white_bg.setVisibility(View.GONE);
        net_error.setVisibility(View.GONE);
    }
    /**
     * 错误显示
     */
    public void report_error(String err,boolean bshowNet){
        // A network problem shows the error panel over the white background and leaves the window
        // open, so the connectivity receiver can restart playback. Any other error shows the
        // finished panel and closes the window a second later.
        if (bshowNet) {
            live_finish.setVisibility(View.GONE);
            white_bg.setVisibility(View.VISIBLE);
            net_error.setVisibility(View.VISIBLE);
        } else {
            onComplete(true);
            delayClose();
        }
    }
    /**
     * With bshow true it shows the finished panel and the white background. With bshow false it
     * hides them only if the finished panel is not already gone. In both cases the network-error
     * panel is hidden.
     */
    public void onComplete(boolean bshow)
    {
        // 播放错误时候也调用
        if (live_finish.getVisibility() != View.GONE || bshow) {
            net_error.setVisibility(View.GONE);
            white_bg.setVisibility(bshow ? View.VISIBLE : View.GONE);
            live_finish.setVisibility(bshow ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Only the listed info codes act and the rest are just logged. Code 3 logs the difference of
     * two player properties, each read with -1 as its default.
     */
    @Override
    public void onInfo(int what, int extra) {
        LOG.d(TAG, "onInfo what = " + what + " extra = " + extra);
        switch (what) {
            case 101:
                show_buffering_ui(true);
                break;
            case 102:
                show_buffering_ui(false);
                break;
            case 3:
                if (PlayerMainActivity.mPlayer != null) {
                    LOG.d(TAG, "on Info first render start : "
                            + ((long) PlayerMainActivity.mPlayer.getPropertyDouble(18004, -1)
                            - (long) PlayerMainActivity.mPlayer.getPropertyDouble(18003, -1)));
                }
                break;
            case 104:
                report_error("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd!", true);
                break;
        }
    }

    /**
     * Dispatches on the player's own error code, not the what argument. Codes 401 and 511 mark a
     * network error and keep the window open; the others close it through report_error. All listed
     * cases except 400 and 509 also reset the player, and unknown codes are ignored.
     */
    @Override
    public void onError(int what, int extra) {
        if (PlayerMainActivity.mPlayer != null) {
            switch (PlayerMainActivity.mPlayer.getErrorCode()) {
                case 501:
                    report_error("unknown error", false);
                    PlayerMainActivity.mPlayer.reset();
                    break;
                case 502:
                    report_error("no input file", false);
                    PlayerMainActivity.mPlayer.reset();
                    break;
                case 401:
                    isNetError = true;
                    report_error("视频资源或者网络不可用", true);
                    PlayerMainActivity.mPlayer.reset();
                    break;
                case 400:
                    report_error("illegal call", false);
                    break;
                case 505:
                    report_error("no codec", false);
                    PlayerMainActivity.mPlayer.reset();
                    break;
                case 511:
                    isNetError = true;
                    report_error("缓冲超时,请确认网络连接正常后重试", true);
                    PlayerMainActivity.mPlayer.reset();
                    break;
                case 402:
                    report_error("no priority", false);
                    PlayerMainActivity.mPlayer.reset();
                    break;
                case 503:
                    report_error("no surface", false);
                    PlayerMainActivity.mPlayer.reset();
                    break;
                case 504:
                    report_error("视频资源或者网络不可用", false);
                    PlayerMainActivity.mPlayer.reset();
                    break;
                case 510:
                    report_error("资源访问失败,请重试", false);
                    PlayerMainActivity.mPlayer.reset();
                    break;

                case 509:
                    report_error("auth failed", false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Finished playback is handled like a closing error: the finished panel, then a delayed close.
     */
    @Override
    public void onCompleted() {
        onComplete(true);
        delayClose();
    }

    /**
     * Disables the layout, then after 1000 ms, on a Handler bound to the calling thread's looper,
     * asks the callback to close without full screen.
     */
    private void delayClose() {
        mlayoutView.setEnabled(false);
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        restartInter.startLive(false, 0);
                    }
                },
                1000);
    }

    @Override
    public void onBufferingUpdateListener(int percent) {
    }

    /**
     * A click reaching this listener acts like a tap on the window.
     */
    @Override
    public void onClick(View v) {

        onClick();
    }


}
