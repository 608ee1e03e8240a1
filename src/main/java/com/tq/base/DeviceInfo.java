/*
 * Gathers device, network and app identifiers, keeping the Context and the derived IDs in static
 * fields that the constructor sets. The constructor must run after DeviceData has been given a
 * Context, because it reads and writes its values through DeviceData; it builds the persisted uuid
 * once per process and derives a permission-free identifier from it. Many getters return "", "0"
 * or "unknown" until the constructor has run, and several cache their result under a DeviceData
 * key so later calls skip the system services. The OAID flow is asynchronous: RequestOaid stores
 * the value only when the reflective library calls back, and getDeviceOaid and getDeviceUUID see
 * it only after that.
 */
package com.tq.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * 获取设备信息的类
 *
 */
public class DeviceInfo {

    /**
     * Set only by the constructor; the getters' null checks treat it as the sign that
     * initialization has happened.
     */
    protected static Context mInstance;
    /**
     * Built at most once per process by the double-checked locking in the constructor, then reused
     * by later instances.
     */
    protected static UUID uuid;

    private static String mStrImei = "";

    private static String mStrImeiEx = "";//为了不要权限而自己获取的imei，序列号等

    public DeviceInfo(Context context) {

        // A null context leaves all static state as it was, including a Context set by an earlier
        // call.
        if(context == null)
            return;
        mInstance = context;

        // When the stored value is empty, the block below writes "" back, so the key exists
        // afterwards with an empty value.
        mStrImei = DeviceData.getString("RealDeviceImei");

        Log.d("testimei", "mStrImei 11111:" + mStrImei);
        if(mStrImei.equals("") )
        {
            mStrImei = "";
            DeviceData.putString("RealDeviceImei",mStrImei);
            Log.d("testimei", "mStrImei 22222:" + mStrImei);
        }

        if (uuid == null) {
            // uuid is checked again under the class lock so that two threads constructing at once
            // cannot both generate and store different IDs.
            synchronized (DeviceInfo.class) {
                if (uuid == null) {
                    // A previously stored device_id takes priority over anything derived now,
                    // which keeps the ID the same across launches until the app data is cleared.
                    String strUuid = DeviceData.getString("device_id");
                    if(!strUuid.equals("")) {
                        uuid = UUID.fromString(strUuid);
                        DeviceData.putString("device_id", uuid.toString());
                    }
                    else
                    {
                        final String id = Settings.Secure.getString(
                                context.getContentResolver(),
                                Settings.Secure.ANDROID_ID);

                        try {
                            // An ANDROID_ID equal to this fixed literal is treated like a null
                            // one: uuid stays null and the random branch below runs.
                            if (id != null && !"9774d56d682e549c".equals(id)) {
                                // A name-based UUID: the same ANDROID_ID always maps to the same
                                // UUID, so regenerating it after stored data is lost gives the
                                // same value.
                                uuid = UUID.nameUUIDFromBytes(id
                                        .getBytes("utf8"));
                            }else Log.d("testimei", "DeviceInfo(Context context) 11111");
                            if(uuid == null || uuid.equals("") || uuid.equals("unkown")){
                                // Used when no usable ANDROID_ID was found; it is persisted
                                // straight after, so it stays fixed on later launches.
                                uuid = UUID.randomUUID();
                            }
                            DeviceData.putString("device_id", uuid.toString());
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    //为了不要权限而自己获取的imei
                    String strImeiTmp = DeviceData.getString("device_imei");
                    // A stored device_imei is reused and written back unchanged.
                    if(!strImeiTmp.equals(""))
                    {
                        mStrImeiEx = strImeiTmp;
                        DeviceData.putString("device_imei", mStrImeiEx);
                    }
                    else
                    {
                        mStrImeiEx = mStrImei;
                        // Values shorter than two characters, including the empty real IMEI, fall
                        // back to the uuid text, so this usually equals what getDeviceID returns.
                        if(mStrImeiEx == null || mStrImeiEx.length() < 2)
                            mStrImeiEx = uuid.toString();
                        DeviceData.putString("device_imei", mStrImeiEx);
                    }
                }
            }
        }
    }

    /**
     * 获取设备uuid字符串
     *
     * @return
     */
    public static String getDeviceID() {
        // Returns "" before construction; after it, the uuid in its standard 36-character text
        // form.
        if(mInstance == null)return "";
        return uuid.toString();
    }
    /**
     * 获取成员 string mStrImeiEx
     *
     * @return
     */
    public static String getDeviceImeiEx() {
        // mStrImeiEx is set only inside the constructor's one-time uuid block.
        if(mInstance == null || mStrImeiEx == null)return "";
        return mStrImeiEx;
    }
    public static String getRealDeviceImei() {
        if(mInstance == null || mStrImei == null)
        {
            Log.d("testimei", "getRealDeviceImei 11111:");
            return "";
        }
        Log.d("testimei", "getRealDeviceImei 2222:" + mStrImei);
        return mStrImei;
    }

    /**
     * 获取设备序列号
     *
     * @return
     */
    //api9以上支持
    public static String getDeviceSerial() {
        // Build.SERIAL needs API 9; older devices get the fixed marker string instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)return Build.SERIAL;
        else return "SDK8_No_Serial";
    }
    /**
     * 获取设备imei
     *
     * @return 如果无法获取，返回为空
     */
    public static String getDeviceImei() {
        String ret = "";
        // A value cached under DeviceImei is returned as is and stored again at the end.
        String strDeviceId = DeviceData.getString("DeviceImei");
        ret = strDeviceId;
        Log.d("testimei", "strDeviceId:" + strDeviceId);
        if(strDeviceId.equals(""))
        {
            // Once the constructor has run, getDeviceID returns the non-empty uuid text, so that
            // text becomes the result; the telephony branch runs only when it returns empty.
            strDeviceId = getDeviceID();
            if (strDeviceId != null && !TextUtils.isEmpty(strDeviceId))
            {
                ret = strDeviceId;
            }
            else
            {
                if(mInstance == null)return "";
                try {
                    //有些手机（没有sim卡或系统不支持）取得TelephonyManager为空
                    TelephonyManager telManager = (TelephonyManager) mInstance
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    // With no telephony service, the build serial is cached under DeviceImei and
                    // returned directly.
                    if (telManager == null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                        {
                            ret = Build.SERIAL;
                            DeviceData.putString("DeviceImei", ret);
                            return ret;
                        }
                        else return "";
                    }
                    else{
                        Log.d("testimei", "getDeviceImei11111");
                    }
                } catch(Throwable e) {
                    e.printStackTrace();
                    Log.d("DeviceData", "catch getDeviceImei");
                    return "";
                }
            }
        }
        DeviceData.putString("DeviceImei", ret);
        return ret;
    }

    /**
     * 获取设备imsi
     *
     * @return 如果无法获取，返回为空
     */
    public static String getDeviceImsi() {
        String ret = "";

        if(mInstance == null)return ret;
        // A cached IMSI is returned without checking the permission again.
        ret = DeviceData.getString("DeviceImsi");
        if(!ret.equals(""))return ret;

        try {
            TelephonyManager telManager = (TelephonyManager) mInstance
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telManager != null) {
                //6.0开始imsi需要android.permission.READ_PHONE_STATE权限
                if(PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(mInstance,Manifest.permission.READ_PHONE_STATE))
                {
                    ret = telManager.getSubscriberId();
                    // A null subscriber ID returns "" without caching, so the next call queries
                    // the system again.
                    if (ret == null) {
                        return "";
                    }
                    DeviceData.putString("DeviceImsi", ret);
                }
                else
                {
                    // Without READ_PHONE_STATE the result is "" and nothing is cached.
                    ret = "";
                }
            }
        }catch(Throwable e) {
            e.printStackTrace();
            Log.d("DeviceData", "catch getDeviceImsi");
            return "";
        }

        return ret;
    }
    //判断是否wifi连接
    public static boolean isWifiConnect() {
        if(mInstance == null)return false;
        boolean bWifiConnect = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) mInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(connectivityManager == null)
            {
                return false;
            }
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if(activeNetInfo == null)
            {
                return false;
            }
            // Only the active network's type is compared, so true means Wi-Fi is the current
            // default network.
            bWifiConnect =  (ConnectivityManager.TYPE_WIFI == activeNetInfo.getType());
        }catch(Throwable e) {
            e.printStackTrace();
            Log.d("DeviceData", "catch isWifiConnect");
        }

