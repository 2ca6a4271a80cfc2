/*
 * Keeps an ongoing notification that shows the remaining data allowance and refreshes it on a
 * repeating alarm. The service stores one row of query parameters (number, area code, version,
 * token) in the ztFlowNoti table. Each refresh starts LoadFlowDataIS, which reads that row, builds
 * a parameter string, fetches a JSON result through FlowDataHelper and parses it into a NotiFlow.
 * showFlowNoti then draws two gauge bitmaps into RemoteViews and posts them, or posts a re-login
 * prompt instead. The context, the managers, the alarm PendingIntent, the database, the last shown
 * NotiFlow and the last refresh time are static, and the worker relies on onCreate having set
 * them.
 */
package cordova.plugins.widget;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import androidx.core.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import cordova.plugins.Util;
import cordova.plugins.io.sqlc.DBHelper;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.cordova.R;
import org.json.JSONObject;

public class FlowNotificationService extends Service {
    /**
     * Id of the data notification; FLOWNOTI_SX_ID below is the id of the re-login prompt, and
     * success cancels that prompt.
     */
    public static final int FLOWNOTIID = 333;
    public static final int FLOWNOTI_SX_ID = 334;
    public static final String ACTION_OPENNOTI = "com.fenreren.tianyi.plugin.widget.action.FlowNotiInit";
    public static final String ACTION_CLOSENOTI = "closeNoti";
    public static final String ACTION_UPDATERATE = "com.fenreren.tianyi.plugin.widget.action.updateNoti";
    public static final String ACTION_UPDATERATED_KEY = "refreshSpeed";
    /**
     * Holds the first service instance so static code can open the database and pass a context to
     * FlowDataHelper.
     */
    private static Context content = null;
    private static NotificationManager nm = null;
    private static AlarmManager am =null;
    /**
     * The alarm's broadcast PendingIntent; closeNoti and updateNotiRate cancel it through this
     * reference.
     */
    private static PendingIntent amIntent =null;
    /**
     * 1000*60*60/2 = 1,800,000 ms, half an hour; this is the default alarm interval and the
     * fallback when ACTION_UPDATERATE carries no interval extra.
     */
    private static final long DEFATERATE = 1000*60*60/2;
    public static final String UPDATEINGSTR = "更新中";
    /**
     * 10,000 ms; a refresh broadcast arriving sooner than this after the last posted notification
     * is ignored.
     */
    private static final long MANUAL_REFRESH_INTERVAL = 1000*10;
    /**
     * Set at class load and again after each posted notification, so a refresh within 10 s of
     * either is skipped.
     */
    private static long LASTREFRESHTIME = SystemClock.elapsedRealtime();
    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        // Only the first instance is kept, so the static context is not replaced on later creates.
        if(content==null) {
            content = this;
        }
    	nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        am = (AlarmManager)getSystemService(ALARM_SERVICE);
        // Opens the database now because initOrUpdateDB uses flowNotiDB directly, without the lazy
        // getter.
        getFlowNotiDB();
        // The first alarm fires at once, so a fetch starts as soon as the service is created.
        openTimer(DEFATERATE);
        super.onCreate();
    }
    private void openTimer(long d){
		// Request code 520 with FLAG_UPDATE_CURRENT gives the same PendingIntent on each call, so
		// a later cancel matches the alarm. The ELAPSED_REALTIME_WAKEUP alarm starts now and
		// repeats every d ms, waking the device.
		amIntent = PendingIntent.getBroadcast(this, 520, new Intent(WidgetConstants.ACTION_REFRESH_FLOWNOTI), PendingIntent.FLAG_UPDATE_CURRENT);
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), d, amIntent);
	}
    private static SQLiteDatabase flowNotiDB = null;
    /**
     * Opens one writable database lazily and shares it; content must already be set.
     */
    private static SQLiteDatabase getFlowNotiDB(){
    	if(flowNotiDB == null){
    		flowNotiDB = new DBHelper(content).getWritableDatabase();
    	}
    	return flowNotiDB;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// A null intent (a sticky restart) does nothing. A refresh broadcast starts a fetch only
    	// when more than MANUAL_REFRESH_INTERVAL has passed since LASTREFRESHTIME.
    	if(intent != null){
    	 String action = intent.getAction();
    	 if(ACTION_OPENNOTI.equals(action)){
    		 // Replaces the stored parameters first so the fetch started next reads the new ones.
    		 initOrUpdateDB(intent);
        	 startService(new Intent(this, LoadFlowDataIS.class));
         }
    	 else if(WidgetConstants.ACTION_REFRESH_FLOWNOTI.equals(action)){
    		 //时间过短，手动点击，不刷新
    		 if(SystemClock.elapsedRealtime()-LASTREFRESHTIME>MANUAL_REFRESH_INTERVAL)
    			 startService(new Intent(this, LoadFlowDataIS.class));
    	 }else if(ACTION_CLOSENOTI.equals(action)){
    		 closeNoti();
    	 }else if(ACTION_UPDATERATE.equals(action)){
    		 // Restarts the alarm with the interval from the extra, or half an hour when it is
    		 // absent.
    		 updateNotiRate(intent.getLongExtra(ACTION_UPDATERATED_KEY, DEFATERATE));
    	 }else if(Intent.ACTION_BOOT_COMPLETED.equals(action)){
    		 // After boot, a fetch starts only if parameters are still stored; otherwise the alarm
    		 // is cancelled.
    		 String[] params = getIfParamsFromDB();
    		 if(params !=null){
    			 startService(new Intent(this, LoadFlowDataIS.class));
    		 }
    		 else{
    			 if(am!=null&&amIntent!=null)
    	         am.cancel(amIntent);
    		 }
    	 }
      }
    	// START_STICKY makes the system recreate the service after it is killed, with a null
    	// intent.
    	return START_STICKY;
    }
    /**
     * The last data actually shown; it is reused for the updating state and on failures, and null
     * means nothing has been shown yet.
     */
    private static NotiFlow lastsNotiFlow = null;
    /**
     * Static so the worker can call it as well. It cancels the alarm and both notifications,
     * forgets the last data and deletes the stored row, so a later boot finds no parameters.
     */
    static void closeNoti(){
    	if(am!=null&&amIntent!=null)
        am.cancel(amIntent);
    	if(nm !=null){
	    	nm.cancel(FLOWNOTIID);
	    	nm.cancel(FLOWNOTI_SX_ID);
    	}
    	lastsNotiFlow = null;
    	if(flowNotiDB!=null)
    	flowNotiDB.execSQL("DELETE FROM ztFlowNoti");
    }
    /**
     * Cancels and re-registers the alarm; the new schedule fires immediately, then every r ms.
     */
    private void updateNotiRate(long r){
    	if(am!=null&&amIntent!=null)
        am.cancel(amIntent);
        openTimer(r);
    }
    /**
     * Deletes first, so the table holds at most one row; a null intent or an empty phoneNum leaves
     * it empty and later fetches fail.
     */
    private void initOrUpdateDB(Intent intent){
    	flowNotiDB.execSQL("DELETE FROM ztFlowNoti");
    	if(intent==null)return;
    	String pn = intent.getStringExtra("phoneNum");
    	if(pn==null||"".equals(pn))return;
    	SQLiteDatabase ifParmsDB = getFlowNotiDB();
    	// Column order is number, area code, version, token, matching the indexes read in
    	// getIfParamsFromDB.
    	ifParmsDB.execSQL("INSERT INTO ztFlowNoti VALUES(?,?,?,?)", new Object[] {pn, intent.getStringExtra("areaCode"),
    			intent.getStringExtra("ztVersion"), intent.getStringExtra("token")});
    }
    @Override
    public void onDestroy() {
    	// Clears everything, then disables FlowNotificationReceiver until the plugin enables it
    	// again, and resets FlowDataHelper.
    	closeNoti();
    	getPackageManager().setComponentEnabledSetting(new ComponentName(this, FlowNotificationReceiver.class), 
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    	FlowDataHelper.restData();
    	super.onDestroy();
    }
    /**
     * IntentService runs each fetch on its own worker thread, one request at a time.
     */
    public static class LoadFlowDataIS extends IntentService{
    	public LoadFlowDataIS() {
			super("加载流量数据");
		}
		@Override
		protected void onHandleIntent(Intent intent) {
			// Shows the updating label over the previous values before the network call.
			if(lastsNotiFlow!=null){
				lastsNotiFlow.updatingState = UPDATEINGSTR;
				showFlowNoti(lastsNotiFlow);
			}
			String[] interfaceParams = getIfParamsFromDB();
			if(interfaceParams!=null){
				// A null result becomes "", which fails JSON parsing and yields state 0.
				String result = FlowDataHelper.getFLowDataCommon(interfaceParams[0], content);
				if(result==null)result="";
				NotiFlow nf = new NotiFlow(result);
				// State 3 keeps the previous display rather than showing the new result.
				if(nf.interFaceState==3){
					exceptionHandle();
				}
				else{
					// Number and token come from the stored row and go into the tap intent.
					nf.phoneNum = interfaceParams[1];
					nf.token = interfaceParams[2];
					showFlowNoti(nf);
				}
			}else{
				exceptionHandle();
			}
		}
		/**
		 * Clears the updating label and reposts the last data. Without last data it passes an
		 * empty NotiFlow, whose state 0 makes showFlowNoti post nothing.
		 */
		private void exceptionHandle(){
			if(lastsNotiFlow!=null){
				lastsNotiFlow.updatingState="";
				showFlowNoti(lastsNotiFlow);
			}
			else
				showFlowNoti(new NotiFlow());
		}
		/**
		 * Calls closeNoti, which also removes the stored parameters and the alarm, then posts a
		 * prompt that opens the main activity.
		 */
		private void showJQFail() {
			closeNoti();
			Class<?> mainClass = Util.getMainAcitityClass(getApplicationContext());
			Intent toMainIntent;
			if (mainClass != null) {
				toMainIntent = new Intent(getApplicationContext(), mainClass);
			} else {
				toMainIntent = getApplicationContext().getPackageManager()
						.getLaunchIntentForPackage(WidgetConstants.APP_PACKAGE_NAME);
			}
		
			PendingIntent contentIntent = PendingIntent.getActivity(this, R.string.app_name, toMainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
			Notification n = new NotificationCompat.Builder(this)
			             .setSmallIcon(R.drawable.logo)
			             .setTicker("天翼生活") 
			             .setContentTitle("天翼生活")
			             .setContentText("您好久没打开天翼生活了，鉴权已失效，点击重新登录即可随时掌控流量详情！")
			             
			             .setContentIntent(contentIntent).build();
			nm.notify(FLOWNOTI_SX_ID, n);
		}

		@SuppressLint({ "InlinedApi", "NewApi" })
		private void showFlowNoti(NotiFlow notiFlow){
    		// States 0 and 1 post no data. State 1 (result 110001) shows the re-login prompt only
    		// if data was shown before.
    		if(notiFlow.interFaceState<2){
    			if(notiFlow.interFaceState==1&&lastsNotiFlow!=null)
    				showJQFail();
    			return;
    		}
    		// Successful data removes any re-login prompt.
    		nm.cancel(FLOWNOTI_SX_ID);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
			RemoteViews mRemoteViews = null;
			// 自定义布局文件
			RemoteViews littleView = new RemoteViews(getPackageName(), R.layout.flow_noti_view);
			//适配通知中心
			littleView.setViewPadding(R.id.flow_noti_view,0,0,0,0);
			littleView.setViewVisibility(R.id.qg_flowground_text, View.GONE);
			littleView.setViewVisibility(R.id.qs_flowground_text, View.GONE);
    		// The expanded view exists only on API 16 and up; on API 10 and below the refresh
    		// button is made invisible.
    		DrawView dv = new DrawView(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
    			mRemoteViews = new RemoteViews(getPackageName(), R.layout.flow_noti_view);
            }else if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD){
            	littleView.setViewVisibility(R.id.btn_flownoti_refresh, View.INVISIBLE);
            }
	    	String qgShowStr = notiFlow.getQg_rest();
	        String qsShowStr = notiFlow.getQs_rest();
	        // While updating, the label replaces the remaining values but the gauges keep their
	        // ratios; only a non-updating object becomes lastsNotiFlow.
	        if(UPDATEINGSTR.equals(notiFlow.updatingState)){
	        	qgShowStr = UPDATEINGSTR;
	        	qsShowStr = UPDATEINGSTR;
			}else{
				lastsNotiFlow = notiFlow;
			}
	    	// A ratio of -1 means no total was returned.
	    	Bitmap qgBitmap = dv.drawFlowNoti(notiFlow.getQgPrecent(),qgShowStr);
	        Bitmap qsBitmap = dv.drawFlowNoti(notiFlow.getQsPrecent(),qsShowStr);
    		String zsyStr = notiFlow.getTotalLL();
    		String timeStr = notiFlow.flowDate;
    		// 为Button绑定setOnClickPendingIntent
    		Intent buttonIntent = new Intent(WidgetConstants.ACTION_FLOWNOTI_BUTTON);
    		buttonIntent.putExtra(WidgetConstants.INTENT_BUTTONID_TAG, WidgetConstants.BUTTON_REFRESH_ID);
    		// Request code 532; a tap on the refresh view or button broadcasts BUTTON_REFRESH_ID.
    		PendingIntent intent_paly = PendingIntent.getBroadcast(this, 532, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    		if(mRemoteViews!=null){
    			mRemoteViews.setImageViewBitmap(R.id.qg_flowground, qgBitmap);
    			mRemoteViews.setImageViewBitmap(R.id.qs_flowground, qsBitmap);
    			mRemoteViews.setTextViewText(R.id.text_flownoti_totalrest, zsyStr);
    			mRemoteViews.setTextViewText(R.id.text_flownoti_time, timeStr);
    			mRemoteViews.setOnClickPendingIntent(R.id.view_flownoti_refresh, intent_paly);
    			mRemoteViews.setOnClickPendingIntent(R.id.btn_flownoti_refresh, intent_paly);
    		}
            
            littleView.setImageViewBitmap(R.id.qg_flowground, qgBitmap);
    		littleView.setImageViewBitmap(R.id.qs_flowground, qsBitmap);
    		littleView.setTextViewText(R.id.text_flownoti_totalrest, zsyStr);
    		littleView.setTextViewText(R.id.text_flownoti_time, timeStr);
    		littleView.setOnClickPendingIntent(R.id.view_flownoti_refresh, intent_paly);
    		littleView.setOnClickPendingIntent(R.id.btn_flownoti_refresh, intent_paly);
    		// Taps open the main activity class if it is found, otherwise the package's launch
    		// intent.
    		Class<?> mainClass = Util.getMainAcitityClass(getApplicationContext());
			Intent toMainIntent;
			if (mainClass != null) {
				toMainIntent = new Intent(getApplicationContext(), mainClass);
			} else {
				toMainIntent = getApplicationContext().getPackageManager()
						.getLaunchIntentForPackage(WidgetConstants.APP_PACKAGE_NAME);
			}
			toMainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
			          Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Extras give the main activity the page to open and the number and token for it.
			toMainIntent.putExtra(WidgetConstants.DIRECT_PAGE_KEY,
					"mine/feeAndTrafficInformation");
			toMainIntent.putExtra(WidgetConstants.DIRECT_PAGE_PHONENUM_KEY,
					notiFlow.phoneNum);
			toMainIntent.putExtra(WidgetConstants.DIRECT_PAGE_TOKEN_KEY,
					notiFlow.token);
			Bundle bundle = new Bundle();
			bundle.putString("url", "http://203.0.113.10:10000/tysh/pages/mine/feeAndTrafficInformation.html?tabIndex=1");
			toMainIntent.putExtras(bundle);
			toMainIntent.putExtra(WidgetConstants.DIRECT_PAGE_TOKEN_KEY,
					notiFlow.token);
			toMainIntent.putExtra(WidgetConstants.DIRECT_PAGE_TOKEN_KEY,
					notiFlow.token);
            // 注册一个PendingIntent，将通知和PendingIntent关联起来
            PendingIntent contentIntent = PendingIntent.getActivity(this, R.string.app_name, toMainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Ongoing and high priority, so the user cannot swipe it away.
            mBuilder
             .setContentIntent(contentIntent)
             .setWhen(SystemClock.elapsedRealtime())
             .setTicker("流量详情随时掌控")
             .setPriority(Notification.PRIORITY_HIGH)
             .setOngoing(true)
             .setSmallIcon(R.drawable.logo);
    		// The Notification is built before setContent, so the custom view is assigned straight
    		// to contentView.
    		Notification notify = mBuilder.build();
    		mBuilder.setContent(littleView);
    		notify.contentView = littleView;
    		// Replaces all flags with FLAG_ONGOING_EVENT alone.
    		notify.flags=Notification.FLAG_ONGOING_EVENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            	notify.bigContentView = mRemoteViews;
            }
            nm.notify(FLOWNOTIID, notify);
            // Also updated for the updating-state post, which throttles manual refreshes during a
            // fetch.
            LASTREFRESHTIME = SystemClock.elapsedRealtime();
            nm.cancel(R.string.app_name);
    	}
    }
    /**
     * Reads the first stored row and returns {parameter string, number, token}, or null if there
     * is no row, the number is null or the query throws. For example, the row (n, a, v, t) starts
     * the string as "accNbr=n;userLogAccNbr=n;areaCode=a;pubAreaCode=a;ztVersion=v;pubToken=t;",
     * followed by the fixed pairs.
     */
    private static String[] getIfParamsFromDB(){
    	 SQLiteDatabase ifParmsDB = getFlowNotiDB();
		Cursor cursor = null;
		StringBuilder params = new StringBuilder();
		String accNbr = null;
		String token = null;
		try {
			cursor = ifParmsDB.rawQuery("select * from ztFlowNoti", new String[0]);
			if (cursor != null && cursor.moveToFirst()) {
				accNbr = cursor.getString(0);
				String areaCode = cursor.getString(1);
						params.append("accNbr=").append(accNbr).append(";").
						append("userLogAccNbr=").append(accNbr).append(";").
						append("areaCode=").append(areaCode).append(";").
						append("pubAreaCode=").append(areaCode).append(";").
						append("ztVersion=").append(cursor.getString(2)).append(";").
						append("pubToken=").append(token = cursor.getString(3)).append(";").
						append("family=2;actionCode=jsztActionCode_restgetNewFlowSearch;" +
								"channelCode_common=100003;" +
								"pushUserId=PUSH_USER_ID;" +
								"coachUser=;" +
								"userLogAccNbrType=2;" +
								"userTokenAccNbrType=2;" +
								"ztInterSource=100003;");
			}
		} catch (Exception e) {
		      return null;	
		}
		finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return accNbr==null?null:new String[] {params.toString(),accNbr,token};
    }
    /**
     * Parsed result. interFaceState is 0 for no result or a parse failure, 1 for result 110001, 2
     * for success and 3 for 110002.
     */
    static class NotiFlow{
    	//短期接口失效标记
    	short interFaceState = 0;
    	/**
    	 * qgRest and qsRest stay "--" when the total is blank, which makes the gauge ratio -1;
    	 * otherwise they hold the raw total. qg_rest and qs_rest hold the raw remaining values.
    	 */
    	String qgTotal, qgRest = "--", qsTotal, qsRest = "--", qg_rest, totalLL, qs_rest, flowDate;
    	String updatingState = "";
    	String phoneNum,token;
    	static final String restric = "不限";
    	public NotiFlow() {}
    	/**
    	 * getString throws on any missing key, so an incomplete response ends in state 0.
    	 */
    	public NotiFlow(String jsonStr){
    		if(jsonStr!=null){
    			try {
        			JSONObject json = new JSONObject(jsonStr);
        			String result = json.getString("TSR_RESULT");
        			if(result!=null){
        				result = result.trim();
        				//resultCode是110001时需重新登录提示
	        			if( "110001".equals(result) )
	        				interFaceState = 1;	
	        			else if( "0".equals(result)){
	        				// All six keys must be present for state 2.
	        				String totalLeft = json.getString("totalLeft"), flowTime = json.getString("flowDate"), 
	        						countryTotal = json.getString("countryTotal"), countryLeft = json.getString("countryLeft"), 
	        						provinceTotal = json.getString("provinceTotal"), provinceLeft = json.getString("provinceLeft");
	        				totalLL = safeParse(totalLeft);
	        				if(isNotNull(countryTotal)){
	        					qgRest = countryTotal;
		        				qgTotal = safeParse(countryTotal);
		        				qg_rest = safeParse(countryLeft);
	        				}
	        				
	        				if(isNotNull(provinceTotal)){
	        					qsRest = provinceTotal;
			        			qsTotal = safeParse(provinceTotal);
			        			qs_rest = safeParse(provinceLeft);
	        				}
		        			// flowDate shows the server time in milliseconds when it parses;
		        			// otherwise the current time, formatted as MM/dd HH:mm.
		        			SimpleDateFormat sf = new SimpleDateFormat("MM/dd HH:mm", Locale.CHINA);
		        			flowDate = sf.format(new Date());
		        			if(isNotNull(flowTime)){
		        				try{
		        					flowDate = sf.format(new Date(Long.parseLong(flowTime)));
		        				} catch (Exception e) {}
		        			}
		        			interFaceState = 2;	
	        			}
	        			else if("110002".equals(result)){
	        				interFaceState = 3;
	        			}
        			}
        		} catch (Exception e) {
        			interFaceState = 0;	
        			//系统异常
        		}
    		}
    	}
    	public String getQgRest() {
			return qgRest;
		}
		public String getQsRest() {
			return qsRest;
		}
		public String getQgTotal() {
			return qgTotal;
		}
		public String getQsTotal() {
			return qsTotal;
		}
		/**
		 * A value containing restric is shown as is; others are formatted in M or G.
		 */
		public String getQg_rest() {
			return qg_rest!=null&&qg_rest.contains(restric)?qg_rest:getFormateLLStr(qg_rest);
		}
		public String getQs_rest() {
			return qs_rest!=null&&qs_rest.contains(restric)?qs_rest:getFormateLLStr(qs_rest);
		}
		/**
		 * Returns -1 when there is no total, 1 when the remaining value contains restric, else
		 * remaining over total; for example 512 over 1024 gives 0.5.
		 */
		public float getQgPrecent(){
			return "--".equals(qgRest)?-1:
				qg_rest !=null&&qg_rest.contains(restric) ?1:(Float.parseFloat(qg_rest)/Float.parseFloat(qgTotal));
		}
		public float getQsPrecent(){
			return "--".equals(qsRest)?-1:
				qs_rest !=null&&qs_rest.contains(restric) ?1:(Float.parseFloat(qs_rest)/Float.parseFloat(qsTotal));
		}
		/**
		 * Adds the total-remaining prefix unless the value contains restric.
		 */
		public String getTotalLL(){
			return totalLL!=null&&totalLL.contains(restric)?totalLL:("总剩余"+getFormateLLStr(totalLL));
		}
		/**
		 * Treats the value as M; null or blank becomes 0, giving "0M". At 1024 or more it divides
		 * by 1024 and keeps up to two decimals, so 1536 gives "1.5G" and 500 gives "500M".
		 */
		private String getFormateLLStr(String value){
			float valueNum = Float.parseFloat(safeParse(value));
			DecimalFormat df=new DecimalFormat("#");
			String dw = "M";
			if(valueNum>=1<<10){
				df=new DecimalFormat("#.##");
				valueNum = valueNum/(1<<10);
				dw = "G";
			}
			return df.format(valueNum)+dw;
		}
		/**
		 * Null or blank becomes "0".
		 */
		private String safeParse(String value){
			if(!isNotNull(value)){
				value = "0";
			}return value;
		}
		private boolean isNotNull(String value){
			return value!=null&&!"".equals(value.trim());
		}
    }
}
