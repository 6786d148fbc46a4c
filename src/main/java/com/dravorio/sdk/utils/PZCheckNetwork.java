/*
 * Checks the network off the caller's thread and samples the download rate. The two check methods
 * each post the current client time as JSON to Constants.checkNetworkState() through
 * ThreadPoolManager.EXECUTOR and only log the reply. startCheckNetSpeed builds a NetWorkSpeedUtils
 * and starts its one-second timer, which keeps sending formatted rates to the given Handler until
 * the returned object is stopped. Ping runs the system ping command and blocks until it exits.
 */
package com.dravorio.sdk.utils;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;

import com.dravorio.sdk.account.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PZCheckNetwork {

    private static final int NORMAL_NETWORK = 1;
    private static final int WEAK_NETWORK = 2;
    private static final int NO_NETWORK = 3;


    /**
     * Returns at once and gives the caller no result; the reply only reaches the log. A
     * JSONException while building the body is printed, and then no request is sent.
     */
    public static void checkNetworkState() {
        ThreadPoolManager.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject();
                    object.put("clientTime", System.currentTimeMillis());

                    String result = OkHttpUtils.syncPostRequest(Constants.checkNetworkState(), object);

                    Logger.i("result=" + result + ", time=" + System.currentTimeMillis());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the same request and logs the same way as checkNetworkState.
     */
    public static void checkNetworkStateByOkhttp() {
        ThreadPoolManager.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject();
                    object.put("clientTime", System.currentTimeMillis());

                    String result = OkHttpUtils.syncPostRequest(Constants.checkNetworkState(), object);

                    Logger.i("result=" + result + ", time=" + System.currentTimeMillis());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Samples the device's total received kilobytes once per second and posts the rate to the
     * handler, until stopShowNetSpeed.
     */
    public static class NetWorkSpeedUtils {

        private Context context;
        private Handler mHandler;

        public NetWorkSpeedUtils(Context context, Handler mHandler) {
            this.context = context;
            this.mHandler = mHandler;
        }

        private long lastTotalRxBytes = 0;
        private long lastTimeStamp = 0;
        private Timer timer;

        /**
         * Each object holds one task, and a TimerTask can be scheduled only once. A second
         * startShowNetSpeed on the same object therefore throws IllegalStateException.
         */
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                showNetSpeed();
            }
        };

        /**
         * The baseline is taken before scheduling, so the first sample, one second later, measures
         * a full interval. Samples run on the Timer's own thread.
         */
        public void startShowNetSpeed() {
            lastTotalRxBytes = getTotalRxBytes();
            lastTimeStamp = System.currentTimeMillis();
            timer = new Timer();
            timer.schedule(task, 1000, 1000); // 1s后启动任务，每1s执行一次
        }

        /**
         * Must come after startShowNetSpeed, because timer is null until then. After cancel, this
         * object cannot be started again.
         */
        public void stopShowNetSpeed() {
            timer.cancel();
        }

        // TrafficStats.getTotalRxBytes()返回总的下载流量
        private long getTotalRxBytes() {
            // When per-app traffic counts are unsupported, every sample returns 0 and rates print
            // as 0.00. Otherwise the device-wide received byte count is divided by 1024 with
            // truncation, so 3000 bytes gives 2.
            return TrafficStats.getUidRxBytes(context.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ?
                    0 : (TrafficStats.getTotalRxBytes() / 1024);//转为KB
        }

        private void showNetSpeed() {
            long nowTotalRxBytes = getTotalRxBytes();
            long nowTimeStamp = System.currentTimeMillis();
            // This is KB per second from the deltas: 300 KB over 1000 ms gives 300. speedFen is
            // the remainder of the same division in hundredths, printed after the dot in two digits.
            long speed = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));//毫秒转换
            // Worked case: 301 KB over 1003 ms gives speed 301000 / 1003 = 300, remainder 301000 -
            // 300900 = 100, and 100 * 100 / 1003 = 9, printed as "300.09 kb/s".
            long speedFen = (nowTotalRxBytes - lastTotalRxBytes) * 1000 % (nowTimeStamp - lastTimeStamp) * 100 / (nowTimeStamp - lastTimeStamp);
            lastTimeStamp = nowTimeStamp;
            lastTotalRxBytes = nowTotalRxBytes;

            // Called on the Timer thread. The Handler delivers the message on its own Looper's
            // thread, and the receiver can tell these messages apart by what being 100.
            Message msg = mHandler.obtainMessage();
            msg.what = 100;
            msg.obj = String.format(Locale.ENGLISH, "%s.%02d kb/s", speed, speedFen);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * The sampler runs until the caller stops it with stopShowNetSpeed.
     */
    public static NetWorkSpeedUtils startCheckNetSpeed(Context context, Handler handler) {
        NetWorkSpeedUtils netSpeed = new NetWorkSpeedUtils(context, handler);
        netSpeed.startShowNetSpeed();
        return netSpeed;
    }

    /**
     * Blocks the caller until ping exits, passing sPingNum as the -c count and sPkgSize as the -s
     * packet size. It returns "success" for exit code 0, "failed" for any other code, and "" when
     * starting or waiting throws.
     */
    public static String Ping(String sIP, int sPingNum, int sPkgSize) {
        String sRst = "";
        Process oPing = null;
        try {
            // arguments passed separately so the host cannot add further ping options
            oPing = Runtime.getRuntime().exec(new String[]{
                    "ping", "-c", String.valueOf(sPingNum), "-s", String.valueOf(sPkgSize), sIP});
            int nRst = oPing.waitFor();
            if (nRst == 0) {
                sRst = "success";
                // Output is read only after the process exits and is only printed; it never
                // becomes part of the return value.
                InputStream input = oPing.getInputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(input));
                StringBuffer stringBuffer = new StringBuffer();
                String content = "";
                while ((content = in.readLine()) != null) {
                    stringBuffer.append(content);
                }
                System.out.println("Return ============" + stringBuffer.toString());
            } else {
                sRst = "failed";
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // Closes the process's streams as well.
            if (oPing != null) {
                oPing.destroy();
            }
        }
        return sRst;
    }
}
