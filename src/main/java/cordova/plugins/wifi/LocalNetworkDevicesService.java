/*
 * Scans the Wi-Fi subnet for hosts that answer a reachability probe and returns them as MacIpModel
 * entries that carry only the IP. getLanIPArrayList builds a CheckTask, runs it on its own thread
 * and joins it. CheckTask's run queues one IpCheckTask per candidate address on a 50-thread pool
 * and then shuts the pool down. getArrayIPUsed then waits for the pool to finish, posting progress
 * to the handler every second. All probe threads add the hosts they find to one shared list.
 */
package cordova.plugins.wifi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 扫描局域网内ip，找到对应的mac地址  
 */  
@SuppressLint("NewApi")
public class LocalNetworkDevicesService {  
    private Handler handler;  
    Activity context;
  
    public LocalNetworkDevicesService(Handler handler, Activity activity) {  
        this.handler = handler;  
        this.context = activity;  
    }  
     
    /**
     * NetworkInterface.getByInetAddress matches only this device's own interfaces, so a MAC comes
     * back only for a local address. Any failure, including no matching interface, leaves the
     * result as "".
     */
    public String getMacByIp(String ip) {  
        String s = "";  
        // 将ip转化成InetAddress   
        try {  
            InetAddress address = InetAddress.getByName(ip);  
            NetworkInterface ne = NetworkInterface.getByInetAddress(address);  
            byte[] mac = ne.getHardwareAddress();  
            // 把mac地址拼装成String    
            s = byte2HexStr(mac);  
        } catch (Exception e) {  
        }  
  
        return s;  
    }  
    
    
    
    //在新线程中扫描局域网  
    public void getIpList() {  
      
        // The scan's returned list is not kept here; callers of this entry point learn of progress
        // only through the handler messages.
        new Thread(new Runnable() {    
            @Override  
            public void run() {   
                 getLanIPArrayList();    
            }  
            
        }).start();  
        
        
    }  
  
    private static final char[] mChars = "0123456789ABCDEF".toCharArray();  
  
    // 把byte转换成String    
    public static String byte2HexStr(byte[] b)  
    {  
        // Always formats exactly the first six bytes, so a shorter array throws and any bytes
        // after the sixth are ignored.
        int iLen = 6;  
        StringBuilder sb = new StringBuilder();  
        for (int n = 0 ; n < iLen ; n++)  
        {  
            // The 0xFF mask stops sign extension: byte 0xAF is -81, and -81 >> 4 would be a
            // negative index. With the mask, 0xAF >> 4 is 10, giving 'A', and 0xAF & 0x0F is 15,
            // giving 'F'. So bytes 0A 1B 2C 3D 4E AF produce "0A-1B-2C-3D-4E-AF".
            sb.append(mChars[(b[n] & 0xFF) >> 4]);  
            sb.append(mChars[b[n] & 0x0F]);  
            if (n < iLen - 1)  
                sb.append('-');  
        }  
        return sb.toString().trim().toUpperCase(Locale.US);  
    }   
  
  
    //扫描管理类  
    private class CheckTask implements Runnable {  
          
        private volatile ArrayList<String> arrayIP;  
        private volatile ArrayList<MacIpModel> arrayIPUsed;  //扫描到的ip 包含mac
      
        /**
         * Host numbers 1 to 254 leave out .0 and .255, so each scan probes 254 addresses.
         */
        private int firstIP = 1, lastIP = 254;  
      
          
          
        /**
         * With 50 workers, the 254 probes run in about six rounds, each bounded by the 1000 ms
         * reachability timeout, so a scan takes roughly six seconds at most.
         */
        ExecutorService pool = Executors.newFixedThreadPool(50);  
          
        private volatile String myIp;  
          
        /**
         * Only a null ip makes the task look up the phone's own address and remember it in myIp,
         * so the phone's own address is skipped only in that case.
         */
        private CheckTask(String ip) {  
            if(ip == null){  
                ip = getMyIPAddress();  
                myIp = ip;  
            }  
            arrayIP = new ArrayList<String>();  
            arrayIPUsed = new ArrayList<MacIpModel>(); 
            setIPAddressList(ip);
        } 
          
        private CheckTask()throws UnknownHostException{  
            this(null);  
        } 
        // 将获取的int转为真正的ip地址    
        private String intToIp(int i) {    
  
            // WifiInfo packs the first octet into the lowest byte, so 0x2501A8C0 becomes
            // 192.168.1.37.
            return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)+ "." + (i >> 24 & 0xFF);  
        }  
        @SuppressLint("DefaultLocale")
        private String getMyIPAddress(){  
              
            String myIP = null;  
            android.net.wifi.WifiManager wifiMng = (android.net.wifi.WifiManager) context.getSystemService(Context.WIFI_SERVICE);     
            // 判断wifi是否开启    
            if (!wifiMng.isWifiEnabled()) {    
                wifiMng.setWifiEnabled(true);      
            }    
            WifiInfo wifiInfor = wifiMng.getConnectionInfo();   
            if(wifiInfor != null) {
            	int ipAddress = wifiInfor.getIpAddress();
            	myIP = intToIp(ipAddress); 
            }        
            return myIP;  
        }  
          
