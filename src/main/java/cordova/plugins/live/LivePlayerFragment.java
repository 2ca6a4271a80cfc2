/*
 * Shows a live video stream in a fragment, with an overlay for the anchor's avatar and name, the
 * viewer and goods counts, a chat barrage, floating hearts and panels for not-started, finished,
 * loading and network-error states. The player lives in a static field on the hosting
 * PlayerMainActivity, so it outlives the SurfaceView. init chooses a start state from the
 * session's begin flag, initSurface builds a fresh SurfaceView, and its surfaceCreated callback
 * calls startToPlay, which either creates the player or re-attaches the existing one. The activity
 * receives mHandler in onCreateView and pushes viewer-count, like and join/leave events through
 * it. Typed chat text goes out to the chat room and is echoed locally as a heart or a barrage
 * entry.
 */
package cordova.plugins.live;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alivc.player.AliVcMediaPlayer;
import com.alivc.player.MediaPlayer;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import cordova.plugins.live.views.BarrageListView;
import cordova.plugins.live.views.HeartLayout;
import cordova.plugins.live.views.InputTextDialog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.cordova.LOG;
import org.apache.cordova.R;

/**
 * Implements OnTextSendListener so the chat input dialog can hand typed text back through
 * onTextSend, which sends it as a chat-room message.
 */
public class LivePlayerFragment extends PlayerBaseFragment implements InputTextDialog.OnTextSendListener {
    public static final String TAG = "LivePlayerFragment";

    private SurfaceHolder mSurfaceHolder = null;
    private SurfaceView mSurfaceView = null;
    private Button mChangeScreen = null;
    /**
     * Set by onPause only when that call paused the shared player, and cleared by onResume when it
     * resumes it. This keeps pause and play paired, so onResume never restarts a player that this
     * fragment did not pause.
     */
    public boolean isPausePlayer = false;
    private View rootView = null;
    private PlayerMainActivity mActivity = null;
    /**
     * Chat room id taken from the "str" argument. It is the recipient of every outgoing message
     * and stays null when the fragment has no arguments.
     */
    private String roomID = null;
    /**
     * Handed to mActivity.startBackPlayer when the surface is destroyed; the close button clears
     * it before finishing the activity.
     */
    private Boolean isNeedStartBackPlayer = false;

    private ImageView head = null;
    private TextView anchor_name = null;
    private TextView watch_num = null;
    private Button share = null;
    private Button close = null;

    private RelativeLayout mBottomLayout = null;
    private BarrageListView barrageView;
    private HeartLayout heartLayout;
    private FrameLayout white_bg;
    private RelativeLayout live_finish,live_loading;
    private LinearLayout edittext_layout;
    private Button refresh;
    private RelativeLayout net_error;
    private TextView live_like;
    private RelativeLayout listLayout;
    protected InputMethodManager inputManager;
    private TextView shop_num;

    /**
     * Runs on the thread that created the fragment. HANDLE_SHOW_WATCH_NUM updates the viewer count, falling back to
     * mActivity.watchNum when the bundle lacks the key. HANDLE_SHOW_PRAISE adds a heart, and HANDLE_SHOW_CHAT_STATE shows a join
     * or leave notice.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            LOG.d(TAG, "HANDLE_SHOW");
            switch (msg.what) {
                case LiveConstantsUtil.HANDLE_SHOW_WATCH_NUM: {
                    Bundle bundle = msg.getData();
                    int watch_num_int = bundle.getInt("watch_num_key", mActivity.watchNum);
                    // The count gets the suffix "人" (person), so 12 is shown as "12人".
                    watch_num.setText(String.valueOf(watch_num_int)+"人");
                }
                break;
                case LiveConstantsUtil.HANDLE_SHOW_PRAISE:
                    heartLayout.addFavor();
                    break;
                case LiveConstantsUtil.HANDLE_SHOW_CHAT_STATE: {
                    Bundle bundle = msg.getData();
                    String chat_user = bundle.getString("chat_state_user_key");
                    String chant_state = bundle.getString("chat_state_content_key");
                    showChatPersionState(chat_user, chant_state);
                }
                break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned view itself.
        rootView = inflater.inflate(R.layout.live_player, container, false);
        // The cast requires the host to be PlayerMainActivity; any other activity throws
        // ClassCastException here.
        mActivity = (PlayerMainActivity) getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            roomID = bundle.getString("str");
        }
        // mHandler dispatches on the thread that created the fragment, so queued events are
        // handled only after onCreateView returns and init has bound the views they update.
        mActivity.setHander(mHandler);
        init(rootView);
        inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 隐藏键盘
     */
    protected void hideSoftKeyboard() {
        // Hiding is skipped when the window is already in the hidden soft-input state. It also
        // needs a focused view, because that view supplies the window token.
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getActivity().getCurrentFocus() != null)
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void reViewToPlay() {
        // Fully tears down the shared player and clears playerStatus. The next surfaceCreated then
        // reaches the creation branch of startToPlay and calls prepareAndPlay again on the new
        // SurfaceView that initSurface builds. The refresh button uses this to retry.
        if (PlayerMainActivity.mPlayer != null) {
            PlayerMainActivity.mPlayer.releaseVideoSurface();
            PlayerMainActivity.mPlayer.stop();
            PlayerMainActivity.mPlayer.destroy();
            PlayerMainActivity.mPlayer = null;
            mActivity.playerStatus = null;
        }
        initSurface();
    }

