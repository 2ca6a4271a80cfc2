/*
 * Finds live hosts on the device's Wi-Fi subnet by probing the addresses .1 to .254 with a
 * 50-thread pool, reporting progress through a Handler. getLanIPArrayList runs a CheckTask, which
 * reads the phone's own address from WifiManager (turning Wi-Fi on if it is off), builds the 254
 * candidate addresses and submits one IpCheckTask for each. getArrayIPUsed then polls once a
 * second until the pool terminates, sending a progress message on each pass. It returns the
 * reachable addresses as MacIpModel entries. The probe threads share the result list and guard it
 * by synchronizing on it.
 */
package com.zalvilio.mobilemanager.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.zalvilio.mobilemanager.SuperActivity;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("NewApi")
public class LocalNetworkDevices {
	private Handler handler;
	SuperActivity context;

	public LocalNetworkDevices(Handler handler,SuperActivity context)
	{
		this.handler = handler;
		this.context =context;
	}

	/**
	 * Looks up the local network interface bound to this address, so it can only resolve the
	 * device's own addresses. Any failure, including no matching interface, leaves the empty
	 * string.
	 */
	public String getMacByIp(String ip)
	{
		String retBuff = "";
		try
		{
			InetAddress iNet = InetAddress.getByName(ip);
			NetworkInterface iF = NetworkInterface.getByInetAddress(iNet);
			byte[] mac = iF.getHardwareAddress();
			retBuff = byte2HexStr(mac);
		}
		catch (Exception e)
		{

		}
		return retBuff;
	}

