/*
 * Stores string key/value pairs in one private SharedPreferences file through static methods that
 * rely on a Context saved by the constructor. Until an instance has been created, putString
 * returns false and getString returns an empty string. DeviceInfo uses it to persist the
 * identifiers it derives.
 */
package com.tq.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 记录App运行所需要的数据，且这些数据在卸载前需要保留的数据
 */
public class DeviceData {
    /**
     * Shared by both static methods; each new instance replaces it, so the most recent Context
     * passed is the one used.
     */
    protected static Context mContext;
    public DeviceData(Context context)
    {
        mContext = context;
    }

    /*将键值写入数据存储*/
    public static boolean putString(String key, String Value)
    {
        if(mContext == null)return false;
        try
        {
            SharedPreferences config = mContext.getSharedPreferences("device_id.xml",Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = config.edit();
            edit.putString(key, Value);
            // apply queues the disk write and returns at once, so true means the value is in
            // memory, not that it has reached storage.
            edit.apply();

            MyLog.LogMyMsg(key +" = "+Value);
            return true;
        }
        catch(Exception e)
        {

        }catch(Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
    public static String getString(String key)
    {
        if(mContext == null)return "";
        String ret;
        try
        {
            SharedPreferences config = mContext.getSharedPreferences("device_id.xml",Context.MODE_PRIVATE);
            // A missing key gives "", the same result as a null context or a thrown error, so
            // callers cannot tell these cases apart.
            ret = config.getString(key, "");
            Log.d("DeviceData", "Key: " + key + "      Value: " + ret);
            return ret;
        }
        catch(Exception e)
        {

        }catch(Throwable e) {
            e.printStackTrace();
        }
        return "";
    }


}