    @Override
    public void prepareUpdateView(boolean isBuffering) {
        // Playback is under way, so the loading, network-error and white background panels are
        // hidden and only the spinner follows isBuffering.
        show_buffering_ui(isBuffering);
        white_bg.setVisibility(View.GONE);
        live_loading.setVisibility(View.GONE);
        net_error.setVisibility(View.GONE);
    }

    @Override
    public void show_buffering_ui(boolean bShowTip) {
        // Both tip views are looked up on every call instead of being cached, so this works
        // whenever rootView is inflated.
        ProgressBar mTipView = (ProgressBar) rootView.findViewById(R.id.text_tip);
        LinearLayout mTipLayout = (LinearLayout) rootView.findViewById(R.id.LayoutTip);

        mTipLayout.setVisibility(bShowTip ? View.VISIBLE : View.GONE);
        mTipView.setVisibility(bShowTip ? View.VISIBLE : View.GONE);
    }

    @Override
    public void report_error(String err, boolean bshowNet) {
        // With bshowNet, the network-error panel is shown over the white background and every
        // other panel is hidden. Otherwise a non-empty err is toasted and the finished panel is
        // shown through onComplete(true).
        if (bshowNet) {
            show_buffering_ui(false);
            live_loading.setVisibility(View.GONE);
            live_finish.setVisibility(View.GONE);
            white_bg.setVisibility(View.VISIBLE);
            net_error.setVisibility(View.VISIBLE);
        } else {
            if (err != null && err.length() > 0) {
                Toast.makeText(mActivity, "错误：" + err, Toast.LENGTH_SHORT).show();
            }
            onComplete(true);
        }
    }