	/**
	 * The scan's result list is discarded here, so callers only learn about progress through the
	 * handler's messages.
	 */
	public void getIpList()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				getLanIPArrayList();
			}
		}).start();
	}

	private static final char[] mChars = "0123456789ABCDEF".toCharArray();

	/**
	 * Formats the first six bytes as hex pairs joined by '-'. For example, 00 1A 2B 3C 4D 5E gives
	 * "00-1A-2B-3C-4D-5E". The array must hold at least six bytes.
	 */
	public static String byte2HexStr(byte[] b)
	{
		int iLen = 6;
		StringBuilder sb = new StringBuilder();
		for (int n = 0; n < iLen; n++)
		{
			// Masking with 0xFF before the shift avoids sign extension. Byte 0xAB gives index 10
			// ('A') for the high half and 11 ('B') for the low half.
			sb.append(mChars[(b[n] & 0xFF) >> 4]);
			sb.append(mChars[b[n] & 0x0F]);
			if (n < iLen - 1)
			{
				sb.append('-');
			}
		}
		return sb.toString().trim().toUpperCase(Locale.US);
	}

	/**
	 * Blocks the caller until every probe has finished, roughly six one-second rounds (254
	 * addresses over 50 threads). Returns null if setup throws UnknownHostException or the wait is
	 * interrupted.
	 */
	public ArrayList<MacIpModel> getLanIPArrayList()
	{
		ArrayList<MacIpModel> arrayIP = null;
		try
		{
			CheckTask task = new CheckTask();
			Thread th = new Thread(task);
			th.start();
			// join returns once all probes are queued and the pool is shut down. That shutdown is
			// what lets the isTerminated loop in getArrayIPUsed end.
			th.join();
			arrayIP = task.getArrayIPUsed();

		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		return arrayIP;
	}

	private class CheckTask implements Runnable
	{
		private volatile ArrayList<String> arrayIP;
		private volatile ArrayList<MacIpModel> arrayIPUsed;
		private volatile String myIp;

		private int firstIP = 1;
		private int lastIP = 254;

		private final int MAXTHREADNUM = 50;
		private final String UNKNOWN = "未知设备";

		ExecutorService pool = Executors.newFixedThreadPool(MAXTHREADNUM);
		private final int TIMEOUT = 1000;

		/**
		 * myIp is only set when the address comes from Wi-Fi. With an explicit ip, myIp stays null
		 * and the device's own address is probed too.
		 */
		private CheckTask(String ip) throws UnknownHostException
		{
			if (ip == null)
			{
				ip = getMyIPAddress();
				myIp = ip;
			}
			arrayIP = new ArrayList<String>();
			arrayIPUsed = new ArrayList<MacIpModel>();
			setIPAddressList(ip);
		}

		private CheckTask() throws UnknownHostException
		{
			this(null);
		}

		private String intToIp(int i)
		{

			return new StringBuilder().append((i)& 0xFF).append(".").append((i>> 8) & 0xFF).append(".").append((i>> 16) & 0xFF).append(".").append((i>> 24) & 0xFF ).toString();
		}

		@SuppressLint("DefaultLocale")
		private String getMyIPAddress()
		{
			String strMyIP = null;
			WifiManager wifiMng = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

			if (!wifiMng.isWifiEnabled())
			{
				wifiMng.setWifiEnabled(true);
			}

			WifiInfo wifiInfor = wifiMng.getConnectionInfo();
			if (wifiInfor != null)
			{
				int ipAddress = wifiInfor.getIpAddress();
				strMyIP = intToIp(ipAddress);
			}
			return strMyIP;
		}

		private synchronized ArrayList<MacIpModel> getArrayIPUsed()
		{
			try
			{
				while (!pool.isTerminated())
				{
					Message msg = new Message();
					// arg1 300 marks a scan-progress message, and arg2 carries how many hosts have
					// answered so far.
					msg.arg1 = 300;
					msg.arg2 = arrayIPUsed.size();
					handler.sendMessage(msg);
					Thread.sleep(1000);
				}
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			return arrayIPUsed;
		}

		private void setIPAddressList(String ip)
		{
			String stringIPHead;
			String stringIP;

			int lastPointIndex = ip.lastIndexOf('.') + 1;
			stringIPHead = ip.substring(0, lastPointIndex);
			for (int i = firstIP; i <= lastIP; i++)
			{
				stringIP = stringIPHead + i;
				arrayIP.add(stringIP);
			}
		}

		@Override
		public synchronized void run()
		{
			try
			{
				for (int i = 0; i < arrayIP.size(); i++)
				{
					pool.execute(new IpCheckTask(arrayIP.get(i)));
				}
				pool.shutdown();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		private class IpCheckTask implements Runnable
		{
			private String ip;

			private IpCheckTask(String ip)
			{
				this.ip = ip;
			}

			private void isUsedIPAddress(String ip)
			{
				try
				{
					InetAddress iNet = InetAddress.getByName(ip);
					// Each probe waits up to TIMEOUT (1000 ms) for the host to answer.
					if (iNet.isReachable(TIMEOUT))
					{
						MacIpModel model = new MacIpModel();
						model.setIp(ip);
						// Up to 50 probe threads add results at once, so every add locks the
						// shared list.
						synchronized (arrayIPUsed)
						{
							arrayIPUsed.add(model);
						}
					}
				}
				catch (IOException e1)
				{
					e1.printStackTrace();
				}

			}

			public void run()
			{
				// Skips the device's own address, so the phone never appears in its own results.
				if (!ip.equals(myIp))
				{
					isUsedIPAddress(ip);
				}
			}
		}
	}

	public static class MacIpModel implements Serializable
	{
		private static final long serialVersionUID = 1L;
		private String ip;
		private String macAddr;
		private String mac;
		private String device;
		private boolean isSelf;
		private String reName;
		private String findTime;
		private String company;
		private String logoUrl;

		public String getIp()
		{
			return ip;
		}

		public void setIp(String ip)
		{
			this.ip = ip;
		}

		public String getMacAddr()
		{
			// An unset or empty MAC is shown as a fixed placeholder label instead of null.
			if (macAddr == null || macAddr.equals(""))
			{
				return "未知";
			}
			return macAddr;
		}

		public void setMacAddr(String macAddr)
		{
			this.macAddr = macAddr;
		}

		public String getDevice()
		{
			return device;
		}

		public void setDevice(String device)
		{
			this.device = device;
		}

		public boolean isSelf()
		{
			return isSelf;
		}

		public void setSelf(boolean isSelf)
		{
			this.isSelf = isSelf;
		}

		public String getFindTime()
		{
			return findTime;
		}

		public void setFindTime(String findTime)
		{
			this.findTime = findTime;
		}

		public String getReName()
		{
			return reName;
		}

		public void setReName(String reName)
		{
			this.reName = reName;
		}

		public String getCompany()
		{
			return company;
		}

		public void setCompany(String company)
		{
			this.company = company;
		}

		public String getLogoUrl()
		{
			return logoUrl;
		}

		public void setLogoUrl(String logoUrl)
		{
			this.logoUrl = logoUrl;
		}

		public String getMac()
		{
			return mac;
		}

		public void setMac(String mac)
		{
			this.mac = mac;
		}

	}

}
