/*
 * Static string helpers: masking the middle of a number, serializing an object to URL-encoded
 * text, cutting a time string at its last colon, checking for empty strings and removing a
 * trailing character. hiddenNumber, dateFormat and endTrim return null on null or empty input, and
 * serialize returns null when writing fails.
 */
package com.zalvilio.mobilemanager.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;

public class StringUtil {
	/**
	 * 
	 * 隐藏中间位数字。保留开头部分字符，中间拼上“****”，长度大于7时再拼上跳过4位后的剩余字符
	 * 
	 * @param ChgStr
	 * @return
	 */
	public static String hiddenNumber(String ChgStr) {
		String NewStr = null;
		if (ChgStr == null || ChgStr.equals("")) {
			return null;
		}
		// The head length is half the length minus a quarter, rounded down at each step. For
		// "13812345678" (11 chars) 5 becomes 3, giving "138****5678". For "1234567" the head is
		// "12" and there is no tail, giving "12****".
		int len = ChgStr.length() / 2;
		len = len - len / 2;
		String head = ChgStr.substring(0, len);
		String tail = "";
		if (ChgStr.length() > 7) {
			tail = ChgStr.substring(len + 4);
		}
		NewStr = head + "****" + tail;

		return NewStr;
	}
	
	/**
	 * 对象序列化
	 * 
	 * @param s
	 *            要序列化的对象
	 * @return
	 */
	public static String serialize(Object s) {

		
		String ret = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = null;
		
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(s);
			// ISO-8859-1 maps each serialized byte to exactly one char, so no byte is lost before
			// the text is URL-encoded as UTF-8.
			ret = URLEncoder.encode(baos.toString("ISO-8859-1"), "UTF-8");
			
			oos.close();
			baos.close();
			Log.d("serial","serialize str ="+ret);
		} catch (IOException e) {
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}
	/**
	 * 去掉时间字符串中最后一个“:”及其后面的部分
	 * @param time
	 * @return
	 */
	public static String dateFormat(String time){
		String result = null;
		if(time != null && !time.equals("")){
			// Cuts at the last colon, so "10:20:30" becomes "10:20". With no colon, the result
			// stays null.
			int left = time.lastIndexOf(":");
			if(left > -1){
				result = time.substring(0, left);
			}
		}
		return result;
	}
	/**
	 * 判断String参数是否为空
	 * @param param
	 * @return true, null or "", false, not null and ""
	 */
	public static boolean isNullOrEmpty(String param){
		boolean result = true;
		if(param != null && !param.equals("")){
			result = false;
		}
		return result;
	}
	/**
	 * 若字符串以指定字符结尾，去掉末尾该字符；否则返回null
	 * @param str
	 * @param param
	 * @return
	 */
	public static String endTrim(String str, String param){
		String result = null;
		if (!StringUtil.isNullOrEmpty(str) && !StringUtil.isNullOrEmpty(param)){
			int index = str.lastIndexOf(param);
			int length = str.length();
			// Only a match starting at the final index counts, and just one character is removed;
			// for example, endTrim("1,2,", ",") gives "1,2".
			if(index == length - 1){  
				result = str.substring(0, str.length()-1);  
			}  
		}
		return result;
	}

}