    @Override
    public void onComplete(boolean bshow) {
        show_buffering_ui(false);
        // With bshow false, the panels change only if the finished panel is currently not GONE; in
        // that case it and the white background are hidden. If it is already GONE, only the
        // spinner is hidden. With bshow true, the finished panel is always shown.
        if (live_finish.getVisibility() != View.GONE || bshow) {
            live_loading.setVisibility(View.GONE);
            net_error.setVisibility(View.GONE);
            white_bg.setVisibility(bshow ? View.VISIBLE : View.GONE);
            live_finish.setVisibility(bshow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns false before any view exists. Each call creates a new SurfaceView, and
     * removeAllViews drops the previous one, so the container holds exactly one surface.
     */
    private boolean initSurface() {
        if (rootView == null) {
            return false;
        }
        FrameLayout glViewContainer = (FrameLayout) rootView.findViewById(R.id.GLViewContainer);
        glViewContainer.setBackgroundColor(Color.rgb(0, 0, 0));
        mSurfaceView = new SurfaceView(getActivity());
        FrameLayout.LayoutParams surfaceLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        surfaceLayout.gravity = Gravity.CENTER;
        mSurfaceView.setLayoutParams(surfaceLayout);
        glViewContainer.removeAllViews();
        glViewContainer.addView(mSurfaceView);
        // Keeps the video surface beneath the window, so the overlay views draw above the video.
        mSurfaceView.setZOrderOnTop(false);
        mSurfaceHolder = mSurfaceView.getHolder();
        // Playback is driven from this callback: creating the surface starts or re-attaches the
        // player, and destroying it detaches the player.
        mSurfaceHolder.addCallback(mSurfaceHolderCB);
        return true;
    }

    private SurfaceHolder.Callback mSurfaceHolderCB = new SurfaceHolder.Callback() {
        @SuppressWarnings("deprecation")
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
            holder.setKeepScreenOn(true);
            LOG.d(TAG, "AlivcPlayer onSurfaceCreated.");
            startToPlay();
            LOG.d(TAG, "AlivcPlayeron SurfaceCreated over.");
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            LOG.d(TAG, "onSurfaceChanged is valid ? " + holder.getSurface().isValid());
            if (PlayerMainActivity.mPlayer != null) {
                // Tells the player the surface geometry changed so it can adapt its rendering.
                PlayerMainActivity.mPlayer.setSurfaceChanged();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            LOG.d(TAG, "onSurfaceDestroy.isNeedStartBackPlayer" + String.valueOf(isNeedStartBackPlayer));

            if (PlayerMainActivity.mPlayer != null) {
                // Only the video surface is released, not the player, so a later surfaceCreated
                // can re-attach the same player through setVideoSurface.
                PlayerMainActivity.mPlayer.releaseVideoSurface();
            }
            mActivity.startBackPlayer(isNeedStartBackPlayer);
        }
    };

    private boolean init(View v) {
        head = (ImageView) v.findViewById(R.id.head);
        // The avatar is fetched asynchronously, and only when the URL is non-null and not the
        // literal text "null".
        if (mActivity.liveModel.getAvatarUrl() != null && !mActivity.liveModel.getAvatarUrl().equals("null")) {
            updateImage(mActivity.liveModel.getAvatarUrl(), head);
        }

        anchor_name = (TextView) v.findViewById(R.id.anchor);
        anchor_name.setText(mActivity.liveModel.getNickName());
        watch_num = (TextView) v.findViewById(R.id.watch_num);
        watch_num.setText(String.valueOf(mActivity.watchNum)+"人");
        shop_num = (TextView) v.findViewById(R.id.shop_num);
        // Shows the size of the goods list; a null list is shown as "0".
        if(mActivity.liveModel.getLiveSessionMap().getGoodsList()!=null){
            shop_num.setText(String.valueOf(mActivity.liveModel.getLiveSessionMap().getGoodsList().size()));
        }else {
            shop_num.setText("0");
        }

        share = (Button) v.findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChatPersionState("12345678900", "进入直播间");
            }
        });
        close = (Button) v.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isNeedStartBackPlayer = false;
                mActivity.finishWithResult(false, null, null);
            }
        });
        // Shows the spinner at once. Without a connected network it hides the spinner after 500
        // ms, which gives brief feedback without retrying. Otherwise it rebuilds the player.
        refresh = (Button) rootView.findViewById(R.id.refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                show_buffering_ui(true);
                ConnectivityManager connectMgr = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
                if (networkInfo == null || !networkInfo.isConnected()) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            show_buffering_ui(false);
                        }
                    }, 500);
                } else {
                    reViewToPlay();
                }
            }
        });
        mBottomLayout = (RelativeLayout) v.findViewById(R.id.live_bottom);

        white_bg = (FrameLayout) v.findViewById(R.id.white_background);
        net_error = (RelativeLayout) v.findViewById(R.id.net_error);
        live_finish = (RelativeLayout) v.findViewById(R.id.live_finish);
        live_loading = (RelativeLayout) v.findViewById(R.id.live_loading);

        heartLayout = (HeartLayout) v.findViewById(R.id.heart_layout);
        live_like = (TextView) v.findViewById(R.id.member_send_good);
        live_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                heartLayout.addFavor();
                // The heart is added locally before sending, and sendTextMessage does not echo
                // "点赞" (like), so this tap produces exactly one heart.
                sendTextMessage("点赞");
            }
        });

        listLayout = (RelativeLayout) v.findViewById(R.id.barrageView_layout);
        barrageView = (BarrageListView) v.findViewById(R.id.barrageView);

        // The dialog is created once per view and reports sent text through onTextSend.
        mInputTextMsgDialog = new InputTextDialog(mActivity, R.style.InputDialog);
        mInputTextMsgDialog.setmOnTextSendListener(this);
        edittext_layout = (LinearLayout) v.findViewById(R.id.edittext_layout);
        edittext_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the input dialog only when the stored mobile number passes
                // LiveConstantsUtil.isMobile. The bottom bar hides at once and the barrage list
                // hides 200 ms later; the dialog's dismiss listener restores both.
                if (mActivity.liveModel.getMobile() != null && (LiveConstantsUtil.isMobile(mActivity.liveModel.getMobile()))) {
                    showInputMsgDialog();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            listLayout.setVisibility(View.GONE);
                        }
                    }, 200);

                    mBottomLayout.setVisibility(View.GONE);
                } else {
                    Toast.makeText(mActivity, mActivity.liveModel.getMobile() + "需要先登录天翼生活，才能发消息", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mChangeScreen = (Button) v.findViewById(R.id.btn_live_shops);
        mChangeScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LOG.i(TAG, " mChangeScreen.setOnClickListener");
                // Asks the host activity to shrink the video through switchSurface.
                switchSurface();
            }
        });

        // A begin flag of "0" (not started) shows the loading panel and builds no surface, so no
        // player is created. A flag of "2" shows the finished panel. Any other value, including
        // null, builds the surface and shows the spinner, and playback begins once surfaceCreated
        // fires.
        if (mActivity.liveModel.getLiveSessionMap().getBeginFlag() != null && mActivity.liveModel.getLiveSessionMap().getBeginFlag().equals("0")) {
            mActivity.playerStatus = PlayerMainActivity.Status.nostart;
            white_bg.setVisibility(View.VISIBLE);
            live_loading.setVisibility(View.VISIBLE);
        } else if (mActivity.liveModel.getLiveSessionMap().getBeginFlag() != null && mActivity.liveModel.getLiveSessionMap().getBeginFlag().equals("2")) {
            mActivity.playerStatus = PlayerMainActivity.Status.completed;
            onComplete(true);
        } else {
            initSurface();
            show_buffering_ui(true);
        }

        return true;
    }

    public void showChatPersionState(String chatPersion, String chatState) {
        LinearLayout tipLayout = (LinearLayout) rootView.findViewById(R.id.chat_noti_layout);
        TextView user = (TextView) rootView.findViewById(R.id.login_leave_user);
        TextView state = (TextView) rootView.findViewById(R.id.login_leave_content);
        // The name is masked by keeping characters 0–2, inserting "****" and appending everything
        // from index 7, so "13812345678" becomes "138****5678:". Null or names of 7 characters or
        // fewer change nothing, and any earlier notice stays visible.
        if (chatPersion != null && chatPersion.length() > 7) {
            tipLayout.setVisibility(View.VISIBLE);
            StringBuffer chatUser = new StringBuffer();
            chatUser.append(chatPersion.substring(0, 3)).append("****").append(chatPersion.substring(7)).append(":");
            user.setText(chatUser);
            state.setText(chatState);
        }
    }

    private void updateImage(String url, ImageView mImageView) {
        // The URL is passed both to the constructor and as the execute parameter; doInBackground
        // reads the parameter.
        new NewsAsyncTask(url, mImageView).execute(url);
    }

    /**
     * Downloads a bitmap on a background thread and sets it on the ImageView on the UI thread. A
     * null result leaves the view unchanged.
     */
    private class NewsAsyncTask extends AsyncTask<String, Void, Bitmap> {

        private ImageView mImageView;
        private String mUrl;

        public NewsAsyncTask(String url, ImageView imageView) {
            mImageView = imageView;
            mUrl = url;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return getBitmapFromUrl(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (mImageView != null && bitmap != null) {
                mImageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Returns null when any exception occurs, or whatever decodeStream returns for data it cannot
     * decode. The stream is closed in finally on both paths.
     */
    private Bitmap getBitmapFromUrl(String urlString) {
        Bitmap bitmap;
        InputStream is = null;
        try {
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            is = new BufferedInputStream(connection.getInputStream());
            bitmap = BitmapFactory.decodeStream(is);
            connection.disconnect();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    // 发送聊天信息
    protected void sendTextMessage(String content) {
        hideSoftKeyboard();
        // Addressed to roomID and marked as a chat-room message with the stored mobile number as
        // sender before sending.
        EMMessage message = EMMessage.createTxtSendMessage(content, roomID);
        if (message != null) {
            message.setFrom(mActivity.liveModel.getMobile());
            message.setChatType(EMMessage.ChatType.ChatRoom);
            // 发消息
            EMClient.getInstance().chatManager().sendMessage(message);
            // Likes are not echoed here because the like button has already added its heart.
            if (content == null || !content.equals("点赞")) {
                showMsg(message);
            }
        }
    }

    public void showMsg(EMMessage message) {
        // The body is cast to a text body. A like posts HANDLE_SHOW_PRAISE to mHandler, which adds
        // a heart. Any other text is parcelled under "msg" and posted to the barrage view's own
        // handler.
        String content = ((EMTextMessageBody) message.getBody()).getMessage();
        if (content != null && content.equals("点赞")) {
            Message msg = Message.obtain(mHandler);
            msg.what = LiveConstantsUtil.HANDLE_SHOW_PRAISE;
            mHandler.sendMessage(msg);
        } else {
            Bundle bdl = new Bundle();
            bdl.putParcelable("msg", message);
            Message msg = new Message();
            msg.setData(bdl);
            barrageView.getBarrageHandler().sendMessage(msg);
        }
    }

    /**
     * Called from surfaceCreated. With no player, it creates one bound to mSurfaceView, attaches
     * the activity's listeners before prepareAndPlay, and plays the FLV pull address as live media
     * with decoder 1.
     */
    private boolean startToPlay() {
        LOG.d(TAG, "start play.");
        if (PlayerMainActivity.mPlayer == null) {
            PlayerMainActivity.mPlayer = new AliVcMediaPlayer(getActivity(), mSurfaceView);
            ((PlayerMainActivity) getActivity()).setListener();
            getActivity().getIntent().getExtras();
            PlayerMainActivity.mPlayer.setDefaultDecoder(1);
            PlayerMainActivity.mPlayer.setMediaType(MediaPlayer.MediaType.Live);
            PlayerMainActivity.mPlayer.prepareAndPlay(mActivity.liveModel.getPullAddrFlv());
        } else {
            // With an existing player, the new surface is attached. If its duration is negative
            // and the status is error or completed, the error or finished view is restored.
            // Otherwise playback resumes and the spinner matches the status: prepared hides it,
            // buffering shows it.
            PlayerMainActivity.mPlayer.setVideoSurface(mSurfaceView.getHolder().getSurface());
            if (PlayerMainActivity.mPlayer.getDuration() < 0 && mActivity.playerStatus != null && (mActivity.playerStatus.equals(PlayerMainActivity.Status.error) ||
                    mActivity.playerStatus.equals(PlayerMainActivity.Status.completed))) {
                report_error("", mActivity.isNetError);
            } else {
                PlayerMainActivity.mPlayer.play();
                if (mActivity.playerStatus != null && mActivity.playerStatus.equals(PlayerMainActivity.Status.perpared)) {
                    prepareUpdateView(false);
                } else if (mActivity.playerStatus != null && mActivity.playerStatus.equals(PlayerMainActivity.Status.buffering)) {
                    prepareUpdateView(true);
                }
            }
        }
        // Runs on both branches, so a re-attached player also fills the view, cropping instead of
        // letterboxing.
        PlayerMainActivity.mPlayer.setVideoScalingMode(MediaPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        return true;
    }

    @Override
    public void onDestroy() {
        LOG.d(TAG, " onDestroy.");
        // Drops queued events so none update views after the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        mInputTextMsgDialog = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        LOG.d(TAG, "onResume");
        super.onResume();
        if (PlayerMainActivity.mPlayer != null && isPausePlayer) {
            isPausePlayer = false;
            PlayerMainActivity.mPlayer.play();
        }
    }

    @Override
    public void onStart() {
        LOG.d(TAG, "onStart.");
        super.onStart();
    }

    @Override
    public void onPause() {
        LOG.d(TAG, "onPause." + isPausePlayer + " " + (PlayerMainActivity.mPlayer == null));
        super.onPause();
        // Pauses only a player that is not already paused by this fragment, and records it so
        // onResume resumes exactly once.
        if (!isPausePlayer && PlayerMainActivity.mPlayer != null) {
            LOG.d(TAG, "onPause mpayer.");
            PlayerMainActivity.mPlayer.pause();
            isPausePlayer = true;
        }
    }

    @Override
    public void onStop() {
        LOG.d(TAG, "onStop.");
        super.onStop();
    }

    public void switchSurface() {
        // Only acts when the host implements RecordPlayerFragment.ChangeToSmall; otherwise the tap
        // does nothing.
        if (getActivity() instanceof RecordPlayerFragment.ChangeToSmall) {
            LOG.d(TAG, "switchSurface");
            ((RecordPlayerFragment.ChangeToSmall) getActivity()).onchangeToSmall();
        }
    }

    private InputTextDialog mInputTextMsgDialog;

    private void showInputMsgDialog() {
        WindowManager windowManager = mActivity.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = mInputTextMsgDialog.getWindow().getAttributes();
        // The dialog window is widened to the full screen width in pixels before it is shown.
        lp.width = dm.widthPixels;
        mInputTextMsgDialog.getWindow().setAttributes(lp);
        mInputTextMsgDialog.setCancelable(true);
        mInputTextMsgDialog.show();

        // A new dismiss listener is set on each show, replacing the previous one, and it restores
        // the barrage list and bottom bar hidden when the input opened.
        mInputTextMsgDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LOG.d(TAG, "------onDismiss------");
                listLayout.setVisibility(View.VISIBLE);
                mBottomLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onTextSend(String msg) {
        // Goes through sendTextMessage, which also hides the keyboard and echoes the text into the
        // barrage.
        sendTextMessage(msg);
    }

}
