/*
 * Gets the current time from the Date header of HTTP responses on a background thread and stores
 * it for the task manager. doInBackground tries one host, then a second, then one of three picked
 * at random, and stops at the first nonzero time; if every request fails it falls back to the
 * device clock. onFinish then saves the value as webTime and notifies the listener.
 */
package calmevex.g0;

import com.jalbero.base.http.LYHttpUtils;
import com.jalbero.base.utils.LYRxJavaUtil;
import com.jalbero.tasks.LYTaskManager;
import com.jalbero.tasks.impl.OnSucceedListener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

/**
 * 获取网络时间监听器
 */

public final class NetworkTimeListener implements LYRxJavaUtil.OnRxAndroidListener{
    public final OnSucceedListener listener;

    public NetworkTimeListener(final OnSucceedListener listener) {
        this.listener = listener;
    }

    @Override
    public Object doInBackground() {
        // 0 means no time yet. URLConnection.getDate returns 0 when the response has no Date
        // header, so both a failed request and a missing header lead on to the next source.
        long netTimeMs = 0;
        //首先获取百度的日期
        try {
            URL url = new URL(LYHttpUtils.route("https://www.baidu.com"));
            URLConnection urlConnection = url.openConnection();//先生成一个URLConnection对象
            urlConnection.connect();
            netTimeMs = urlConnection.getDate();
            ((HttpURLConnection) urlConnection).disconnect();
        } catch (IOException e) {
            e.printStackTrace();
            netTimeMs = 0;
        }

        //无法获取百度的日期时，改成从北京时间获取
        if(netTimeMs == 0) {
            try {
                URL url = new URL(LYHttpUtils.route("http://www.bjtime.cn"));
                URLConnection urlConnection = url.openConnection();//先生成一个URLConnection对象
                urlConnection.connect();
                netTimeMs = urlConnection.getDate();
                ((HttpURLConnection) urlConnection).disconnect();
            } catch (IOException e) {
                e.printStackTrace();
                netTimeMs = 0;
            }
        }

        //仍无法获取时，随机从搜狗，360，拼多多获取
        if(netTimeMs == 0) {
            String[] urls = new String[]{"https://www.sogou.com/", "https://www.so.com/", "https://www.pinduoduo.com/"};
            // nextInt(3) picks index 0, 1 or 2, so each of the three fallback hosts is equally
            // likely.
            String url = urls[new Random().nextInt(urls.length)];
            try {
                URL hostUrl = new URL(LYHttpUtils.route(url));
                URLConnection urlConnection = hostUrl.openConnection();//先生成一个URLConnection对象
                urlConnection.connect();
                netTimeMs = urlConnection.getDate();
                ((HttpURLConnection) urlConnection).disconnect();
            } catch (IOException e) {
                e.printStackTrace();
                netTimeMs = 0;
            }
        }

        // The device clock is the last resort, so the result is positive unless the clock itself
        // reads 0 or earlier.
        if(netTimeMs == 0) {//最后使用本地时间
            netTimeMs = System.currentTimeMillis();
        }
        return netTimeMs;
    }

    @Override
    public void onFinish(Object o) {
        Long netTimeMs = (Long) o;
        // Only a positive time is stored; otherwise the listener is not called, and errors passed
        // to onError leave webTime unchanged.
        if(netTimeMs != null && netTimeMs > 0) {
            LYTaskManager.instance.webTime = netTimeMs;
            if(listener != null){
                listener.onSucceed();
            }
        }
    }

    @Override
    public void onError(Throwable err) {
    }
}
