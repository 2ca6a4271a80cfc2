/*
 * Plays a live or recorded stream in a fragment, with a list of goods below it, using a player
 * object that the host activity holds statically. onCreateView inflates the layout, gives the
 * watch-count handler to the activity, wires the goods list and calls init. For a live session
 * that has not started or has ended, init shows an overlay and stops; otherwise it creates a
 * SurfaceView whose callback starts or reattaches the player in startToPlay. show_buffering_ui,
 * report_error, onComplete and prepareUpdateView switch the loading, error, finish and
 * white-background layers. Share, close and item clicks end the activity with a result, and
 * surface destruction tells the activity whether to keep playing in the background.
 */
package cordova.plugins.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alivc.player.AliVcMediaPlayer;
import com.alivc.player.MediaPlayer;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.LOG;
import org.apache.cordova.R;

public class ListPlayerFragment extends PlayerBaseFragment{
	
	public static final String TAG = "ListPlayerFragment";
	private RelativeLayout live_finish;
    private RelativeLayout live_loading;
    private RelativeLayout net_error;
    private RelativeLayout white_bg;
    private ListView mListView;
    private GoodListAdapter mgoodListAdapter;
    /**
     * Image cache keyed by URL. Soft references let the VM reclaim bitmaps under memory pressure;
     * updateImage then drops the emptied entry and downloads the image again.
     */
    private Map<String, SoftReference<Bitmap>> caches = new HashMap<String, SoftReference<Bitmap>>();
    
    private PlayerMainActivity mActivity = null;
    private View rootView = null;
    private ArrayList<LiveModel.Good> goodList = new ArrayList<LiveModel.Good>();
    /**
     * Share sets this to true and close sets it to false; an item click sets it to true only while
     * the player is playing. surfaceDestroyed passes it to startBackPlayer.
     */
    private Boolean isNeedStartBackPlayer = false;
    
    /**
     * Set only by onPause when it pauses an existing player, so onResume calls play only after
     * such a pause.
     */
    public boolean isPausePlayer= false;
    

    private Button share = null;
    private Button close = null;

