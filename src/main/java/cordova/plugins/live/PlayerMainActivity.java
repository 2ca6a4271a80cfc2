/*
 * Hosts video playback for a Cordova live plugin: it reads a JSON-encoded LiveModel from the
 * launching intent, puts a live, record or small list fragment in one container, and points the
 * callbacks of the shared static AliVcMediaPlayer at whichever fragment is current. For live
 * sessions it fetches chat credentials over HTTP on a background thread, logs in to the Hyphenate
 * client, joins the chat room, and forwards room messages and member join or leave events to the
 * live fragment and to the Handler given through setHander. A Timer polls the server for the
 * audience count and posts it to that same Handler. playerStatus, isNetError and mPosition are
 * shared by the player callbacks, the connectivity receiver and the intent extras so playback can
 * resume at a saved position after a network failure. onDestroy releases the wake lock, the
 * receiver, the chat room and the login.
 */
package cordova.plugins.live;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;

import com.alivc.player.AliVcMediaPlayer;
import com.alivc.player.MediaPlayer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMChatRoomChangeListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import com.fenreren.tianyi.Servers;

import cordova.plugins.live.tools.AESCipher;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.LOG;
import org.apache.cordova.R;
import org.json.JSONObject;

/**
 * Acts as the fragments' callback target for switching between full-screen and small views, and as
 * the chat message listener, which is registered only between onResume and onStop.
 */
public class PlayerMainActivity extends Activity implements ListPlayerFragment.ChangeToFullScrean, RecordPlayerFragment.ChangeToSmall,EMMessageListener{

	public static final String TAG = "PlayerMainActivity";

