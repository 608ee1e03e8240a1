/*
 * Builds the initialisation event. Beyond the common keys it reports app identity, SDK version and
 * channels, device hardware and identifiers, network, locale and time zone. Most values come from
 * utilities that take the context given by attachContext, so the context must be attached before
 * toJson or buildQuery. fillParams runs after the common keys are put, so it overrides appId and
 * removes identityCode, eventId and sessionId from the shared map.
 */
package com.nd.analytics.model.entity;

import android.content.Context;
import android.os.Build;

import com.nd.analytics.constant.Constant;
import com.nd.analytics.constant.ConstantParam;
import com.nd.common.utils.device.NetworkUtils;
import com.nd.common.utils.device.AddressUtils;
import com.nd.common.utils.device.AppInfoUtils;
import com.nd.common.utils.device.DeviceHelper;
import com.nd.common.utils.device.DeviceUtils;

import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class InitEntity extends BaseSingleEntity implements AnalyticsEntity.ContextAware {
    private Context context;
    private String deviceType;
    private String externalSdkVersion;

    public void setExternalSdkVersion(String externalSdkVersion) {
        this.externalSdkVersion = externalSdkVersion;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public void attachContext(Context context) {
        this.context = context;
    }

    @Override
    protected void fillParams(Map<String, Object> params) {
        // Replaces the common appId with ConstantParam.app_id, so setAppId has no effect on this
        // event.
        params.put("appId", ConstantParam.app_id);
        params.put("appVersion", AppInfoUtils.getVersionName(context));
        params.put("appVersionCode", AppInfoUtils.getVersionCode(context));
        // 应用包名
        params.put("appPackageName", AppInfoUtils.getPackageName(context));
        // 应用签名
        params.put("appPackageSign", AppInfoUtils.getSignature(context));
        // sdk版本号
        params.put("sdkVersion", Constant.SDK_VERSION);
        // 渠道编号
        params.put("channel", ConstantParam.channel);
        // 广告平台的渠道号
        params.put("adChannel", ConstantParam.adChannel);

        // The string given to setDeviceType, or null if it was never set.
        params.put("deviceType", deviceType);

        // ios 设备id
        params.put("idfa", Constant.idfa);
        // imei
        params.put("imei", DeviceUtils.getUniqueDeviceId(context));
        // mac地址
        params.put("mac", AddressUtils.getMacAddress(context));
        // imsi
        params.put("imsi", "");
        // 屏幕分辨率
        params.put("resolution", DeviceUtils.getScreenResolution(this.context));
        // cpu架构
        params.put("cpu", DeviceUtils.getCpuAbis());
        // cpu型号
        params.put("cpuType", Build.HARDWARE + " " + Build.BOARD);
        // 已安装的应用包名
        params.put("appList", "");
        // 设备品牌
        params.put("deviceBrand", DeviceUtils.getBrand());
        // 设备型号名称
        params.put("deviceModel", DeviceUtils.getDeviceMode());
        // 设备名称
        params.put("deviceName", DeviceUtils.getDeviceName());
        // 设备代号
        params.put("deviceBoard", DeviceUtils.deviceBoard());
        // 设备生产商
        params.put("deviceManufacturer", DeviceUtils.getManufacturer());
        // 固件版本
        params.put("firmwareVersion", DeviceUtils.getFirmwareVersion());
        // 系统名称
        params.put("systemName", "Android");
        // 系统版本号
        params.put("systemVersion", DeviceUtils.getSystemVersion());
        // OpenGL版本号
        params.put("openGLVersion", DeviceUtils.getOpenGLVersion(this.context));
        // 客户端的ip
        params.put("clientIp", AddressUtils.getIpAddress(context));
        // 客户端所在国家/地区
        params.put("country", Locale.getDefault().getCountry());
        // 运营商
        params.put("carrier", NetworkUtils.getCarrier(context));
        // 网络状态
        params.put("networkMode", NetworkUtils.getNetworkMode(context));
        // 客户端的时区
        try {
            // getDisplayName(false, SHORT) gives the short standard-time name, so the value does
            // not change with daylight saving; if it throws, timezone is left out of the map.
            params.put("timezone", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
        } catch (Exception ignored) {
        }
        // 客户端的系统语言
        params.put("language", Locale.getDefault().getLanguage());

        // All three identifiers below come from the DeviceHelper singleton.
        params.put("unionDeviceId", DeviceHelper.getInstance().getUnionDeviceId());
        params.put("oaid", DeviceHelper.getInstance().getOaid());
        params.put("androidId", DeviceHelper.getInstance().getAndroidId());
        params.put("externalSdkVersion", externalSdkVersion);

        // remove
        params.remove("identityCode");
        // These keys are removed after the common fill, so they are missing from the JSON, the
        // query and any BatchEntity checksum built from this event.
        params.remove("eventId");
        params.remove("sessionId");
    }
}