    /**
     * Handles HANDLE_SHOW_WATCH_NUM by showing the count from the message bundle, falling back to
     * the activity's watchNum, with a suffix. watch_num is set only for live sessions, so for
     * recordings these messages change nothing.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage (Message msg)
        {
        	if(msg.what == LiveConstantsUtil.HANDLE_SHOW_WATCH_NUM&&watch_num!=null){
        		 int num = msg.getData().getInt(LiveConstantsUtil.WATCH_NUM_KEY, mActivity.watchNum);	
        		 watch_num.setText(String.valueOf(num)+"人");
        	}
           
            super.handleMessage(msg);
        }
    };

    private SurfaceHolder mSurfaceHolder = null;
    private SurfaceView mSurfaceView = null;
    private ImageView head = null;
    private TextView watch_num = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LOG.d(TAG, "onCreate.");
        super.onCreate(savedInstanceState);
        mActivity = (PlayerMainActivity) this.getActivity();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LOG.d(TAG, "onCreateView.");
        rootView = inflater.inflate(
                R.layout.list_player, container, false);
        // The activity sends its watch-count messages to this fragment through the handler
        // registered here.
        mActivity.setHander(mHandler);
        
        // findListViews wires the list only when the session has a goods list. init sets up the
        // overlays and creates the video surface unless a live session is not started or has
        // ended.
        findListViews();
        init();
        
        return rootView;
    }
    
    @Override
	public void reViewToPlay(){
    	// Tears down the shared player and clears the status, so the surface created next goes
    	// through the creation branch of startToPlay instead of reattaching.
    	if (null != PlayerMainActivity.mPlayer) {
			PlayerMainActivity.mPlayer.releaseVideoSurface();
			PlayerMainActivity.mPlayer.stop();
			PlayerMainActivity.mPlayer.destroy();
			PlayerMainActivity.mPlayer = null;
			mActivity.playerStatus = null;		
		}
		
		createVideoSurface();	
    }

    @Override
    public void show_buffering_ui(boolean bShowTip) {
    	ProgressBar mTipView = (ProgressBar)rootView.findViewById(R.id.text_tip);
    	LinearLayout mTipLayout = (LinearLayout)rootView.findViewById(R.id.LayoutTip);
    	
    	mTipLayout.setVisibility(bShowTip ? android.view.View.VISIBLE : android.view.View.GONE);
    	mTipView.setVisibility(bShowTip ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    @Override
    public void report_error(String err, boolean bshowNet) {
    	show_buffering_ui(false);
    	LOG.i(TAG, "  report_error();"+err + bshowNet );
    	// bshowNet chooses between the full network-error overlay and a toast followed by the
    	// finish overlay.
    	if(bshowNet){
    		live_loading.setVisibility(View.GONE);
    		live_finish.setVisibility(View.GONE);
    		white_bg.setVisibility(View.VISIBLE);
    		net_error.setVisibility(View.VISIBLE);
    	}else{
    		// A null or empty message shows no toast, but the finish overlay is still shown.
    		if(err != null && err.length() > 0){
    			Toast.makeText(mActivity, "错误：" + err, Toast.LENGTH_SHORT).show();
    		}
    		onComplete(true);
    		
    	}
    }

    @Override
    public void onComplete(boolean bshow) {
    	show_buffering_ui(false);
    	// With bshow false, the layers change only if the finish layer is visible, and then it is
    	// hidden along with the white background. With bshow true, the finish layer and white
    	// background are shown and the loading and error layers are hidden.
    	if((live_finish.getVisibility() != View.GONE) || bshow  ){
    		live_loading.setVisibility(View.GONE);
    		net_error.setVisibility(View.GONE);
    		white_bg.setVisibility(bshow ? View.VISIBLE : View.GONE);
    		live_finish.setVisibility(bshow ? View.VISIBLE : View.GONE);
    	}
    	
    }

    private boolean createVideoSurface() {
    	
        // Replaces any earlier child of the container with a new full-size SurfaceView. The player
        // is not started here but in surfaceCreated, once the surface exists.
        FrameLayout frameContainer = (FrameLayout) rootView.findViewById(R.id.GLViewContainer);
        frameContainer.setBackgroundColor(Color.rgb(0, 0, 0));
        mSurfaceView = new SurfaceView(mActivity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        
        mSurfaceView.setLayoutParams(params);
        frameContainer.removeAllViews();
        frameContainer.addView(mSurfaceView);
        mSurfaceView.setZOrderOnTop(false);
        
        // Returning true for ACTION_DOWN lets the view receive the matching ACTION_UP, which is
        // where the full-screen switch fires.
        mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
            	boolean ret = false;
            	if(event.getAction() == MotionEvent.ACTION_DOWN) {
            		ret = true;
                }
            	else if(event.getAction() == MotionEvent.ACTION_UP) {
            		ret = true;
            		switchSurface();
            	}
            	return ret;
            
            }
        });
        
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(mSurfaceHolderCB);
        
        return true;
    }

    private boolean init()
    {
    	
        white_bg = (RelativeLayout) rootView.findViewById(R.id.white_bg);
        net_error = (RelativeLayout) rootView.findViewById(R.id.net_error);
        live_loading = (RelativeLayout) rootView.findViewById(R.id.live_loading);
        share = (Button)rootView.findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener(){
        	
			@Override
			public void onClick(View v) {
				isNeedStartBackPlayer = true;
				mActivity.finishWithResult(true,null,null);
			}
        });
        
        close = (Button)rootView.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener(){
        	
			@Override
			public void onClick(View v) {
        		isNeedStartBackPlayer = false;     
        		mActivity.finishWithResult(false,null,null);
			}
        });
        
    	LinearLayout live_title = (LinearLayout) rootView.findViewById(R.id.live_title);
    	
    	// A record value of "0" is played as a live stream: the title bar, avatar, nickname and
    	// watch count are shown, and live_finish points to the live end layer. Any other value, or
    	// a missing one, uses the record_finish layer and hides the title.
    	if(mActivity.liveModel.getRecord()!=null&&mActivity.liveModel.getRecord().equals("0")){
    		
    		live_finish = (RelativeLayout) rootView.findViewById(R.id.live_finish);
    		
    		live_title.setVisibility(View.VISIBLE);
    		head = (ImageView)rootView.findViewById(R.id.head);
			// The literal string "null" is skipped as well as a null reference.
			if(mActivity.liveModel.getAvatarUrl()!=null&&!mActivity.liveModel.getAvatarUrl().equals("null"))
			    updateImage(mActivity.liveModel.getAvatarUrl(), head);

    		TextView aNick = (TextView) rootView.findViewById(R.id.anchor_name);
    		aNick.setText(mActivity.liveModel.getNickName());
    		watch_num = (TextView) rootView.findViewById(R.id.watch_num);
    		watch_num.setText(String.valueOf(mActivity.watchNum)+"人");
    		
    		 // A begin flag of "0" sets status nostart and "2" sets completed. In both cases init
    		 // returns before createVideoSurface, so no player is created and tapping the white
    		 // background only requests full screen. Any other flag falls through to the surface
    		 // setup below.
    		 if(mActivity.liveModel.getLiveSessionMap().getBeginFlag()!=null&&mActivity.liveModel.getLiveSessionMap().getBeginFlag().equals("0")){
	        	mActivity.playerStatus = PlayerMainActivity.Status.nostart;
	        	 white_bg.setVisibility(View.VISIBLE);
	        	live_loading.setVisibility(View.VISIBLE);
	        	white_bg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						switchSurface();
					}
				});
			     return true;
	        }else if(mActivity.liveModel.getLiveSessionMap().getBeginFlag()!=null&&mActivity.liveModel.getLiveSessionMap().getBeginFlag().equals("2")){
	        	 mActivity.playerStatus = PlayerMainActivity.Status.completed;	        
	        	 this.onComplete(true);
	        	 white_bg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						switchSurface();
					}
				});
	        	 return true;
	        }
    	}else{
    		live_title.setVisibility(View.INVISIBLE);
    		live_finish = (RelativeLayout) rootView.findViewById(R.id.record_finish);
    	}
    	
    	// The buffering indicator stays visible until prepareUpdateView, onComplete or
    	// report_error hides it.
    	createVideoSurface();
    	show_buffering_ui(true);
    	return true;
    }
    
    /**
     * A cache hit sets the image at once; a miss starts an async download. Repeated calls for one
     * URL before a download finishes each start their own download. The view is tagged with the
     * URL, so a row reused for another item does not take a late image.
     */
    private void updateImage(String url, ImageView v) {
		v.setTag(url);
		if (caches.containsKey(url)) {
			SoftReference<Bitmap> rf = caches.get(url);
			Bitmap bitmap = rf.get();
			if (bitmap != null) {
				v.setImageBitmap(bitmap);
				return;
			} else {   
				caches.remove(url);
			}
		}
		
		
		// The URL goes to the constructor as the tag to check and the cache key, and to execute,
		// where doInBackground downloads it.
		new NewsAsyncTask(url, v).execute(url);
	}
    /**
     * Downloads one bitmap off the main thread and applies it in onPostExecute on the main thread.
     * Because of this, the cache map is touched only on the main thread.
     */
    private class NewsAsyncTask extends AsyncTask<String, Void, Bitmap> {  
        
