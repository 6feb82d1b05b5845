/*
 * Loads a JSON platform config once and hands it out as a string. init stores the context and
 * reads platform.json. It prefers a copy in the app's cache directory (the external one when that
 * storage is usable) and falls back to the asset packed in the APK. Any read or parse failure is
 * logged and leaves jsonObject null, which getConfigJson reports as an empty string. The file
 * methods read the context set by init, so init has to run first.
 */
package com.velvatro.helper;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class ConfigHelper {
	private String tag = "ConfigHelper";
	private Context context;

	private JSONObject jsonObject;

	private String fileName = "platform.json";

	private ConfigHelper(){}

	/**
	 * The holder class is initialised on the first getInstance call, and the JVM builds the
	 * instance only once.
	 */
	private static class Create{
		static ConfigHelper instance = new ConfigHelper();
	}

	public static ConfigHelper getInstance(){
		return Create.instance;
	}

	public void init(Context context){
		this.context = context;

		this.jsonObject = this.getConfigJSONObject(fileName);

		Log.e(tag, String.valueOf(this.jsonObject));

	}

	public String getAndroidPath() {
		String rootPath = null;
		// Uses the external cache when storage is mounted or built in, and the internal cache
		// otherwise.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()) {
			rootPath = this.context.getExternalCacheDir().getPath();
		} else {
			rootPath = this.context.getCacheDir().getPath();
		}
		return rootPath;

	}

	public JSONObject getConfigJSONObjectFromApk(String fileName){
		JSONObject jsonObject = null;

		try {
			InputStream is = this.context.getAssets().open(fileName);
			if(is == null){
				return null;
			}
			// Read the entire asset into a local byte buffer.
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			is.close();
			String jsonString = new String(buffer, "UTF-8");
			jsonObject = new JSONObject(jsonString);
		}catch (Exception e){
			Log.e(tag, e.getMessage());
		}

		return jsonObject;
	}

	public JSONObject getConfigJSONObject(String fileName){
		Log.e(tag, "getConfigJSONObject");

		JSONObject jsonObject = null;
		String filePath = this.getAndroidPath() + "/" + fileName;

		Log.e(tag, "getConfigJSONObject:" + filePath);

		try {
			// Prefer the cached file; fall back to the bundled asset
			if(!new File(filePath).exists()){
				return this.getConfigJSONObjectFromApk(fileName);
			}


			FileInputStream inputStream;
			InputStreamReader inputStreamReader;
			BufferedReader bufferedReader;

			inputStream = new FileInputStream(filePath);
			inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
			bufferedReader = new BufferedReader(inputStreamReader);

			StringBuffer stringBuffer = new StringBuffer();
			String str = null;
			// readLine drops line breaks, so the lines are joined directly; JSON still parses
			// because breaks only separate tokens.
			while ((str = bufferedReader.readLine()) != null) {
				stringBuffer.append(str);
			}
			bufferedReader.close();
			inputStreamReader.close();
			inputStream.close();

			Log.e(tag, "getConfigJSONObject stringBuffer:" + stringBuffer.toString());
			Log.e(tag, "getConfigJSONObject stringBuffer toJSON:" + new JSONObject(stringBuffer.toString()).toString());

			jsonObject = new JSONObject(stringBuffer.toString());

		} catch (Exception e) {
			Log.e(tag, e.getMessage());
		}

		return jsonObject;
	}

	/**
	 * Returns "" when init has not run or the config failed to load or parse.
	 */
	public static String getConfigJson(){
		if(getInstance().jsonObject == null){
			Log.e("ConfigHelper", "getConfigJson jsonObject is null!");
			return "";
		}

		return getInstance().jsonObject.toString();
	}


	/**
	 * Returns early when init has not stored a context.
	 */
	public static void restartApp(){
		if(getInstance().context ==null){
			Log.e("ConfigHelper", "重启失败,请手动重启应用");
			return;
		}

		try{

			Log.e("ConfigHelper", "开始重启应用-清理SDK相关");
			Log.e("ConfigHelper", "开始重启应用-清理结束");

		}catch(Exception e){
			Log.e("ConfigHelper", "重启失败,请手动重启应用");
		}
	}
}