        return bWifiConnect;
    }
    public static String getImsiAndNetMode()
    {
        if(mInstance == null)return "unknown";
        String strMode;
        // The result joins three parts with "__", e.g. "wifi__imsi:<imsi>__<operator name>".
        if(isWifiConnect())
        {
            strMode = "wifi";
        }
        else
        {
            strMode = getMobileNetworkNameAndType();
        }
        try {
            TelephonyManager telManager = (TelephonyManager) mInstance
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telManager == null) {
                return strMode+"__has no TelephonyManager";
            }

            //6.0开始imsi需要android.permission.READ_PHONE_STATE权限
            String strImsi = null;
            String strOperator = null;
            if(PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(mInstance,Manifest.permission.READ_PHONE_STATE))
            {
                strImsi = telManager.getSubscriberId();
                strOperator = telManager.getSimOperatorName();
            }
            // The operator is checked before the IMSI; without the permission both stay null,
            // giving e.g. "wifi__imsi:has no simOperatorName__null".
            if(strOperator == null)
            {
                return strMode+"__"+"imsi:"+"has no simOperatorName"+"__"+strOperator;
            }
            if (strImsi == null) {
                return strMode+"__"+"imsi:"+"has no imsi"+"__"+strOperator;
            }

            return strMode+"__"+"imsi:"+strImsi+"__"+strOperator;
        }catch(Throwable e) {
            e.printStackTrace();
            Log.d("DeviceData", "catch getImsiAndNetMode");
        }
        // Reached only after a thrown error.
        return "unknown";
    }
    //获取手机网络名字和数字
    public static String getMobileNetworkNameAndType() {
        if(mInstance == null)return "unknown";
        TelephonyManager telManager = null;
        try {
            telManager = (TelephonyManager) mInstance
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telManager == null) {
                return "unknown";
            }

            int nNetworkType = telManager.getNetworkType();

            // Types not listed here, such as NETWORK_TYPE_NR, fall through to "unknown", which
            // differs from the "NETWORK_TYPE_UNKNOWN" string returned for the explicit unknown
            // constant.
            switch (nNetworkType) {
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    return "NETWORK_TYPE_UNKNOWN";
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return "2G_NETWORK_TYPE_GPRS(100 kbps)";
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return "2G_NETWORK_TYPE_EDGE(50-100 kbps)";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return "3G_NETWORK_TYPE_UMTS(400-7000 kbps)";
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return "3G_NETWORK_TYPE_HSDPA(2-14 Mbps)";
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return "3G_NETWORK_TYPE_HSPA(700-1700 Mbps)";
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return "3G_NETWORK_TYPE_HSUPA(1-23 Mbps)";
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return "2G_NETWORK_TYPE_CDMA(14-64 kbps)";
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return "3G_NETWORK_TYPE_EVDO_0(400-1000 kbps)";
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return "3G_NETWORK_TYPE_EVDO_A(600-1400 kbps)";
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return "3G_NETWORK_TYPE_EVDO_B(5 Mbps)";
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return "2G_NETWORK_TYPE_1xRTT(50-100 kbps)";
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return "3G_NETWORK_TYPE_EHRPD(1-2 Mbps)";
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2G_NETWORK_TYPE_IDEN(25 kbps)";
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "3G_NETWORK_TYPE_HSPAP(10-20 Mbps)";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G_NETWORK_TYPE_LTE(10+ Mbps)";
            }

        }catch(Throwable e) {
            e.printStackTrace();
            Log.d("DeviceData", "catch getMobileNetworkNameAndType");
        }

        return "unknown";
    }
    //获取网络模式编码：无网络或其他情况为0，wifi为10
    //移动网络时，十位表示网速（高速为6，否则为5），个位表示运营商（移动3，联通1，电信2，其他0）
    public static String getDeviceNetMode() {
        if(mInstance == null)return "0";
        try
        {
            //判断网络
            ConnectivityManager connectivityManager = (ConnectivityManager) mInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(connectivityManager == null)
            {
                return "0";
            }
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if(activeNetInfo == null)
            {
                return "0";
            }
            int nType = activeNetInfo.getType();
            // Wi-Fi returns "10" before the telephony service is touched.
            if( ConnectivityManager.TYPE_WIFI == nType)
            {
                return "10";
            }
            else if(nType == ConnectivityManager.TYPE_MOBILE)
            {
                //判断运营商
                TelephonyManager telManager = (TelephonyManager) mInstance
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (telManager == null) {
                    return "0";
                }
                String strImsi = null;
                if(PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(mInstance,Manifest.permission.READ_PHONE_STATE))
                {
                    strImsi = telManager.getSubscriberId();
                }

                //判断网路速度
                boolean bFastNetwork = isFastMobileNetwork(mInstance);

                if(null != strImsi)
                {
                    //移动
                    if(strImsi.startsWith("46000") || strImsi.startsWith("46002") || strImsi.startsWith("46007")){
                        if(bFastNetwork)
                            return "63";
                        else
                            return "53";
                    }
                    //联通
                    if(strImsi.startsWith("46001") ){
                        if(bFastNetwork)
                            return "61";
                        else
                            return "51";
                    }
                    //电信
                    if(strImsi.startsWith("46003") ){
                        if(bFastNetwork)
                            return "62";
                        else
                            return "52";
                    }
                }
                if(bFastNetwork)
                    return "60";
                else
                    return "50";
            }

            //其他情况
            return "0";
        }
        catch(Throwable e)
        {
            e.printStackTrace();
            Log.d("DeviceData", "catch getDeviceNetMode");
        }

        return "0";
    }

    //判断当前移动网络是否为高速网络
    private static boolean isFastMobileNetwork(Context context) {
        int nNetworkType;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) (context
                    .getSystemService(Context.TELEPHONY_SERVICE));
            if (telephonyManager == null) {
                return false;
            }

            nNetworkType = telephonyManager.getNetworkType();

        } catch (Throwable e) {
            e.printStackTrace();
            Log.d("DeviceData", "catch isFastMobileNetwork");
            return false;
        }

        // Types not listed, such as NETWORK_TYPE_NR, fall to default and count as slow.
        switch (nNetworkType) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return false;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return false; // ~ 100 kbps
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return false; // ~ 50-100 kbps
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return true; // ~ 400-7000 kbps
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return false; // ~ 14-64 kbps
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return true; // ~ 400-1000 kbps
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return true; // ~ 600-1400 kbps
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return false; // ~ 50-100 kbps
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return true; // ~ 2-14 Mbps
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return true; // ~ 700-1700 kbps
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return true; // ~ 1-23 Mbps
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return true; // ~ 1-2 Mbps
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return true; // ~ 5 Mbps
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return true; // ~ 10-20 Mbps
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false; // ~25 kbps
            case TelephonyManager.NETWORK_TYPE_LTE:
                return true; // ~ 10+ Mbps
            default:
                return false;
        }
    }

    /**
     * 获取设备IP地址
     * 需要 ACCESS_WIFI_STATE 权限
     * @return
     */
    public static String getDeviceIP() {
        String ip = "";

        if(mInstance == null)return ip;
        try {
            WifiManager wifiManager = (WifiManager) mInstance.getSystemService(Context.WIFI_SERVICE);
            if(wifiManager==null)return ip;
            WifiInfo info = wifiManager.getConnectionInfo();
            if(info==null) return ip;
            int ipAddress = info.getIpAddress();
            // A zero means Wi-Fi reports no address, so the address is taken from the network
            // interfaces instead, which can be a mobile-data address.
            if(ipAddress == 0){
                ip = getLocalIpAddressV4();
                return ip;
            }
            ip = intToIp(ipAddress);
        }catch(Throwable e) {
            e.printStackTrace();
            Log.d("DeviceData", "catch getDeviceIP");
        }

        return ip;
    }

    private static String getLocalIpAddressV4() {
        try {
            // Returns the first non-loopback IPv4 address found, in the order the interfaces and
            // their addresses are enumerated.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                for (Enumeration<InetAddress> enumIpAddr = en.nextElement().getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            return "";
        }
        // The loopback text is returned when no interface has a qualifying address; a
        // SocketException gives "" instead.
        return "127.0.0.1";
    }

    private static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    /**
     * 获取本机mac地址
     * 需要 ACCESS_WIFI_STATE 权限
     * @return
     */
    public static String getLocalMacAddress() {
        String strMacAddress = "";

        // From API 23 the result is always "", returned before the cache is read.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
        {
            return strMacAddress;
        }

        if(mInstance == null)return strMacAddress;
        try {
            strMacAddress = DeviceData.getString("MacAddress");
            if(!strMacAddress.equals(""))
                return strMacAddress;

            WifiManager wifiManager = (WifiManager) mInstance.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null)return strMacAddress;
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null) return strMacAddress;
            strMacAddress = wifiInfo.getMacAddress();
            // Whatever Wi-Fi reports is cached, so later calls return it without querying Wi-Fi
            // again.
            DeviceData.putString("MacAddress",strMacAddress);

        }catch(Throwable e) {
            e.printStackTrace();
            Log.d("DeviceData", "catch getLocalMacAddress");
        }

        return strMacAddress;
    }

    /**
     * 获取iccid，以设备序列号代替
     *
     * @return
     */
    public static String getDeviceIccid() {
        return getDeviceSerial();
    }

    public static String getOsBuildModel() {
        return android.os.Build.MODEL;
    }

    public static String getOsBuildVersionRelease() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getOsBuildVersionSDK() {
        // Build.VERSION.SDK is the API level as a string, e.g. "29".
        return android.os.Build.VERSION.SDK;
    }

    public static String getVersionName()
    {
        if(mInstance == null)return "";
        String versionName = "";
        try {
            versionName = mInstance.getPackageManager().getPackageInfo(
                    mInstance.getPackageName(), 0).versionName;
        } catch (Exception e) {
            System.out.println("getBinVersionName error:" + e.getMessage());
        }
        return versionName;
    }

    public static int  getVersionCode() {
        // -1 means either the constructor has not run or the package lookup failed.
        if(mInstance == null)return -1;
        int versionCode =-1 ;
        try {
            versionCode = mInstance.getPackageManager().getPackageInfo(
                    mInstance.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            System.out.println("getBinVersionName error:" + e.getMessage());
        }
        return versionCode;
    }

    public static void RequestOaid() {
        String deviceOaid = DeviceData.getString("DeviceOaid");
        // An OAID already stored skips the request; onFailed stores nothing, so the next call
        // tries again.
        if (!deviceOaid.equals("")) return ;
        getDeviceOAID(mInstance, new OAIDProxyInvoke.InvokeCallback() {
            @Override
            public void onSuccess(String oaid) {

                DeviceData.putString("DeviceOaid", oaid);
            }

            @Override
            public void onFailed(String s) {
            }
        });
    }

    public static String getDeviceOaid() {

        Log.e("sjmy", "-------- getDeviceOaid   " + DeviceData.getString("DeviceOaid"));
        // Reads the cache only: "" until the callback from RequestOaid has stored a value.
        return DeviceData.getString("DeviceOaid");
    }

    public static String getDeviceUUID() {
        String strUUID = DeviceData.getString("device_uuid2");
        if (strUUID.equals("")) {
            // strBoard is "35" followed by 13 digits, each the last digit of a Build field's
            // length, e.g. a BRAND of "google" (length 6) contributes 6, 15 characters in all.
            try {
                //取得主板相关的编码并生成字符串，作为uuid的前半截
                String strBoard = "35" + Build.BOARD.length()%10+ Build.BRAND.length()%10 + Build.CPU_ABI.length()%10 +
                        Build.DEVICE.length()%10 + Build.DISPLAY.length()%10 + Build.HOST.length()%10 + Build.ID.length()%10 + Build.MANUFACTURER.length()%10
                        + Build.MODEL.length()%10 + Build.PRODUCT.length()%10 + Build.TAGS.length()%10 + Build.TYPE.length()%10 + Build.USER.length()%10;

                //取得oaid（依次退回android_id、serial）并生成编码，作为uuid的后半截
                String strSerialNum = getDeviceOaid();

                // Sources are tried in order (stored OAID, then ANDROID_ID, then build serial,
                // then a random UUID), each used only if checkValue accepts it.
                if(!checkValue(strSerialNum)) {
                    Log.e("sjmy", "-------- oaid   error  get android_id");
                    strSerialNum = Settings.Secure.getString(mInstance.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
                // The same fixed ANDROID_ID literal rejected in the constructor is rejected here
                // as well.
                if(!checkValue(strSerialNum) || "9774d56d682e549c".equals(strSerialNum)) {
                    Log.e("sjmy", "-------- android_id   error  get serial");
                    // SERIAL is read by reflection; if the field holds null, toString throws and
                    // the catch below produces a random UUID.
                    strSerialNum = android.os.Build.class.getField("SERIAL").get(null).toString();
                }
                if(!checkValue(strSerialNum)) {
                    //如果没有取得serial信息，就随机一个
                    Log.e("sjmy", "-------- serial   error  get randomUUID");
                    strSerialNum = UUID.randomUUID().toString();
                }
                // Each 32-bit hash is sign-extended to fill one 64-bit half, e.g. a positive hash
                // leaves the top 32 bits of its half zero; the same board digits and serial always
                // give the same UUID.
                strUUID = new UUID(strBoard.hashCode(), strSerialNum.hashCode()).toString();
            } catch (Exception e) {
                // Any failure, including a null mInstance, gives a random UUID, which is persisted
                // like a derived one.
                strUUID = UUID.randomUUID().toString();
            } catch (Throwable  e) {
                strUUID = UUID.randomUUID().toString();
            }

            // Once stored, this value is returned on every later call, even if an OAID becomes
            // available afterwards.
            DeviceData.putString("device_uuid2", strUUID);
        }

        Log.e("sjmy", "-------- getDeviceUUID   " + DeviceData.getString("device_uuid2"));
        return strUUID;
    }

    /**
     * Rejects null, empty, and the exact literals "unkown", "unknown", "UNKOWN", "null" and
     * "NULL". The comparison is case-sensitive.
     */
    private static boolean checkValue(String text) {
        return text != null && !text.equals("unkown") && !text.equals(android.os.Build.UNKNOWN) && text.length() != 0 && !text.isEmpty() && !text.equals("UNKOWN") && !text.equals("null") && !text.equals("NULL");
    }

    public static void getDeviceOAID(Context context, OAIDProxyInvoke.InvokeCallback callback) {
        try {
            // Class.forName throws when the library is not on the classpath, and the catch at the
            // end turns that into onFailed.
            Class<?> jLibrary = Class.forName("com.bun.miitmdid.core.JLibrary");
            if (jLibrary != null) {
                Method initEntryMethod = jLibrary.getDeclaredMethod("InitEntry", Context.class);
                if (initEntryMethod != null) {
                    initEntryMethod.setAccessible(true);
                    // The static InitEntry is called with a null receiver first; only after that
                    // is an MdidSdk instance created and InitSdk called on it.
                    initEntryMethod.invoke(null, context);
                } else {
                    callback.onFailed("com.bun.miitmdid.core.JLibrary.InitEntry() is unfound!");
                    return;
                }
            } else {
                callback.onFailed("com.bun.miitmdid.core.JLibrary is unfound!");
                return;
            }
            Class<?> mdidSDK = Class.forName("com.bun.miitmdid.core.MdidSdk");
            Class<?> iIdentifierListener = Class.forName("com.bun.supplier.IIdentifierListener");
            if (mdidSDK != null && iIdentifierListener != null) {
                OAIDProxyInvoke oaidProxy = new OAIDProxyInvoke(callback);
                // A dynamic proxy implements the listener interface and passes every call on it to
                // OAIDProxyInvoke, which holds the callback; the result arrives through that
                // listener rather than as a return value.
                Object iIdentifierListenerImpl = Proxy.newProxyInstance(iIdentifierListener.getClassLoader(), new Class[]{iIdentifierListener}, oaidProxy);
                Method initMethod = mdidSDK.getDeclaredMethod("InitSdk", Context.class, iIdentifierListener);
                if (initMethod != null) {
                    initMethod.setAccessible(true);
                    Object instance = mdidSDK.newInstance();
                    initMethod.invoke(instance, context, iIdentifierListenerImpl);
                } else {
                    Log.e("sjmy", "InitSdk is unfound!");
                    callback.onFailed("InitSdk is unfound!");
                }
            } else {
                Log.e("sjmy", "com.bun.miitmdid.core.MdidSdk is unfound!");
                callback.onFailed("com.bun.miitmdid.core.MdidSdk is unfound!");
            }
        } catch (Throwable err) {
            Log.e("sjmy", "init oaid err:" + err.getMessage());
            // Any Throwable, including a missing class or a failure inside an invoked method, is
            // reported through onFailed with its message.
            callback.onFailed("init oaid err:" + err.getMessage());
            err.printStackTrace();
        }
    }
}
