/*
 * Scans the local Wi-Fi network for devices and reports them to a Cordova callback as JSON.
 * wifiCheck runs the LAN IP scan ipCounts times on a background thread. GetMacList then reads the
 * kernel ARP table into listArp, with this phone first, copies it into list and gathers vendor
 * prefixes. GetMacAddressName sends those prefixes; its response callback merges company and logo
 * data into list, stamps find times, stores each device and returns the items with a random split
 * of the flash count. init must run first, since it sets activity, handler, mUtil and the static
 * callbackContext.
 */
package cordova.plugins.wifi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.text.format.DateFormat;

import com.fenreren.tianyi.Servers;
import com.zalvilio.mobilemanager.business.RequestDao;
import com.zalvilio.mobilemanager.business.UICallBackDao;
import com.zalvilio.mobilemanager.model.UserInfo;
import com.zalvilio.mobilemanager.util.LocalNetworkDevices.MacIpModel;
import com.zalvilio.mobilemanager.util.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.LOG;
import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiManagerHelper {

	/**
	 * Number of LAN scan passes made before the ARP table is read.
	 */
	private Integer ipCounts = 2; //IP轮询次数
	private Integer flashCounts = 10; //闪光总次数
	private Integer flashSeconds = 5;//闪光秒数
	/**
	 * Raw device list, rebuilt on every GetMacList call; list is the enriched copy that gets
	 * reported.
	 */
	private List<MacIpModel> listArp = null;
	private List<MacIpModel> list = null;
	/**
	 * Placeholder company for ARP entries until a vendor prefix matches.
	 */
	private final String UNKNOWN = "未知设备";
	private SharedPreferencesUtil mUtil;
	private Activity activity;
	/**
	 * Static, so it is shared by every instance: the asynchronous reply goes to whichever context
	 * the latest init stored.
	 */
	private static CallbackContext callbackContext;
	private Handler handler;
	UserInfo userInfoT;
	/**
	 * Set false when the response is null or its parsing throws, and true once a non-empty macList
	 * parses.
	 */
	public boolean isInternetOnline = true;
	
	/**
	 * Exceptions are swallowed, so if reading the login info throws, list keeps its previous
	 * value, which is null on a first call.
	 */
	public void init( Activity activity,  final CallbackContext callbackContext, Handler handler){
		this.activity = activity;
		WifiManagerHelper.callbackContext = callbackContext;
		this.handler = handler;
		try{
			if(mUtil == null)
				mUtil = new SharedPreferencesUtil(activity);
			userInfoT = ResponseData.getLoginUserInfo(mUtil);
			list = new ArrayList<MacIpModel>();
		}catch(Exception e){
		}
		
	}

	 /**
	  * list is reset on the calling thread so a new scan never mixes in old devices. The result
	  * arrives later through callbackContext; if the scan throws, the exception is only printed
	  * and no callback is sent.
	  */
	 public void wifiCheck() {
		userInfoT = ResponseData.getLoginUserInfo(mUtil);
		list = new ArrayList<MacIpModel>();
		new Thread(new Runnable() {
			public void run() {
				LocalNetworkDevicesService service = new LocalNetworkDevicesService(handler, activity);
				try {
					for (int i = 0; i < ipCounts; i++) {
						service.getLanIPArrayList();
						Thread.sleep(500);//每次扫描之间稍作延时
					}
					GetMacList();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	 
	private WifiInfo GetWifiInfo() {
		android.net.wifi.WifiManager wifiMg = (android.net.wifi.WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifiMg.getConnectionInfo();
	}

	/**
	 * The low byte is printed first, e.g. 0x0100A8C0 gives 192.168.0.1. The final & 0xFF binds
	 * after the shift and removes the sign bits of a negative int.
	 */
	private String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
	}

	@SuppressLint("DefaultLocale")
	private String getMyIPAddress(){
		String myIP = null;
		android.net.wifi.WifiManager wifiMng = (android.net.wifi.WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if(!wifiMng.isWifiEnabled()){
			wifiMng.setWifiEnabled(true);
		}
		WifiInfo wifiInfor = wifiMng.getConnectionInfo();
		if(wifiInfor != null){
			int ipAddress = wifiInfor.getIpAddress();
			myIP = intToIp(ipAddress);
		}
		return myIP;
	}

	@SuppressLint("DefaultLocale")
	private void GetMacList() {
		// The first line of this file is a column header, which is why the loop below starts at
		// row 1.
		List<String> mResult = readFileLines("/proc/net/arp");
		listArp = new ArrayList<MacIpModel>();
		listArp.clear();
		// The phone's own entry is added first, so isExist also drops its MAC if it appears in the
		// ARP table.
		MacIpModel modelb = new MacIpModel();
		WifiInfo info = this.GetWifiInfo();
		if (info != null) {
			modelb.setMac(info.getMacAddress().toUpperCase());
		}

		String myIp = this.getMyIPAddress();
		modelb.setReName(android.os.Build.MODEL+ "(本机)");
		modelb.setIp(myIp);
		modelb.setSelf(true);
		listArp.add(modelb);

		if (mResult != null) {
			if (mResult.size() > 1) {
				for (int j = 1; j < mResult.size(); j++) {
					List<String> mList = new ArrayList<String>();
					// Columns are padded with runs of spaces, so splitting on one space leaves
					// empty strings, which are filtered out. Index 0 is the IP and index 3 is the
					// hardware address.
					String[] parts = mResult.get(j).split(" ");
					for (int i = 0; i < parts.length; i++) {
						if (parts[i] != null && parts[i].length() > 0) {
							mList.add(parts[i]);
						}
					}
					if (mList == null || mList.size() <= 0) {
						continue;
					}
					// All-zero hardware addresses mark incomplete ARP entries and are skipped.
					if (mList.get(3) == null || mList.get(3).equals("00:00:00:00:00:00")) {
						continue;
					}
					if (isExist(mList.get(3).toUpperCase()) == true) {
					} else {
						MacIpModel model = new MacIpModel();
						model.setIp(mList.get(0));
						model.setMac(mList.get(3).toUpperCase());
						model.setCompany(UNKNOWN);
						listArp.add(model);
					}
				}
			}
		}
		StringBuilder sbMac = new StringBuilder();
		if(mUtil==null){
			mUtil = new SharedPreferencesUtil(activity);
		}
		if (listArp != null && listArp.size() > 0) {
			AddMaclist(sbMac);
		}
		String strMacList = sbMac.toString();
		// The trailing comma is trimmed, e.g. "AA-BB-CC,DD-EE-FF," becomes "AA-BB-CC,DD-EE-FF".
		// The name request is only sent when at least one prefix was collected.
		if (strMacList != null && !strMacList.equals("")) {
			strMacList = strMacList.substring(0, strMacList.length() - 1);
			GetMacAddressName(strMacList);
		}
	}
	
	/**
	 * Splits total into seconds non-negative parts summing to total. Each of the first seconds-1
	 * parts takes a random share of what remains and the last takes the rest. Example: total 5,
	 * seconds 3, randoms 0.6 and 0.5 give 3, then 1, then 5-4=1. seconds must be at least 1.
	 */
	private int[] getRandList(int total, int seconds) {
		  int sum = 0;
		  int[] list = new int[seconds];
		  int count = 0;
		  
		  int remain = total;
		  for (int i = 0; i < seconds - 1; i++) {
			  int d = (int) (remain * Math.random());
			  sum = sum + d;
			  remain = total - sum;
			  list[count++] = d;
		  }
		  list[count] = total - sum;
		  return list;
	}
	
	State state;
	
	interface State {

	    void play();
	}
	
	/**
	 * play swaps state between this class and CompleteState.
	 */
	class DetectingState implements State {

	    @Override
	    public void play() {
	        state = new CompleteState();
	    }
	}

	class CompleteState implements State {

	    @Override
	    public void play() {
	        state = new DetectingState();
	    }
	}
	
	/**
	 * The callback runs when the request completes. A null response marks the device offline but
	 * still reports list, with the placeholder companies.
	 */
	private void GetMacAddressName(String macList) {
		RequestDao requestDao = new RequestDao(activity, new UICallBackDao() {
			public void callBack(Object responseJson) {
				if(responseJson == null){
					isInternetOnline = false;
				}else{
					String json = ((JSONObject) responseJson).optString("macList");
					if(json !=null){
						try{
						  // optString yields an empty string when macList is absent;
						  // isInternetOnline then keeps its previous value.
						  if (!json.equals("")) {
							Gson gson = new Gson();
							List<MacIpModel> arrListMac = gson.fromJson(json,new TypeToken<List<MacIpModel>>() {}.getType());
							if (arrListMac != null && arrListMac.size() > 0) {
								AddMacIpModel(arrListMac);
							}
							isInternetOnline = true;
						  }
					  }catch(Exception e){
						isInternetOnline = false;
					  }
					}
				}
				
				Iterator<MacIpModel> iterator = list.iterator();
				JSONArray jsonArr = new JSONArray();
				try {
					while(iterator.hasNext()){
						
						MacIpModel ip = iterator.next();
						JSONObject json = new JSONObject();	
						json.put("ip", ip.getIp());
						json.put("device", ip.getDevice());
						json.put("company", ip.getCompany());
						json.put("macAddr", ip.getMacAddr());
						json.put("mac", ip.getMac());
						json.put("reName", ip.getReName());
						json.put("logoUrl", ip.getLogoUrl());
						
						// firstFind is "1" when no stored find time was loaded for the device. The
						// current time is then stamped so the saved record carries it.
						if (ip.getFindTime() == null) {
							json.put("findTime", DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date().getTime()).toString());
							json.put("firstFind", "1");
						} else {
							json.put("findTime", ip.getFindTime());
							json.put("firstFind", "0");
						}
						ip.setFindTime(DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date().getTime()).toString());
							
						jsonArr.put(json);
						
						// The map key is the MAC with its colons removed.
						if(ip.getMac()!=null)
							WifiManager.macMap.put(ip.getMac().replaceAll(":", "") , ip);
						// Cached rename and find time are read back in AddMactoList, but only for
						// devices whose prefix matched.
						BandAccountBussiness.SaveMacInfo(ip,mUtil);
						
					}
					
					/** 
					 * 随机分配闪灯次数
					 */
					JSONObject json = new JSONObject();	
					json.put("items", jsonArr);
					json.put("size", list.size());
					int len = listArp.size();
					// Splits the device count across flashCounts slots for the randomList field.
					int[] randList = getRandList(len, flashCounts);
					JSONArray randArr = new JSONArray();
					for(int i = 0 ; i < randList.length; i++){
						randArr.put(randList[i]);
					}
					json.put("randomList", randArr);
					LOG.e("*************FFFFFFFFFFFFFFFF********" , json.toString());
					callbackContext.success(json.toString());
	
				} catch (JSONException e) {
					// On a JSON failure, a fixed empty result is sent as the error.
					callbackContext.error("{size:0,items:[],randomList:[]}");
					e.printStackTrace();
				}
			}
		});
		List<NameValuePair> params = RequestData.getMacParam(userInfoT, macList);
		try {
			requestDao.requestURLWithTimeOut(Servers.address("http://203.0.113.54/agent/2/ieeeMac/ieeeMacList.json"), params, false, false, 30000);
		} catch (Exception e) {
			LOG.e("#####&&&&&&&&&&&&&&&&&&&&##########异常", e.getMessage(), e);
		}
	}
	
	
	/**
	 * Stores the new name through a fresh preferences helper; list and macMap entries are not
	 * updated here.
	 */
	public void wifiManagerRename(MacIpModel item, String reName) {
		SharedPreferencesUtil mUtil = new SharedPreferencesUtil(activity);
		item.setReName(reName);
		
		BandAccountBussiness.SaveMacInfo(item, mUtil);
	}

	@SuppressLint("DefaultLocale")
	void AddMacIpModel(List<MacIpModel> arrListMac) {
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				MacIpModel macModel = list.get(i);
				AddMactoList(arrListMac, macModel, i);
			}
		}
	}

	@SuppressLint("DefaultLocale")
	private void AddMaclist(StringBuilder sbMac) {
		for (int i = 0; i < listArp.size(); i++) {
			MacIpModel model = listArp.get(i);
			String mac = model.getMac().toUpperCase();
			if (isExistMac(sbMac, mac) == false) {
				mac = mac.replace(":", "-").substring(0, 8);
				sbMac.append(mac);
				sbMac.append(",");
			}
			list.add(model);
		}
	}

	@SuppressLint("DefaultLocale")
	private void AddMactoList(List<MacIpModel> arrListMac, MacIpModel arpMac, int num) {
		if (arrListMac != null && arrListMac.size() > 0) {
			for (MacIpModel model : arrListMac) {
				String mac = arpMac.getMac().toUpperCase().replace(":", "-").substring(0, 8);
				if (mac.equals(model.getMac())) {
					arpMac.setCompany(model.getCompany());
					arpMac.setLogoUrl(model.getLogoUrl());
					
					MacIpModel modelCashe = BandAccountBussiness.getMacInfo(arpMac.getMac(),mUtil);
					if(modelCashe != null){
						arpMac.setReName(modelCashe.getReName());
						arpMac.setFindTime(modelCashe.getFindTime());
					}
					
					if (arpMac.isSelf()) {
						arpMac.setCompany(android.os.Build.MODEL + "(本机)");
					} 
					// arpMac is the object already at num, so the remove-then-add keeps list order
					// unchanged.
					list.remove(num);
					list.add(num, arpMac);
					break;
				}
			}
		}
	}

	/**
	 * Exact match against upper-case MACs already collected; null entries are skipped.
	 */
	private boolean isExist(String mac) {
		boolean result = false;
		if (listArp != null && listArp.size() > 0) {
			for (int i = 0; i < listArp.size(); i++) {
				if (listArp.get(i) == null)
					continue;
				if (listArp.get(i).getMac().equals(mac)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * A plain substring search over the prefixes appended so far.
	 */
	private boolean isExistMac(StringBuilder sbMac, String mac) {
		boolean reuslt = false;
		String strMac = sbMac.toString();
		if (strMac.indexOf(mac) > -1) {
			reuslt = true;
		}
		return reuslt;
	}

	/**
	 * Returns an empty list, never null, when the file cannot be read; the reader is also closed
	 * in the finally block.
	 */
	private List<String> readFileLines(String fileName) {
		File file = new File(fileName);
		BufferedReader reader = null;
		List<String> mResult = new ArrayList<String>();
		try {
			reader = new BufferedReader(new FileReader(file));
			String tempString = null;

			while ((tempString = reader.readLine()) != null) {
				mResult.add(tempString);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
		}
		return mResult;
	}

	public Integer getFlashCounts() {
		return flashCounts;
	}

	/**
	 * Sets the length of randomList; it must stay at least 1 for getRandList.
	 */
	public void setFlashCounts(Integer flashCounts) {
		this.flashCounts = flashCounts;
	}

	public Integer getFlashSeconds() {
		return flashSeconds;
	}

	public void setFlashSeconds(Integer flashSeconds) {
		this.flashSeconds = flashSeconds;
	}
	
	
}
