/*
 * Fixed Google Play channel ids and names, plus a flag and a store link for updates.
 */
package com.velvatro.helper;

//渠道
public class ChannelHelper {
	//全球渠道ID
	public static final String CHANNEL_ID = "global_googleplay";
	//全球渠道名称
	public static final String CHANNEL_NAME = "googleplay";
    // 全球渠道支付对应的名称
	public static final String CHANNEL_PAY = "googleplay";


    public static boolean CanDownloadAPK = false;

	public static String DownloadUrl = "https://play.google.com/store/apps/details?id=com.example.game";
}