         private ImageView mImageView;   
         private String mUrl;   
         
         public NewsAsyncTask(String url, ImageView imageView){    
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
             
             if (mImageView != null && bitmap != null){            
                 // Sets the image only if the view still carries this URL as its tag. The bitmap
                 // is cached either way, so the next request for the URL is a cache hit.
                 if (mUrl.equals(mImageView.getTag()))
                     mImageView.setImageBitmap(bitmap);    
                 caches.put(mUrl, new SoftReference<Bitmap>(bitmap));
             }   
        }
           }  
    
  
     /**
      * Returns the decoded bitmap, or null when opening, reading or decoding fails; BitmapFactory
      * also returns null for data it cannot decode. The stream is closed in finally.
      */
     private Bitmap getBitmapFromUrl(String urlString) {  
           Bitmap bitmap = null;  
          InputStream is = null;  
          try {   
              URL url = new URL(urlString);
              HttpURLConnection connection = (HttpURLConnection) url.openConnection();
              is = new BufferedInputStream(connection.getInputStream());  
               bitmap = BitmapFactory.decodeStream(is);  
              connection.disconnect();
               return bitmap;   
         } catch (java.io.IOException e) {
              e.printStackTrace();
         } catch (Exception ex){
              ex.printStackTrace();
          } finally{ 
              if (is != null) {  
                  try {
                      is.close();   
                 } catch (java.io.IOException e) {
                     e.printStackTrace();   
                 } catch (Exception ex){ 
                      ex.printStackTrace();   
                 }  
             }  
         }
        
         return null;  
         }
    