        /**
         * Loops until every queued probe has ended, posting arg1 300 with arg2 set to the hosts
         * found so far about once a second. isTerminated turns true only after run has called
         * shutdown.
         */
        private synchronized ArrayList<MacIpModel> getArrayIPUsed() { 
        	 try {  
                 //等待work线程执行结束   
                 while (!pool.isTerminated()) {   
                     Message msg = new Message(); 
                     msg.arg1 = 300;
                     msg.arg2 = arrayIPUsed.size();
                     handler.sendMessage(msg); 
                     //阻塞当前线程1000ms   
                     Thread.sleep(1000);  
                 }   
             } catch (InterruptedException e) {  
                 e.printStackTrace();  
             } 
             return arrayIPUsed;  
            
        }  
          
        private void setIPAddressList(String ip){  
          
            String stringIP, stringIPHead;  
            int lastPointIndex = ip.lastIndexOf('.'); 
            stringIPHead = ip.substring(0, lastPointIndex + 1);  
            for (int i = firstIP; i <= lastIP; i ++) {  
                stringIP = stringIPHead + i;  
                arrayIP.add(stringIP);  
            }  
        }  
          
          
        @Override  
        public void run() {
        	synchronized (this) {
        		 try {  
                     //创建线程   
                     for (int i = 0; i < arrayIP.size(); i ++) {     
                             pool.execute(new IpCheckTask(arrayIP.get(i)));  
                     }   
                     //关闭线程池   
                     pool.shutdown();   
                     
                 } catch (Exception e) {  
                     e.printStackTrace();  
                 }  
			}
        }  
          
        private class IpCheckTask implements Runnable {  
          
            private String ip;  
              
            private IpCheckTask(String ip){  
                  
                this.ip = ip;  
            } 
              
              
            private void isUsedIPAddress(String ip) {
                try {  
                    InetAddress address = InetAddress.getByName(ip);   
                    // A host that does not answer within 1000 ms is not recorded. Only the IP is
                    // set, so the MAC and all other fields stay null.
                    if (address.isReachable(1000)) {
                        MacIpModel model = new MacIpModel();
                        model.setIp(ip);
                        synchronized (arrayIPUsed) {
                            arrayIPUsed.add(model);
                        }
                    }
                } catch (IOException e) {  
                     e.printStackTrace();  
                }   
            }  
              
              
            @Override  
            public void run() {  
                //跳过自己的IP
            	if(!ip.equals(myIp)){  
            	  isUsedIPAddress(ip);  
            	} 
            } 
        }  
    }  
          
    //提供给调用者的扫描接口,耗时,需要单独线程  
    public  ArrayList<MacIpModel>  getLanIPArrayList(){  

        ArrayList<MacIpModel> arrayIP = null;  
        
        try {  
           CheckTask checkTask = new  CheckTask(null);
           Thread thread = new Thread(checkTask);
           thread.start(); 
           // The join ensures run has queued all probes and shut the pool down before
           // getArrayIPUsed starts waiting. It also blocks the caller for the whole scan.
           thread.join();
           arrayIP = checkTask.getArrayIPUsed();
            
            
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
         
        return arrayIP;    
    }  

	public static class MacIpModel implements Serializable{
		//设备信息类
		
		private static final long serialVersionUID = 1L;
		private String device;//设备
		private String mac;//mac地址
		private String ip;//ip地址
		private String macAddr;//名字
		private String findTime;
		private String reName;
		private boolean isSelf;
		
		private String company;
		private String logoUrl;
		
		public String getIp() {
			return ip;
		}
		public void setIp(String ip) {
			this.ip = ip;
		}
		public String getMacAddr() {
			// Returns the text "未知" when no name is set, so this getter never yields null or
			// empty.
			return macAddr!=null&&!macAddr.equals("")?macAddr:"未知";
		}
		public void setMacAddr(String macAddr) {
			this.macAddr = macAddr;
		}
		public String getDevice() {
			return device;
		}
		public void setDevice(String device) {
			this.device = device;
		}
		public boolean isSelf() {
			return isSelf;
		}
		public void setSelf(boolean isSelf) {
			this.isSelf = isSelf;
		}
		public String getFindTime() {
			return findTime;
		}
		public void setFindTime(String findTime) {
			this.findTime = findTime;
		}
		public String getReName() {
			return reName;
		}
		public void setReName(String reName) {
			this.reName = reName;
		}
		public String getCompany() {
			return company;
		}
		public void setCompany(String company) {
			this.company = company;
		}
		public String getLogoUrl() {
			return logoUrl;
		}
		public void setLogoUrl(String logoUrl) {
			this.logoUrl = logoUrl;
		}
		public String getMac() {
			return mac;
		}
		public void setMac(String mac) {
			this.mac = mac;
		}
	}
  
}
