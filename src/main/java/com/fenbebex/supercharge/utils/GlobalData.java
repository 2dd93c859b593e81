/*
 * Keeps a user profile in the private SharedPreferences file "profile" and mirrors each stored key
 * in a field, so getters read memory while every setter writes the field and then commits the same
 * key to disk. On construction it loads every key with a default and starts a new day when the
 * stored date differs from today, which resets heart to 20. One shared instance is created by
 * init, or lazily by getInstance from whichever activity is running. Static helpers read text
 * assets with placeholder substitution and format the current time.
 */
package com.fenbebex.supercharge.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.fenbebex.supercharge.R;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class GlobalData {
    /**
     * Preferences handle and its single editor; every setter reuses this editor and calls commit,
     * which writes synchronously before returning.
     */
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    /**
     * Shared instance; once set by init or getInstance it is never replaced or cleared.
     */
    static GlobalData mInstance;

    public boolean privacy;
    public boolean showTask;
    String uuid;
    String date;
    String wxid;
    String userIconUrl;
    String gameCoins;
    int totalCoin;
    int rewardCoin;
    /**
     * Daily allowance that defaults to 20 and is put back to 20 whenever the constructor sees a
     * new day.
     */
    int heart;

    public GlobalData(Context context) {
        sp =context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        editor= sp.edit();

        privacy =sp.getBoolean("privacy", false);
        uuid =sp.getString("uuid", "");
        date =sp.getString("date", "");
        wxid =sp.getString("wxid", "");
        gameCoins =sp.getString("gameCoins", "");
        totalCoin =sp.getInt("totalCoin",0);
        rewardCoin =sp.getInt("rewardCoin",0);
        heart =sp.getInt("heart", 20);


        // Compares "yyyy-MM-dd" strings, so the first run (stored date empty) or any later
        // calendar day rewrites the date and resets heart to 20, while another construction on the
        // same day keeps the stored heart.
        String today=getToday();
        if(!today.equals(date)){
            setDate(today);
            setHeart(20);
        }
    }

    /**
     * Creates the instance only on the first call; later calls with another context are ignored.
     */
    public static void init(Context context) {
        if (mInstance == null) {
            mInstance = new GlobalData(context);
        }
    }

    /**
     * Without a prior init, builds the instance from the first unpaused activity found; returns
     * null if none can be found.
     */
    public static GlobalData getInstance() {
        if (mInstance == null) {
            Activity activity= getCurrentActivity();
            if(activity!=null) mInstance = new GlobalData(activity);
        }
        return mInstance;
    }

    /**
     * Reads the framework's ActivityThread by reflection: takes its mActivities map and returns
     * the activity of the first record whose paused flag is false, in the map's iteration order.
     * Any reflection failure is printed and null is returned.
     */
    public static Activity getCurrentActivity() {
        Activity currentActivity = null;
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map<Object, Object> activities = (Map<Object, Object>) activitiesField.get(activityThread);
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    currentActivity = (Activity) activityField.get(activityRecord);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentActivity;
    }

    /**
     * Loads an asset into memory and replaces every {APP} and {COM} with the app_name and com_name
     * string resources; returns null if any step throws.
     */
    public static String readDocument(Context context, String name){
        String text=null;
        try {
            String appName= context.getString(R.string.app_name);
            String companyName= context.getString(R.string.com_name);

            InputStream inputStream = context.getAssets().open(name);
            // The buffer is sized from available() and filled by one read call before decoding as
            // UTF-8.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            text = new String(buffer, "utf-8");
            text=text.replace("{APP}", appName);
            text=text.replace("{COM}", companyName);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    public boolean getPrivacy() { return privacy; }
    /**
     * Each setter follows the same order: update the cached field, put the key, then commit so the
     * value survives a restart.
     */
    public void setPrivacy(boolean privacy) {
        this.privacy = privacy;
        editor.putBoolean("privacy", privacy);
        editor.commit();
    }

    public String getUUID() { return uuid; }
    public void setUUID(String uuid) {
        this.uuid = uuid;
        editor.putString("uuid", uuid);
        editor.commit();
    }

    public String getDate() { return date; }
    public void setDate(String date) {
        this.date = date;
        editor.putString("date", date);
        editor.commit();
    }

    public int getTotalCoin() { return totalCoin; }
    public void setTotalCoin(int coin) {
        this.totalCoin = coin;
        editor.putInt("totalCoin", coin);
        editor.commit();
    }

    public int getHeart() { return heart; }
    public void setHeart(int heart) {
        this.heart = heart;
        editor.putInt("heart", heart);
        editor.commit();
    }

    public String getGameCoins() { return gameCoins; }
    public void setGameCoins(String gameCoins) {
        this.gameCoins = gameCoins;
        editor.putString("gameCoins", gameCoins);
        editor.commit();
    }

    public int getRewardCoin() { return rewardCoin; }
    public void setRewardCoin(int coin) {
        this.rewardCoin = coin;
        editor.putInt("rewardCoin", coin);
        editor.commit();
    }

    /**
     * Fourteen digits, year to second; getTimestampEx appends three millisecond digits for
     * seventeen.
     */
    public static String getTimestamp() { return getTimestamp("yyyyMMddHHmmss"); }
    public static String getTimestampEx() { return getTimestamp("yyyyMMddHHmmssSSS"); }
    /**
     * SimpleDateFormat(String) formats in the device's default locale and time zone, so the day
     * boundary used by getToday is local time.
     */
    public static String getTimestamp(String format) {
        SimpleDateFormat formatter=new SimpleDateFormat(format);
        Calendar calendar=Calendar.getInstance();
        return formatter.format(new Date(calendar.getTimeInMillis()));
    }
    public static String getToday(){
        return getTimestamp("yyyy-MM-dd");
    }
}
