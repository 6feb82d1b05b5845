/*
 * Picks a server line by requesting a fixed path on each host of a JSON list from its own thread
 * and reporting the first host to answer HTTP 200 through SetFastLineHost. The static fields are
 * state shared by those threads: serverListHost holds the winner, lineNum counts lines not yet
 * known to fail, backUpLine holds the first listed host. Threads update them under the class lock,
 * and once every line has failed with no winner, backUpLine is reported instead. startLineTest is
 * the entry point, since it resets the winner and count before starting threads.
 */
package com.velvatro.helper;

import android.util.Log;

import com.cocos.helper.RGCocosCallbackHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

public class PingHelper {
    public static final String Tag ="PingHelper";

    private static PingHelper _instance;
    /**
     * Empty means no line has answered yet; the first thread to fill it wins and later successes
     * leave it alone.
     */
    private static String serverListHost ="";
    /**
     * Milliseconds from just before connect to the response-code check, for the winning line only.
     */
    private static int bestServerDelayTime = 0;
    private static String backUpLine = "";
    /**
     * Decremented on each non-200 answer or exception; reaching zero with no winner triggers the
     * backup.
     */
    private static int lineNum = 0;

    public static PingHelper getInstance() {
        if (_instance == null) {
            _instance = new PingHelper();
        }
        return _instance;
    }

    PingHelper() {
    }


    public void startLineTest(String serverList) {
        try {
            serverListHost ="";
            lineNum = 0;
            JSONArray jsonArray = new JSONArray(serverList);
            // Set before the loop starts any thread, so no thread's decrement can come before it.
            lineNum = jsonArray.length();
            if (jsonArray.length() > 0) {
                backUpLine = jsonArray.get(0).toString().replace("https://", "");
                for (int i = 0; i < jsonArray.length(); i++) {
                    String lineHost = jsonArray.get(i).toString();
                    lineHost = lineHost.replace("https://", "");
                    testLine(lineHost);
                }
            }
        } catch (JSONException e) {
            // A malformed list reports backUpLine with delay 0; since this call set no backup, it
            // is the previous call's value or empty.
            Log.e(Tag, e.getLocalizedMessage());
            serverListHost = backUpLine;
            RGCocosCallbackHelper.SetFastLineHost(serverListHost, 0);
        }
    }


    /**
     * A line counts as working only when it answers with HTTP 200.
     */
    public static void testLine(final String lineHost) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection httpURLConnection = null;
                try {
                    String url = "https://" + lineHost + "/appServerListServlet";
                    httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
                    httpURLConnection.setRequestMethod("GET");
                    boolean isFast = false;
                    long startTimer = System.currentTimeMillis();
                    httpURLConnection.connect();
                    final int responseCode = httpURLConnection.getResponseCode();//获取服务器响应值
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        Log.e(Tag, "HttpURLConnection.IP:" + lineHost + " Error=" + responseCode);
                        synchronized (PingHelper.class) {
                            lineNum -= 1;
                        }
                    } else {
                        // Checking and claiming the winner under one lock lets only one thread
                        // win; isFast is local, so only that thread reports, and it does so
                        // outside the lock.
                        synchronized (PingHelper.class) {
                            if (serverListHost.equals("")) {
                                Log.e(Tag, "SetFastLineHost!!!" + lineHost);
                                serverListHost = lineHost;
                                isFast = true;
                                bestServerDelayTime = (int) (System.currentTimeMillis() - startTimer);
                            }
                        }
                    }

                    if (isFast) {
                        RGCocosCallbackHelper.SetFastLineHost(serverListHost, bestServerDelayTime);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An unreachable line counts as a failed one.
                    synchronized (PingHelper.class) {
                        lineNum -= 1;
                    }
                } finally {
                    // An IOException from any stream call skips the remaining closes but not
                    // disconnect.
                    if (httpURLConnection != null) {
                        try {
                            if (httpURLConnection.getInputStream() != null) {
                                httpURLConnection.getInputStream().close();
                            }

                            if (httpURLConnection.getOutputStream() != null) {
                                httpURLConnection.getOutputStream().close();
                            }

                            if (httpURLConnection.getErrorStream() != null) {
                                httpURLConnection.getErrorStream().close();
                            }
                        } catch (IOException e) {
                        }
                        httpURLConnection.disconnect();
                        httpURLConnection = null;
                    }
                    // Reported once, with a delay of -1, to mean that no line answered and the
                    // backup is being used.
                    synchronized (PingHelper.class) {
                        // Runs in every thread; with three lines that all fail, lineNum goes 3, 2,
                        // 1, 0, and the first thread to check after the last decrement fills
                        // serverListHost, which stops the others from reporting.
                        if (PingHelper.lineNum <=0 && PingHelper.serverListHost.equals("")){
                            Log.e(Tag, "No Line Useful!!!");
                            PingHelper.serverListHost = PingHelper.backUpLine;
                            RGCocosCallbackHelper.SetFastLineHost(serverListHost, -1);
                        }
                    }
                }
            }
        }).start();
    }

    public boolean isInChina() {
        return false;
    }
}