	private RecordPlayerFragment recordPlayer = null;
	private LivePlayerFragment livePlayer = null;
	private ListPlayerFragment listSmallPlayer = null;
	/**
	 * Every player listener calls into this fragment, so it has to be set before the player's
	 * callbacks start firing; the view-switch methods replace it.
	 */
	private PlayerBaseFragment currentFragment = null;
	private LivePlugin plugin;
	/**
	 * Receives HANDLE_SHOW_CHAT_STATE and HANDLE_SHOW_WATCH_NUM messages; it is assigned only
	 * through setHander.
	 */
	private Handler mHandler;
	private PowerManager.WakeLock mWakeLock = null;
	protected ChatRoomListener chatRoomListener;
	protected EMConversation conversation;
	/**
	 * Created by scheduleWatchNum and cancelled in onStop; a cancelled Timer cannot be reused, and
	 * only onCreate schedules a new one.
	 */
	private Timer timer;
	//播放器
	public static AliVcMediaPlayer mPlayer = null;
	private VideoPreparedListener mVideoPreparedListener = null;
	private VideoErrorListener mVideoErrorListener = null;
	private VideoInfolistener mVideoInfolistener = null;
	private VideoSeekCompletelistener mVideoSeekCompletelistener = null;
	private VideoCompletelistener mVideoCompletelistener = null;
	private VideoSizeChangelistener mVideoSizeChangelistener = null;
	private VideoBufferUpdatelistener mVideoBufferUpdatelistener = null;
	private VideoStoppedListener mVideoStoppedListener = null;
	private VideoFrameInfoListener mVideoFrameInfoListener = null;
	/**
	 * A getRecord() value of "0" selects the live fragment, the chat and the watch-count polling;
	 * any other value, null included, selects the record fragment.
	 */
	public LiveModel liveModel;
	public String roomID;
	/**
	 * Set back to true each time a seek completes.
	 */
	public boolean mEnableUpdateProgress = true;
	public int watchNum = 0;
	/**
	 * Position saved when the network drops, or taken from the POSITON extra; the frame-info
	 * listener uses it once and then zeroes it.
	 */
	public int mPosition = 0;
	//setcurrent：nostart，perpared，error，completed，buffering
	public enum Status{
		nostart,perpared,error,completed,buffering
	}
	/**
	 * Stays null until the backFromService extra or a player callback sets it; startBackPlayer
	 * treats null like perpared, and the connectivity receiver treats it as not an error.
	 */
	public Status playerStatus = null;
	/**
	 * Set by error codes 401 and 511 or by a backFromService launch whose player has a negative
	 * duration; the connectivity receiver clears it on reconnect and asks the fragment to replay
	 * once.
	 */
	public boolean isNetError=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LOG.d(TAG, "onCreate.");
		super.onCreate(savedInstanceState);
		// Must run first, because liveModel, plugin and the restored playback state are all read
		// below.
		getVideoSourceData();
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered before any fragment exists and unregistered in onDestroy.
		registerReceiver(connectionReceiver, intentFilter);
		setContentView(R.layout.activity_play_main);
		FragmentManager fm = getFragmentManager();
		// After recreation the container already holds the restored fragment. In that case only a
		// live session's chat login, room and watch-count timer start again, since the old
		// instance logged out and stopped its timer.
		currentFragment = (PlayerBaseFragment) fm.findFragmentById(R.id.id_content);
		if (currentFragment == null){
			// First creation: the live path needs Affiliations_count to be a decimal integer
			// string, since parseInt throws on anything else and onCreate would abort.
			if(liveModel.getRecord()!=null&&liveModel.getRecord().equals("0")){
				getECUser();
				livePlayer = new LivePlayerFragment();
				Bundle bundle = new Bundle();
				roomID = liveModel.getId();
				watchNum = Integer.parseInt(liveModel.getAffiliations_count());
				// The live fragment receives the room id under the key "str".
				bundle.putString("str", roomID);
				livePlayer.setArguments(bundle);
				fm.beginTransaction().add(R.id.id_content, livePlayer).commit();
				currentFragment = livePlayer;
				//关注人数显示
				scheduleWatchNum();
			}else{
				recordPlayer = new RecordPlayerFragment();
				fm.beginTransaction().add(R.id.id_content, recordPlayer).commit();
				currentFragment = recordPlayer;
			}
		}else if(liveModel.getRecord()!=null&&liveModel.getRecord().equals("0")){
			getECUser();
			roomID = liveModel.getId();
			watchNum = Integer.parseInt(liveModel.getAffiliations_count());
			scheduleWatchNum();
		}
		// If no player exists yet, setListener has to be called once one is created, or the
		// callbacks never reach currentFragment.
		if(mPlayer!=null){
			setListener();
		}
		// The wake lock is held for the activity's whole lifetime and released in onDestroy.
		acquireWakeLock();
	}

	public void setHander(Handler hander){
		mHandler = hander;
	}

	/**
	 * Each getter creates its listener lazily and keeps it, so calling this again reattaches the
	 * same listener objects.
	 */
	public void setListener(){
		mPlayer.disableNativeLog();
		mPlayer.setPreparedListener(getVideoPreparedListener());
		mPlayer.setErrorListener(getVideoErrorListener());
		mPlayer.setInfoListener(getVideoInfolistener());
		mPlayer.setSeekCompleteListener(getVideoSeekCompletelistener());
		mPlayer.setCompletedListener(getVideoCompletelistener());
		mPlayer.setVideoSizeChangeListener(getVideoSizeChangelistener());
		mPlayer.setBufferingUpdateListener(getVideoBufferUpdatelistener());
		mPlayer.setStopedListener(getVideoStoppedListener());
		mPlayer.setFrameInfoListener(getVideoFrameInfoListener());
	}

	/**
	 * Runs only when the model's mobile passes isMobile: it posts a userName form field, reads
	 * data.emUserName and data.emPassword, decrypts the password with AESCipher and logs in; any
	 * network, JSON or cast failure is logged and login is skipped.
	 */
	private void getECUser() {
		LOG.d(TAG, "getECUser");
		final String username = liveModel.getMobile();
		if(username!=null&&LiveConstantsUtil.isMobile(username)){
			new Thread(){
				@Override
				public void run() {
					try {
						// 1.指定要访问的URL地址,实例化URL。
						URL url = new URL(Servers.address("https://api.live.example/dandelion-live-interface/play/getEasemobUser"));
						// 4.获取连接 HttpURLConnection
						HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
						//2.设置请求方式为POST
						httpURLConnection.setRequestMethod("POST");
						// 4.1.设置是否可以输入或输出
						httpURLConnection.setDoOutput(true);
						httpURLConnection.setDoInput(true);
						// 4.2.设置请求头
						httpURLConnection.setRequestProperty("Charset", "UTF-8");
						// 4.3.通过connection连接，获取输出流。
						PrintWriter printWriter = new PrintWriter(httpURLConnection.getOutputStream());
						// 4.4.输出请求参数
						printWriter.write("userName=" + username);
						// 4.5.清空打印输出流
						printWriter.flush();
						// 将返回的输入流转换成字符串
						BufferedInputStream bis = new BufferedInputStream(httpURLConnection.getInputStream());
						// Reads the whole response into memory in 1024-byte chunks until read
						// returns -1.
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						byte[] arr = new byte[1024];
						int len = 0;
						while ((len = bis.read(arr)) != -1) {
							bos.write(arr, 0, len);
							bos.flush();
						}
						bos.close();
						// The response must be an object whose "data" member holds string
						// emUserName and emPassword fields; any other shape throws into the catch
						// below.
						JSONObject json = new JSONObject(bos.toString("utf-8"));
						String name = (String) ((JSONObject) json.get("data")).get("emUserName");
						String password = (String) ((JSONObject) json.get("data")).get("emPassword");
						password = AESCipher.decrypt(password);
						// Called on this background thread; the login result arrives through the
						// SDK callback in registerEC.
						registerEC(name, password);
					} catch (Exception e) {
						e.printStackTrace();
						LOG.e(TAG, e.toString());
					}
				};
			}.start();
		}
	}


	/**
	 * 使用账号登录
	 * @param currentUsername
	 * @param currentPassword
	 */
	public void registerEC(String currentUsername,String currentPassword) {
		//使用EMClient登录
		EMClient.getInstance().login(currentUsername,currentPassword,new EMCallBack() {//回调
			@Override
			public void onSuccess() {
				LOG.i(TAG, "login: onSuccess");
				//登录成功后加载群组和会话
				EMClient.getInstance().groupManager().loadAllGroups();
				// Groups and conversations are loaded before joining, and roomID is read only when
				// the join starts here.
				EMClient.getInstance().chatManager().loadAllConversations();
				onChatRoomViewCreation();
			}

			@Override
			public void onProgress(int progress, String status) {
				LOG.d(TAG, "login: onProgress");
			}

			@Override
			public void onError(final int code, final String message){
				// A failed login is only logged: there is no retry, and the chat room is never
				// joined.
				LOG.e(TAG, "login: onError: " + code +" "+ message);
			}
		});
	}
	
	
	/**
	 * 加入聊天室
	 */
	public void onChatRoomViewCreation() {
		LOG.i(TAG, "Joining......");
		EMClient.getInstance().chatroomManager().joinChatRoom(roomID, new EMValueCallBack<EMChatRoom>() {

			@Override
			public void onSuccess(final EMChatRoom value) {
				// The join result is handled on the UI thread because the callback touches
				// activity fields and state.
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							// Drops a late result that arrives after finishing or that belongs to
							// a different room.
							if (isFinishing() || !roomID.equals(value.getId()))
								return;
							EMChatRoom room = EMClient.getInstance().chatroomManager().getChatRoom(roomID);
							if (room != null) {
								LOG.i(TAG, "join room success : " + room.getName());
								// add chatroom listener
								chatRoomListener = new ChatRoomListener();
								EMClient.getInstance().chatroomManager().addChatRoomChangeListener(chatRoomListener);
								// conversation is assigned only here, which is why
								// onMessageReceived checks it for null before marking messages
								// read.
								conversation = EMClient.getInstance().chatManager().getConversation(roomID, EMConversation.EMConversationType.ChatRoom, true);
								conversation.markAllMessagesAsRead();
							}
						} catch (Exception e) {
							LOG.e(TAG, e.getMessage());
						}

					}
				});
			}

			@Override
			public void onError(final int error, String errorMsg) {
				LOG.i(TAG, "join room failure : " + error);
			}
		});
	}
	/**
	 * 聊天室变更监听 chat room listener
	 */
	class ChatRoomListener implements EMChatRoomChangeListener{
		/**
		 * Every callback acts only when roomId equals roomID; destruction and removal are just
		 * logged.
		 */
		@Override
		public void onChatRoomDestroyed(String roomId, String roomName) {
			if(roomId.equals(roomID)){
				LOG.i(TAG, "destroy chat room");
			}
			
		}

		@Override
		public void onMemberJoined(String roomId, String participant) {
			if(roomId.equals(roomID)){
				LOG.i(TAG, "onMemberJoined" + participant + " watchNum:" + watchNum);
				if(currentFragment instanceof LivePlayerFragment && LiveConstantsUtil.isMobile(participant)){
					// HANDLE_SHOW_CHAT_STATE carries the participant and a join or leave text to the handler
					// set through setHander. It is sent only while the live fragment is showing
					// and only for participants that pass isMobile.
					Message msg = Message.obtain(mHandler);
					msg.what = LiveConstantsUtil.HANDLE_SHOW_CHAT_STATE;
					Bundle bundle = new Bundle();
					bundle.putString("chat_state_user_key", participant);
					bundle.putString("chat_state_content_key", "进入直播间");
					//先设置Bundle，再给msg设置Bundle
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			}
		}

		@Override
		public void onMemberExited(String roomId, String roomName, String participant) {
			if(roomId.equals(roomID)){
				LOG.i(TAG, "onMemberExited" + participant + " watchNum:" + watchNum);
				// Same as onMemberJoined, but with the leave text; the participant comes third
				// here because the SDK passes roomName second.
				if(currentFragment instanceof LivePlayerFragment && LiveConstantsUtil.isMobile(participant)){
					Message msg = Message.obtain(mHandler);
					msg.what = LiveConstantsUtil.HANDLE_SHOW_CHAT_STATE;
					Bundle bundle = new Bundle();
					bundle.putString("chat_state_user_key", participant);
					bundle.putString("chat_state_content_key", "离开直播间");
					//先设置Bundle，再给msg设置Bundle
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			}
			
		}

		@Override
		public void onRemovedFromChatRoom(String roomId, String roomName, String participant) {
			if(roomId.equals(roomID)){
				LOG.i(TAG, "quiting_the_chat_room");
			}
			
		}

		/**
		 * Mute, admin and owner changes are ignored.
		 */
		@Override
		public void onMuteListAdded(String chatRoomId, final List<String> mutes,
				final long expireTime) {

		}

		@Override
		public void onMuteListRemoved(final String chatRoomId, final List<String> mutes) {

		}
		
		@Override
		public void onAdminAdded(String chatRoomId, String admin) {
		}

		@Override
		public void onAdminRemoved(String chatRoomId, String admin) {
		}

		@Override
		public void onOwnerChanged(String chatRoomId, String newOwner,
				String oldOwner) {
			
		}

	}
	/**
	 * The first run comes after one WATCH_NUM_INTERVAL and then repeats at that interval on the
	 * Timer's own thread; only a positive count updates watchNum and posts it, so a failed poll
	 * keeps the last value shown.
	 */
	private void scheduleWatchNum(){	
		timer = new Timer();
		final TimerTask task = new TimerTask() {				
			@Override
			public void run() {
				// Blocking network call on the timer thread; it returns 0 on failure, and a real
				// count of 0 is also ignored by the check below.
				int watchNumTmp = getNumFromServer();
				LOG.e(TAG, "scheduleWatchNum:+"+watchNumTmp);
				if (watchNumTmp>0) {
					watchNum = watchNumTmp;
					Message msg = Message.obtain(mHandler);
					msg.what = LiveConstantsUtil.HANDLE_SHOW_WATCH_NUM;
					Bundle bundle = new Bundle();
					bundle.putInt("watch_num_key", watchNum);
					//先设置Bundle，再给msg设置Bundle
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}				
			}
		};	  
		timer.schedule(task, LiveConstantsUtil.WATCH_NUM_INTERVAL, LiveConstantsUtil.WATCH_NUM_INTERVAL);
	}
	/**
	 * Posts the session id and expects {"resultCode":"0","data":<int>}: for example, a data of 37
	 * with code "0" returns 37, while code "1" or any exception returns 0.
	 */
	private int getNumFromServer(){	
		try {
			// 1.指定要访问的URL地址,实例化URL。
			URL url = new URL(Servers.address("https://api.live.example/dandelion-live-interface/chatroom/getAffiliationsCount"));
			// 4.获取连接 HttpURLConnection
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			//2.设置请求方式为POST
			httpURLConnection.setRequestMethod("POST");
			// 4.1.设置是否可以输入或输出
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setDoInput(true);
			// 4.2.设置请求头
			httpURLConnection.setRequestProperty("Charset", "UTF-8");
			// 4.3.通过connection连接，获取输出流。
			PrintWriter printWriter = new PrintWriter(httpURLConnection.getOutputStream());
			// 4.4.输出请求参数
			printWriter.write("sessionId=" + liveModel.getLiveSessionMap().getSessionId());
			// 4.5.清空打印输出流
			printWriter.flush();
			// 将返回的输入流转换成字符串
			BufferedInputStream bis = new BufferedInputStream(httpURLConnection.getInputStream());
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] arr = new byte[1024];
			int len = 0;
			while ((len = bis.read(arr)) != -1) {
				bos.write(arr, 0, len);
				bos.flush();
			}
			bos.close();
			JSONObject json = new JSONObject(bos.toString("utf-8"));
			LOG.e(TAG, "getNumFromServer:json:"+json);        
			// data is cast before the code is checked, so a non-integer data throws and yields 0
			// even when the code is not "0".
			int num = (Integer) json.get("data");
			String code = (String) json.get("resultCode");
			if(code!= null && code.equals("0")){
				return num;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LOG.e(TAG,  e.toString());
		}
		return 0;
	}
	/**
	 * Reuses an existing lock object; a screen-bright lock keeps the display on during playback,
	 * and the tag string is only a label.
	 */
	private void acquireWakeLock() {
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,	"SmsSyncService.sync() wakelock.");
		}
		mWakeLock.acquire();
	}

	/**
	 * Expects the lock from acquireWakeLock; setting it to null makes the next acquire build a new
	 * one.
	 */
	private void releaseWakeLock() {
		mWakeLock.release();
		mWakeLock = null;
	}

	/**
	 * 通过intent传递播放地址
	 */
	private void getVideoSourceData(){
		// Looks up the plugin by the callbackId extra; when backFromService is set, it decides
		// from the static player whether playback had failed before the activity was rebuilt.
		if (getIntent() != null) {
			String callbackId = getIntent().getStringExtra("callbackId");
			plugin = (LivePlugin)LivePlugin.getPlugin(callbackId);
			String json = getIntent().getStringExtra("object");
			Boolean isBackFromService = getIntent().getBooleanExtra("backFromService", false);
			if(isBackFromService){
				// A negative duration is taken to mean the source never loaded, for example -1, so
				// the status becomes error and the saved position is restored; in every other
				// case, including no player at all, the status becomes perpared.
				if(mPlayer != null && mPlayer.getDuration() < 0){
					playerStatus = Status.error;
					isNetError = true;
					mPosition = getIntent().getIntExtra("POSITON", 0);
					LOG.i(TAG, "isBackFromService mPosition: "+mPosition);
				}else {
					playerStatus = Status.perpared;
				}
			}
			Gson gson = new GsonBuilder().create();
			liveModel = gson.fromJson(json, LiveModel.class);
		}
	}

	/**
	 * Does nothing unless need is true, the plugin was found and the status is null, perpared or
	 * buffering; live sessions hand over the FLV pull address with true, record sessions the
	 * broadcast address with false, and both pass the session id.
	 */
	public void startBackPlayer(Boolean need){
		if (need&&plugin!=null&&(playerStatus==null || playerStatus.equals(Status.perpared) || playerStatus.equals(Status.buffering))) {
			if(liveModel.getRecord()!=null&&liveModel.getRecord().equals("0")){
				String url = liveModel.getPullAddrFlv();
				plugin.startPlayBack(url, true, liveModel.getLiveSessionMap().getSessionId());
			}else{
				String url = liveModel.getLiveSessionMap().getBroadcastAddr();
				plugin.startPlayBack(url, false, liveModel.getLiveSessionMap().getSessionId());
			}
		}
	}

	/**
	 * On reconnect it replays only if a network error was flagged; on disconnect it saves the
	 * position unless an error already left a positive one: for example error with mPosition 12000
	 * keeps 12000, while error with 0 saves the current position.
	 */
	private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectMgr.getActiveNetworkInfo();
			if (activeNetworkInfo != null&&activeNetworkInfo.isConnected()) {
				if(isNetError){
					isNetError = false;
					currentFragment.reViewToPlay();
				}
			}else{
				//断网时保存播放位置，播放失败后已保存的位置不覆盖
				if(playerStatus==null||(!playerStatus.equals(Status.error))||mPosition<=0){
					if(mPlayer!=null){
						mPosition = mPlayer.getCurrentPosition();
					}
				}
			}
		}
	};
	/**
	 * 销毁播放器
	 */
	private void stop() {
		// Stops, then destroys, then clears the static reference, so later null checks see no
		// player.
		LOG.d(TAG, "AudioRender: stop play");
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.destroy();
			mPlayer = null;
		}
	}
	
	/**
	 * Errors, and plain exits without share or purchase link, destroy the player and return the
	 * session id; a share or purchase exit keeps a healthy player alive but still destroys it when
	 * the status is error or completed.
	 */
	public void finishWithResult(Boolean isshare,String purcase,String errorDescription){
		Intent intent = new Intent();
		if (errorDescription!=null) {
			intent.putExtra("ERROR", errorDescription);
			//返回清除播放器对象
			intent.putExtra("sessionId", liveModel.getLiveSessionMap().getSessionId());
			stop();
		}else{
			if (!isshare&&purcase==null) {//返回清除播放器对象
				intent.putExtra("sessionId", liveModel.getLiveSessionMap().getSessionId());
				stop();
			}
			// Can run after the stop above; stop is a no-op the second time because mPlayer is
			// already null.
			if (playerStatus!=null&&(playerStatus.equals(Status.error)||playerStatus.equals(Status.completed))) {//返回清除播放器对象
				intent.putExtra("sessionId", liveModel.getLiveSessionMap().getSessionId());
				stop();	
			}
			intent.putExtra("liveShare", isshare);
			intent.putExtra("purchaseLink", purcase);	
		}
		// The result code is always RESULT_OK; callers tell outcomes apart by the ERROR,
		// sessionId, liveShare and purchaseLink extras.
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 *
	 * 准备成功的监听
	 *
	 */
	public VideoPreparedListener getVideoPreparedListener() {
		// Each of these getters keeps one listener per activity instance, while the player itself
		// is static and shared.
		if (null == mVideoPreparedListener) {
			mVideoPreparedListener = new VideoPreparedListener();
		}
		return mVideoPreparedListener;
	}

	/**
	 *
	 * 出错的监听
	 *
	 */
	public VideoErrorListener getVideoErrorListener() {
		if (null == mVideoErrorListener) {
			mVideoErrorListener = new VideoErrorListener();
		}
		return mVideoErrorListener;
	}

	/**
	 *
	 * 获取当前状态的信息的监听
	 *
	 */
	public VideoInfolistener getVideoInfolistener() {
		if (null == mVideoInfolistener) {
			mVideoInfolistener = new VideoInfolistener();
		}
		return mVideoInfolistener;
	}

	/**
	 *
	 * 视频seek完成的监听
	 *
	 */

	public VideoSeekCompletelistener getVideoSeekCompletelistener() {
		if (null == mVideoSeekCompletelistener) {
			mVideoSeekCompletelistener = new VideoSeekCompletelistener();
		}
		return mVideoSeekCompletelistener;
	}

	/**
	 *
	 * 视频播放完成的监听
	 *
	 */
	public VideoCompletelistener getVideoCompletelistener() {
		if (null == mVideoCompletelistener) {
			mVideoCompletelistener = new VideoCompletelistener();
		}
		return mVideoCompletelistener;
	}

	/**
	 * 视频size改变的监听
	 * @return
	 */
	public VideoSizeChangelistener getVideoSizeChangelistener() {
		if (null == mVideoSizeChangelistener) {
			mVideoSizeChangelistener = new VideoSizeChangelistener();
		}
		return mVideoSizeChangelistener;
	}

	/**
	 * 视频缓冲区更新的监听
	 * @return
	 */
	public VideoBufferUpdatelistener getVideoBufferUpdatelistener() {
		if (null == mVideoBufferUpdatelistener) {
			mVideoBufferUpdatelistener = new VideoBufferUpdatelistener();
		}
		return mVideoBufferUpdatelistener;
	}

	/**
	 * 视频停止完成的监听
	 * @return
	 */
	public VideoStoppedListener getVideoStoppedListener() {
		if (null == mVideoStoppedListener) {
			mVideoStoppedListener = new VideoStoppedListener();
		}
		return mVideoStoppedListener;
	}

	/*
	 * 获取第一帧的监听
	 */
	public VideoFrameInfoListener getVideoFrameInfoListener() {
		if (null == mVideoFrameInfoListener) {
			mVideoFrameInfoListener = new VideoFrameInfoListener();
		}
		return mVideoFrameInfoListener;
	}

	private class VideoPreparedListener implements MediaPlayer.MediaPlayerPreparedListener {

		@Override
		public void onPrepared() {
			LOG.d(TAG, "onPrepared");
			// A callback that arrives after stop() has cleared the player changes neither the
			// status nor the view.
			if (mPlayer != null) {
				playerStatus = Status.perpared;
				currentFragment.prepareUpdateView(false);
			}

		}
	}

	private class VideoErrorListener implements MediaPlayer.MediaPlayerErrorListener {

		@Override
		public void onError(int what, int extra) {
			if (mPlayer != null) {
				playerStatus = Status.error;
				// Only codes 401 and 511 flag a network error and pass true to report_error; 400
				// and 509 report without resetting the player, and unlisted codes set the error
				// status without reporting anything.
				switch (mPlayer.getErrorCode()) {
					case 400:
						currentFragment.report_error("illegal call",false);
						break;
					case 401:
						isNetError = true;
						currentFragment.report_error("网络不可用", true);
						mPlayer.reset();
						break;
					case 402:
						currentFragment.report_error("no priority",false);
						mPlayer.reset();
						break;
					case 501:
						currentFragment.report_error("未知错误",false);
						mPlayer.reset();
						break;
					case 502:
						currentFragment.report_error("没有视频文件",false);
						mPlayer.reset();
						break;
					case 503:
						currentFragment.report_error("没有视图",false);
						mPlayer.reset();
						break;
					case 504:
						currentFragment.report_error("视频资源不可用",false);
						mPlayer.reset();
						break;
					case 505:
						currentFragment.report_error("no codec",false);
						mPlayer.reset();
						break;
					case 509:
						currentFragment.report_error("auth failed",false);;
						break;
					case 510:
						currentFragment.report_error("资源访问失败,请重试",false);
						mPlayer.reset();
						break;
					case 511:
						isNetError = true;
						currentFragment.report_error("缓冲超时,请确认网络连接正常后重试",true);
						mPlayer.reset();
						break;
				}
			}
		}
	}

	private class VideoInfolistener implements MediaPlayer.MediaPlayerInfoListener {

		@Override
		public void onInfo(int what, int extra) {

			LOG.d(TAG, "onInfo what = " + what + " extra = " + extra);

			// 101 and 102 bracket buffering, 104 reports a network error, and 3 logs the
			// difference between two player properties.
			switch (what) {
				// 开始缓冲
				case 101:
					playerStatus = Status.buffering;
					currentFragment.show_buffering_ui(true);
					break;
				// 缓冲结束
				case 102:
					// The end of buffering restores perpared only from buffering, so an error
					// recorded in the meantime is kept.
					if (playerStatus.equals(Status.buffering)) {
						playerStatus = Status.perpared;
					}
					currentFragment.show_buffering_ui(false);
					break;
				// 网络错误
				case 104:
					playerStatus = Status.error;
					currentFragment.report_error("MEDIA_INFO_NETWORK_ERROR!",true);
					break;
				// 首帧渲染
				case 3:
					if (mPlayer != null) {
						LOG.d(TAG, "on Info first render start : " + ((long) mPlayer.getPropertyDouble(18004, -1.0) - (long) mPlayer.getPropertyDouble(18003, -1.0)));
					}
					break;
				default:
					break;
			}
		}
	}

	private class VideoSeekCompletelistener implements MediaPlayer.MediaPlayerSeekCompleteListener {

		@Override
		public void onSeekCompleted() {
			LOG.d(TAG, "onSeekCompleted.");
			mEnableUpdateProgress = true;
		}
	}

	private class VideoCompletelistener implements MediaPlayer.MediaPlayerCompletedListener {

		@Override
		public void onCompleted() {
			LOG.d(TAG, "onCompleted.");
			// The fragment is notified before the status changes, so during onComplete it still
			// sees the previous status.
			currentFragment.onComplete(true);
			playerStatus = Status.completed;
		}
	}

	private class VideoSizeChangelistener implements MediaPlayer.MediaPlayerVideoSizeChangeListener {

		@Override
		public void onVideoSizeChange(int width, int height) {
			LOG.d(TAG, "onVideoSizeChange width = " + width + " height = " + height);
		}
	}

	private class VideoBufferUpdatelistener implements MediaPlayer.MediaPlayerBufferingUpdateListener {

		@Override
		public void onBufferingUpdateListener(int percent) {

		}
	}

	private class VideoStoppedListener implements MediaPlayer.MediaPlayerStopedListener {

		@Override
		public void onStopped() {
			LOG.d(TAG, "onVideoStopped.");
		}
	}

	private class VideoFrameInfoListener implements MediaPlayer.MediaPlayerFrameInfoListener {

		@Override
		public void onFrameInfoListener() {
			// The saved position is used once: record sessions ("1") seek to it, for example
			// seekTo(45000), while for other values it is dropped; zeroing it stops later frame
			// callbacks from seeking again.
			if (mPosition>0) {
				if(liveModel.getRecord()!=null&&liveModel.getRecord().equals("1")){
					LOG.i(TAG, "VideoFrameInfoListener IS Record mPosition "+mPosition);
					mPlayer.seekTo(mPosition);	
				}
				mPosition = 0;
			}
		}

	}

	@Override
	protected void onDestroy() {
		LOG.d(TAG, "AudioRender: onDestroy.");
		// Tears down in this order: wake lock, receiver, chat listener, chat room, then logout.
		releaseWakeLock();
		if (connectionReceiver != null) {
			unregisterReceiver(connectionReceiver);
		}
		if(chatRoomListener!=null){
			EMClient.getInstance().chatroomManager().removeChatRoomListener(chatRoomListener);
		}
		EMClient.getInstance().chatroomManager().leaveChatRoom(roomID);
		EMClient.getInstance().logout(true);
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		LOG.d(TAG, "onResume");
		super.onResume();
		// Chat messages arriving while the activity is stopped are not passed to the fragment.
		EMClient.getInstance().chatManager().addMessageListener(this);
	}
	@Override
	protected void onStart() {
		LOG.d(TAG, "onStart.");
		super.onStart();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onStop() {
		LOG.d(TAG, "onStop.");
		super.onStop();
		EMClient.getInstance().chatManager().removeMessageListener(this);
		// Polling stops here and is not restarted when the activity comes back.
		if(timer != null){	
			timer.cancel();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The player is destroyed before the default back handling finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stop();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onchangeToSmall() {
		LOG.d(TAG, "onchangeToSmall");
		// The small fragment is created once and reused; releasing the video surface detaches the
		// player from the outgoing fragment's view.
		if(listSmallPlayer == null){
			listSmallPlayer = new ListPlayerFragment();
		}
		FragmentManager fm = getFragmentManager();
		fm.beginTransaction().replace(R.id.id_content, listSmallPlayer).commit();
		currentFragment = listSmallPlayer;
		if(mPlayer != null){
			mPlayer.releaseVideoSurface();
		}
	}
	@Override
	public void onchangeToFullScrean() {
		// Reuses the fragment for the session type, or creates it on first use, and releases the
		// player's surface the same way as onchangeToSmall.
		if(liveModel.getRecord()!=null&&liveModel.getRecord().equals("0")){
			if(livePlayer == null){
				livePlayer = new LivePlayerFragment();
			}
			FragmentManager fm = getFragmentManager();
			fm.beginTransaction().replace(R.id.id_content, livePlayer).commit();
			currentFragment = livePlayer;
			if(mPlayer != null){
				mPlayer.releaseVideoSurface();
			}
		}else{
			if(recordPlayer == null){
				recordPlayer = new RecordPlayerFragment();
			}
			FragmentManager fm = getFragmentManager();
			fm.beginTransaction().replace(R.id.id_content, recordPlayer).commit();
			currentFragment = recordPlayer;
			if(mPlayer != null){
				mPlayer.releaseVideoSurface();
			}
		}	
	}

	@Override
	public void onMessageReceived(List<EMMessage> messages) {
		// For group and chat-room messages the recipient is compared with roomID, for other
		// messages the sender; a message whose recipient is roomID passes in either case.
		for (EMMessage message : messages) {
			String username = null;
			// 群组消息
			if (message.getChatType() == EMMessage.ChatType.GroupChat || message.getChatType() == EMMessage.ChatType.ChatRoom) {
				username = message.getTo();
			} else { 
				// 单聊消息
				username = message.getFrom();
			}
			if(username.equals(roomID) || message.getTo().equals(roomID)){
				// Messages are shown only while the live fragment is current, but they are still
				// logged and marked read.
				if (currentFragment instanceof  LivePlayerFragment){
					((LivePlayerFragment) currentFragment).showMsg(message);
				}
				LOG.i(TAG, message.getBody().toString());
				// The conversation is only there once the join has been handed to this screen.
				if (conversation != null)
					conversation.markMessageAsRead(message.getMsgId());
			}
		}
	}
	/**
	 * Command, read, delivery and change events are ignored.
	 */
	@Override
	public void onCmdMessageReceived(List<EMMessage> messages) {
		
	}
	@Override
	public void onMessageRead(List<EMMessage> messages) {

	}

	@Override
	public void onMessageDelivered(List<EMMessage> message) {

	}

	@Override
	public void onMessageChanged(EMMessage message, Object change) {

	}
}