    @Override
	public void prepareUpdateView(boolean bBuffering) {
		// Hides every overlay and shows the buffering indicator only if bBuffering is true.
		// Exceptions are logged instead of thrown.
		try {
			white_bg.setVisibility(View.GONE);
			live_loading.setVisibility(View.GONE);
			net_error.setVisibility(View.GONE);
			live_finish.setVisibility(View.GONE);
			show_buffering_ui(bBuffering);
		} catch (Exception e) {
			LOG.e(TAG, "prepareUpdateView"+ e.getMessage());
		}
	}
    
    private boolean startToPlay() {
        LOG.d(TAG, "start play." + PlayerMainActivity.mPlayer);
        
      //player存在两种情况，1，第一次创建的时候经过界面切换只是surface变化，2，player创建失败的情况
        if(null==PlayerMainActivity.mPlayer)
        {
        	// With no shared player, creates one bound to this surface and registers the
        	// activity's listeners. For record "0" it prepares the FLV pull address as Live;
        	// otherwise it prepares the broadcast address as Vod.
        	PlayerMainActivity.mPlayer = new AliVcMediaPlayer(mActivity, this.mSurfaceView);
        	((PlayerMainActivity)getActivity()).setListener();
            PlayerMainActivity.mPlayer.setDefaultDecoder(1);
            if(mActivity.liveModel.getRecord()!=null&&mActivity.liveModel.getRecord().equals("0")){
            	PlayerMainActivity.mPlayer.prepareAndPlay(mActivity.liveModel.getPullAddrFlv());
            	PlayerMainActivity.mPlayer.setMediaType(MediaPlayer.MediaType.Live);
            }
            else{
            	PlayerMainActivity.mPlayer.prepareAndPlay(mActivity.liveModel.getLiveSessionMap().getBroadcastAddr());
            	PlayerMainActivity.mPlayer.setMediaType(MediaPlayer.MediaType.Vod);
            }
        }
        else
    	{
            // An existing player is moved onto the new surface. If it reports a negative duration
            // and the last status was error or completed, the error path runs with the activity's
            // network-error flag instead of resuming.
            PlayerMainActivity.mPlayer.setVideoSurface(this.mSurfaceView.getHolder().getSurface());
    		//用于界面从全屏切回小屏或小拼大的时候如果又网络错误，那就显示出来
            if(PlayerMainActivity.mPlayer.getDuration()<0 && null!=mActivity.playerStatus &&
            		( mActivity.playerStatus.equals(PlayerMainActivity.Status.error)||mActivity.playerStatus.equals(PlayerMainActivity.Status.completed) ) ){
            	
            	report_error("", mActivity.isNetError);
            }
            else {
    			PlayerMainActivity.mPlayer.play();
                // Otherwise playback resumes and the overlays follow the stored status: prepared
                // hides buffering, buffering shows it, and any other status leaves the view
                // unchanged.
                if(null != mActivity.playerStatus && mActivity.playerStatus.equals(PlayerMainActivity.Status.perpared)){
                	prepareUpdateView(false);
                 }else if(null != mActivity.playerStatus && mActivity.playerStatus.equals(PlayerMainActivity.Status.buffering))
                 {
                	 prepareUpdateView(true);
                 }
            }
    		
    	}
        // Runs after both branches, so the scaling mode is set again on every surface attach.
        PlayerMainActivity.mPlayer.setVideoScalingMode(MediaPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        return true;
    }

    @Override
    public void onDestroy() {
        LOG.i(TAG, "AudioRender: onDestroy.");
        // Drops pending watch-count messages so none are handled after the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
      
        super.onDestroy();
    }
    
    @Override
	public void onResume() {
    	 LOG.i(TAG, "onResume");
		super.onResume();
		if (PlayerMainActivity.mPlayer != null) {
			// Resumes only a pause made by onPause and clears the flag, so a later onPause can
			// pause again.
			if (isPausePlayer) {
				isPausePlayer = false;
				PlayerMainActivity.mPlayer.play();

			}
		}
		// mListView stays null when the session has no goods list.
		if(mListView!=null){
			mListView.setVisibility(View.VISIBLE);
		}
		
	}
    
    @Override
    public void onStart() {
        LOG.d(TAG, "onStart.");
        super.onStart();
    }

   
    
    @Override
    public void onPause() {
        LOG.d(TAG, "onPause.");
        super.onPause();
        // The flag stops a second pause from being recorded before onResume clears it.
        if (isPausePlayer == false) {
			if (null != PlayerMainActivity.mPlayer) {
				PlayerMainActivity.mPlayer.pause();
				isPausePlayer = true;
			}
		}
    }

    @Override
    public void onStop() {
        LOG.d(TAG, "onStop.");
        
        super.onStop();
    }
    
    private void findListViews(){
		
		// Without a goods list, nothing is wired and mListView stays null.
		if(mActivity.liveModel.getLiveSessionMap().getGoodsList()!=null){
				 // The adapter and the click listener use this same list reference, so both index
				 // the same items.
				 goodList = mActivity.liveModel.getLiveSessionMap().getGoodsList();
				 mgoodListAdapter = new GoodListAdapter(goodList,mActivity);
				 mListView = (ListView) rootView.findViewById(R.id.fileListView);
				 // An empty ViewStub header takes list position 0, so the adapter's item 0 appears
				 // at position 1.
				 ViewStub viewStub = new ViewStub(mActivity);
				 mListView.addHeaderView(viewStub); 
				 mListView.setAdapter(mgoodListAdapter);		
				 mListView.setOnItemClickListener(itemClickListener);
		}
       
    }
    
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			LOG.i(TAG, "OnItemClickListener " + position);	
			// Asks for background playback only if the video is playing at the moment of the
			// click; otherwise the flag keeps its earlier value.
			if(PlayerMainActivity.mPlayer!=null && PlayerMainActivity.mPlayer.isPlaying()){
				isNeedStartBackPlayer = true;
			}	
			// the list has a header view, so item positions are shifted by one
			LiveModel.Good good = goodList.get(position - 1);
			// Ends the activity with the item's purchase link and the share flag false.
			mActivity.finishWithResult(false,good.getPurchaseLink(),null);
		}
    };
    
    /**
     * Binds each goods item to a purchaseitem row and reuses inflated rows through the ViewHolder
     * stored in the view tag.
     */
    class GoodListAdapter extends BaseAdapter {

		private Context mContext;
		ArrayList<LiveModel.Good> mDataFilelist;
		private TextView name;
		private TextView subhead;
		private TextView price_num;
		private TextView unit;
		private ImageView image;
		public GoodListAdapter(ArrayList<LiveModel.Good> goodList, Context context) {
			mDataFilelist = goodList;
			mContext = context;
		}

		@Override
		public int getCount() {
			return mDataFilelist.size();

		}

		@Override
		public Object getItem(int position) {
			return mDataFilelist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = null;
			if (convertView == null) {
				v = LayoutInflater.from(mContext).inflate(
						R.layout.purchaseitem, null);
				ViewHolder holder = new ViewHolder();
				holder.name = (TextView) v.findViewById(R.id.name);
				holder.subhead = (TextView) v.findViewById(R.id.subhead);
				holder.price_num = (TextView) v.findViewById(R.id.price_num);
				holder.unit = (TextView) v.findViewById(R.id.unit);
				holder.image = (ImageView)v.findViewById(R.id.purchase_image);
				v.setTag(holder);
			} else {
				v = convertView;
			}
			ViewHolder holder = (ViewHolder) v.getTag();
			// The adapter's own view fields are overwritten for every row, so they only ever hold
			// the last bound row's views.
			name = holder.name;
			subhead = holder.subhead;
			price_num = holder.price_num;
			unit = holder.unit;
			image = holder.image;
			LiveModel.Good good = mDataFilelist.get(position);			
			name.setText(good.getName());
			subhead.setText(good.getSubhead());	
			price_num.setText(good.getPrice());
			// A missing or blank unit shows nothing; otherwise a slash is prefixed, so a unit of
			// "kg" shows "/kg".
			if(good.getUnit()!=null&&good.getUnit().trim().length()>0)
				unit.setText("/"+good.getUnit());
			else
				unit.setText("");
			// A reused row shows none of its earlier item's image while this item's loads or fails.
			image.setImageDrawable(null);
			// updateImage tags the ImageView with this item's URL, so a late download for the
			// row's earlier item is not applied.
			updateImage(good.getImgUrl(),image);
			return v;
		}
	}

    static class ViewHolder {
		private TextView name;
		private TextView subhead;
		private TextView price_num;
		private TextView unit;
		private ImageView image;

	}
    
    public void switchSurface() {
    	// Does nothing unless the host activity implements ChangeToFullScrean.
    	if (getActivity() instanceof ChangeToFullScrean) {
			((ChangeToFullScrean) getActivity()).onchangeToFullScrean();
		}
    }
    
   public interface ChangeToFullScrean {

		void onchangeToFullScrean();
	}
   
   private SurfaceHolder.Callback mSurfaceHolderCB = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Playback starts here, not in createVideoSurface, because the player needs a surface
			// that already exists.
			holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
			holder.setKeepScreenOn(true);
			LOG.i(TAG, "AlivcPlayer onSurfaceCreated.");
			startToPlay();
			LOG.d(TAG, "AlivcPlayeron SurfaceCreated over.");
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int w,
				int h) {
			LOG.d(TAG, "onSurfaceChanged is valid ? " + holder.getSurface().isValid());
			if(null != PlayerMainActivity.mPlayer) {
				// Tells the player the surface changed, but only if a player exists.
				PlayerMainActivity.mPlayer.setSurfaceChanged();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			LOG.d(TAG, "onSurfaceDestroy.isNeedStartBackPlayer"+String.valueOf(isNeedStartBackPlayer));
			 // Detaches the player from the surface that is going away without stopping it. The
			 // activity then decides on background playback from isNeedStartBackPlayer.
			 if(null != PlayerMainActivity.mPlayer) {
				 PlayerMainActivity.mPlayer.releaseVideoSurface();
			  }
			 mActivity.startBackPlayer(isNeedStartBackPlayer);
		}
	};
    
}
