/*
 * Produces a device identifier that stays the same across calls by caching it in a hidden .DEVICES
 * file. getDeviceId first asks readDeviceID for the cached value. When that is empty, it joins the
 * IMEI and the colon-free MAC, or uses a random dashless UUID when both add nothing. It hashes the
 * result with getMD5 into 32 lowercase hex characters and stores it through saveDeviceID. Reading
 * and writing both go through getDevicesDir, so they use the same path, and on API 23+ both, like
 * the IMEI read, depend on runtime permission checks made on AppActivity's context.
 */
package com.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.UUID;

import org.cocos2dx.javascript.AppActivity;

public class GetDevice {

	private static final String DEVICES_FILE_NAME = ".DEVICES";
	/**
	 * The path is relative; getDevicesDir roots it either at the external storage directory or at
	 * the app's internal files directory.
	 */
	private static final String CACHE_DEVICES_DIR = "aray" + File.separator + "cache" + File.separator + "devices";
	/**
	 * 读取缓存中的Device ID，若存在则直接使用并返回; 若不存在则查询
	 */
	public static String getDeviceId(Context context){
		String deviceId = readDeviceID(context); 	//读sdcard
		StringBuffer macId = new StringBuffer();
		
		// readDeviceID returns an empty string, not null, when the file is missing, unreadable or
		// the permission is lacking, so this empty check is what triggers regeneration.
		if(deviceId == null || "".equals(deviceId)){
			try{
				String imei = getIMEIStatus(context);		//IMEI
				// A device without telephony gives no IMEI, which adds nothing.
				if(imei != null){
					macId.append(imei);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			try{
				// getLocalMac returns null after a SocketException, so replace throws and the
				// catch leaves macId as it was; a MAC such as 0A:1B:2C:3D:4E:5F is appended as
				// 0A1B2C3D4E5F.
				String mac = getLocalMac(context).replace(":", "");
				macId.append(mac); 							//Mac地址
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			//某些设备或某些情况下没有读取到IMEI或Mac
			if(macId.length() <= 0){
				//产生一个UUID
				macId.append(UUID.randomUUID().toString().replace("-", ""));
			}

			//MD5生成唯一串
			deviceId = getMD5(macId.toString(), false); 
			//记录保存本次生成的deviceid
			if(macId.length() > 0){
				saveDeviceID(deviceId, context); 		//写sdcard
			}
		}
		// A generated ID is returned whether or not saveDeviceID managed to write it; if nothing
		// was stored and the UUID fallback was used, the next call derives a new value.
		return deviceId;
	}

	/**
	 * 读DeviceID
	 * 
	 * @return 值 / 空串
	 */
	public static String readDeviceID(Context context){
		// Same path that saveDeviceID writes to, so the last saved ID is what is read back.
		File deviceFile = getDevicesDir(context);
		
		StringBuffer deviceId = new StringBuffer();
		try {
			if(deviceFile.exists()){
				// Below API 23 permissions are granted at install time, so the check counts as
				// passed; on newer versions it is made on AppActivity's context, not on the
				// context passed in.
				int granted = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? AppActivity.getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) : PackageManager.PERMISSION_GRANTED);
				if(granted == PackageManager.PERMISSION_GRANTED){
                    FileInputStream fin = new FileInputStream(deviceFile);
                    InputStreamReader inputStreamReader = new InputStreamReader (
                            fin,"UTF-8");
                    BufferedReader reader = new BufferedReader(inputStreamReader);
					int data;
					// Reads character by character until read returns -1, so the whole file
					// content becomes the ID.
					while ((data=reader.read()) > -1) {
						deviceId.append((char)data);
					}
					reader.close();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return deviceId.toString();
	}

	/**
	 * 获取手机上的IMEI标志
	 */
	public static String getIMEIStatus(Context context) throws FileNotFoundException {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		String imei = "";
		try {
			//检查READ_PHONE_STATE权限
			int readPhoneStatusGranted = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? AppActivity.getContext().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) : PackageManager.PERMISSION_GRANTED);
			// Without READ_PHONE_STATE on API 23+, imei stays an empty string, which appends
			// nothing; an exception from the telephony call is printed and likewise leaves it
			// empty.
			if(readPhoneStatusGranted == PackageManager.PERMISSION_GRANTED){
				imei = tm.getDeviceId();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return imei;
	}
	
	/**
	 * 获取手机上的Mac地址
	 */
	public static String getLocalMac(Context context) {
		String mac = null;

        try {
            // Tries eth1 first and wlan0 only when eth1 does not exist; with neither present an
            // empty string is returned.
            NetworkInterface networkInterface = NetworkInterface
                    .getByName("eth1");
            if (networkInterface == null) {
                networkInterface = NetworkInterface.getByName("wlan0");
            }
            if (networkInterface == null) {
                return "";
            } else {
				StringBuffer stringBuffer = new StringBuffer();
				byte[] addr = networkInterface.getHardwareAddress();
				for(byte b : addr){
					// Each byte becomes two uppercase hex digits plus a colon, e.g. 0x0A and 0xFF
					// give 0A:FF: before the trailing colon is removed.
					stringBuffer.append(String.format("%02X:",b));
				}
				if (stringBuffer.length() > 0) {
					stringBuffer.deleteCharAt(stringBuffer.length() - 1);
				}
				mac = stringBuffer.toString();
            }

        } catch (SocketException e) {
            e.printStackTrace();

        }
		// Null only when the interface lookup threw a SocketException.
		return mac;
	}

	/**
	 * 保存DeviceID
	 */
	public static void saveDeviceID(String deviceId, Context context){
		File deviceFile = getDevicesDir(context);
		try {
			//检查WRITE_EXTERNAL_STORAGE权限
			int granted = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? AppActivity.getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) : PackageManager.PERMISSION_GRANTED);
			if(granted == PackageManager.PERMISSION_GRANTED){
                // FileOutputStream truncates earlier content, so the file holds only the latest
                // ID, with no newline.
                FileOutputStream os = new FileOutputStream(deviceFile);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter (
                        os, "UTF-8");
				outputStreamWriter.write(deviceId);
				outputStreamWriter.close();
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 对字符串进行md5加密
	 * @param data 要被加密的字符串
	 * @param isUpper 加密后转成大写，或小写
	 */
	public static String getMD5(String data, boolean isUpper) {
		String ret = "";
		try{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset; MD5 always yields 16 bytes, i.e. 32 hex
			// characters, and any failure leaves ret empty.
			byte[] md = md5.digest(data.getBytes());
			ret = GetDevice.bytesToHex(md, isUpper);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}

	/**
	 * bytes转hex
	 * @param md
	 */
	public static String bytesToHex(byte[] md, boolean isUpper) {
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md.length; i++) {
			// Bytes are signed, so adding 256 maps e.g. -1 to 255 (ff) and -128 to 128 (80).
			int val = md[i];
			if (val < 0) {
				val += 256;
			}
			// Pads values below 16 so every byte takes exactly two characters, e.g. 5 becomes 05.
			if (val < 16) {
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}
		
		if(isUpper){
			return hexValue.toString().toUpperCase();
		}else{
			return hexValue.toString().toLowerCase();
		}
	}
	
	private static File getDevicesDir(Context context) {
		File deviceFile = null;
		// Uses the external storage root when it is mounted, otherwise the app's internal files
		// directory; mkdirs creates the folder chain first, and its result is not checked.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File cacheDir = new File(Environment.getExternalStorageDirectory(), CACHE_DEVICES_DIR);
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			deviceFile = new File(cacheDir, DEVICES_FILE_NAME);
		} else {
			File cacheDir = new File(context.getFilesDir(), CACHE_DEVICES_DIR);
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			deviceFile = new File(cacheDir, DEVICES_FILE_NAME);
		}

		return deviceFile;
	}
}
