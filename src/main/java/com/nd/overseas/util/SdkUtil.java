/*
 * Static helpers for the login and account screens. They check accounts, email addresses and
 * verification codes, create random numeric passwords, and map platform values onto a set of
 * ThirdPlatformEntry objects. findPlatform is the shared step behind parsePlatformList and
 * toPlatformList; it picks an entry from the set and updates it in place, so the returned lists
 * hold the set's own objects. getBaseUrl and the screen-size getters cache their value in
 * SdkManager's shared SdkState on first use.
 */
package com.nd.overseas.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.nd.overseas.core.SdkState;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.upload.UploadConfig;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.PlatformBindInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.ThirdPlatformEntry;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class SdkUtil {
	// check account
	public static boolean checkAccount(String account) {
		if (account == null || account.trim().equals("")) {
			return false;
		}
		// The bounds are inclusive: 4 and 70 characters pass, 3 and 71 fail.
		if (account.length() < 4 || account.length() > 70) {
			return false;
		}
		if (checkEmailFormat(account)) {
			return true;
		}
		char charAt;
		for (int i = 0; i < account.length(); i++) {
			charAt = account.charAt(i);
			if (Character.isDigit(charAt)) {// 判断是数字，是汉字就返回假
				if (Pattern.matches("[\u4e00-\u9fa5]", String.valueOf(charAt))) {
					return false;
				}
			} else {
				if (charAt < 'a' || charAt > 'z') {
					return false;
				}
			}
		}
		return true;
	}

	/*
	 * 检查email 格式是否符合要求 允许 小写字母和特殊符号，不允许大写字母，长度为 4-70个字符。
	 */
	public static boolean checkEmailFormat(String email) {
		if (email == null || email.trim().equals("")) {
			return false;
		}
		if (email.length() < 4 || email.length() > 70) {
			return false;
		}
		// Requires exactly one '@', not first or last: "ab@c" passes, while "@abc", "abc@" and
		// "a@b@c" fail; nothing else about the domain is checked.
		int index = email.indexOf('@');
		if (index == -1 || email.charAt(0) == '@'
				|| email.charAt(email.length() - 1) == '@' || index != email.lastIndexOf('@')) {
			return false;
		}
		char charAt;
		for (int i = 0; i < email.length(); i++) {
			charAt = email.charAt(i);
			if (charAt >= 'A' && charAt <= 'Z') {
				// 不能有大写字母
				return false;
			}
		}
		return true;
	}
	
	/**
	 * The trimmed length must be 6, but the pattern runs on the untrimmed string, so "ab12CD"
	 * passes while " ab12CD " passes the length check and fails the pattern.
	 */
	public static boolean checkEmailVerifyCode(String code){
		if (TextUtils.isEmpty(code)){
			return false;
		}
		//6位字符
		if (TextUtils.getTrimmedLength(code) != 6){
			return false;
		}
		//数字，字母
		String format = "^[a-z0-9A-Z]+$";
		return code.matches(format);
	}

	// 检查是否是email地址
	public static boolean checkIsEmail(String str) {
		if (str == null || str.trim().equals("")) {
			return false;
		}
		if (str.length() < 4 || str.length() > 70) {
			return false;
		}
		int index = str.indexOf('@');
		if (index == -1 || str.charAt(0) == '@'
				|| str.charAt(str.length() - 1) == '@' || index != str.lastIndexOf('@')) {
			return false;
		}
		char charAt;
		for (int i = 0; i < str.length(); i++) {
			charAt = str.charAt(i);
			if (charAt >= 'A' && charAt <= 'Z') {
				return false;
			}
		}
		return true;
	}

	// create default passwrod
	public static String createRandomPassword() {
		StringBuilder builder = new StringBuilder();
		char[] charArray = "0123456789".toCharArray();
		SecureRandom random = new SecureRandom();
		// Six digits, each drawn independently with SecureRandom, so leading zeros can occur, e.g.
		// "048213".
		for (int i = 0; i < 6; i++) {
			builder.append(charArray[random.nextInt(charArray.length)]);
		}
		return builder.toString();
	}
	
	public static void filterVtcLogin(Context context,List<Platform> loginList){
		// Acts only when PlatformChecker reports VTC unavailable. It removes the first VTC entry
		// and returns at once, so the for-each loop never advances over the changed list; any
		// later VTC entries stay.
		if (!PlatformChecker.isVtcAvailable(context) && loginList != null && !loginList.isEmpty()){
			for(Platform platform : loginList){
				if (Platform.VTC == platform){
					loginList.remove(platform);
					return;
				}
			}
		}
	}
	
	/**
	 * Returns the first entry in the set whose platform equals the argument, or null. The match is
	 * changed in place: a non-empty openId overwrites its own, and its icon is set to the uc
	 * variant when isUc is true, else the login variant; platforms without a case keep their icon.
	 */
	public static ThirdPlatformEntry findPlatform(Set<ThirdPlatformEntry> set, Platform platform, String openId, boolean isUc){
		if (set == null || set.isEmpty()){
			return null;
		}
		Iterator<ThirdPlatformEntry> iterator = set.iterator();
		ThirdPlatformEntry platformInfo;
		while (iterator.hasNext()) {
			platformInfo = iterator.next();
			if (platform == platformInfo.getPlatform()) {
				if (!TextUtils.isEmpty(openId)){
					platformInfo.setOpenId(openId);
				}
				switch (platform) {
				case FACEBOOK:
					if (isUc) {
						platformInfo.setIconRes(Res.drawable.nd_icon_uc_facebook);
					} else {
						platformInfo.setIconRes(Res.drawable.nd_icon_login_facebook);
					}
					break;
				case GOOGLE:
					if (isUc){
						platformInfo.setIconRes(Res.drawable.nd_icon_uc_googleplay);
					}else {						
						platformInfo.setIconRes(Res.drawable.nd_icon_login_googleplay);
					}
					break;
				case INSTAGRAM:
					if (isUc) {
						platformInfo.setIconRes(Res.drawable.nd_icon_uc_instagram);
					}else {
						platformInfo.setIconRes(Res.drawable.nd_icon_login_instagram);
					}
					break;
				case LINE:
					if (isUc) {
						platformInfo.setIconRes(Res.drawable.nd_icon_uc_line);
					}else {
						platformInfo.setIconRes(Res.drawable.nd_icon_login_line);
					}
					break;
				case VTC:
					if (isUc) {
						platformInfo.setIconRes(Res.drawable.nd_icon_uc_vtc);
					}else {
						platformInfo.setIconRes(Res.drawable.nd_icon_login_vtc);
					}
					break;
				case GOOGLE_GAME:
					if (isUc) {
						platformInfo.setIconRes(Res.drawable.nd_icon_uc_google_game);
					}else {
						platformInfo.setIconRes(Res.drawable.nd_icon_login_google_game);
					}
					break;
				case VK:
					if (isUc) {
						platformInfo.setIconRes(Res.drawable.nd_icon_uc_vk);
					}else {
						platformInfo.setIconRes(Res.drawable.nd_icon_login_vk);
					}
					break;
				case WE_CHAT:
					if (isUc) {
						platformInfo.setIconRes(Res.drawable.nd_icon_uc_wechat);
					}else {
						platformInfo.setIconRes(Res.drawable.nd_icon_login_wechat);
					}
					break;
				default:
					break;
				}
				return platformInfo;
			}
		}
		return null;
	}
	
	/**
	 * Follows loginList's order and each item's openId when loginList is given; otherwise walks
	 * the app's default third-login list with a null openId. Platforms missing from the set are
	 * dropped, a repeated platform adds the same entry object twice, and a null set gives an empty
	 * list.
	 */
	public static List<ThirdPlatformEntry> parsePlatformList(Set<ThirdPlatformEntry> set, List<ThirdPlatformEntry> loginList, boolean forUc){
		List<ThirdPlatformEntry> list = new Vector<ThirdPlatformEntry>();
		if (set == null){
			return list;
		}
		if (loginList != null){
			int size = loginList.size();
			ThirdPlatformEntry item;
			ThirdPlatformEntry platformInfo;
			for(int i=0; i<size; i++){
				item = loginList.get(i);
				platformInfo = findPlatform(set, item.getPlatform(), item.getOpenId(), forUc);
				if (platformInfo != null){
					list.add(platformInfo);
				}
			}
		}else{
			if (!SdkManager.getInstance().getAppInfo().isDefaultThirdLoginEmpty()){
				List<Platform> defaultList = SdkManager.getInstance().getAppInfo().getDefaultThirdLoginList();
				int size = defaultList.size();
				Platform platform;
				for(int i=0; i<size; i++){
					platform = defaultList.get(i);
					ThirdPlatformEntry platformInfo = findPlatform(set, platform, null, forUc);
					if (platformInfo != null){
						list.add(platformInfo);
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * 获取app对应版本的名字
	 * @fn app对应版本的名字
	 * @param context
	 * @return String
	 */
	public synchronized static String getAppName(Context context) {
		String appName = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			int labelRes = packageInfo.applicationInfo.labelRes;
			appName = context.getResources().getString(labelRes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appName;
	}
	
	/**
     * 由品牌、ANDROID_ID 和序列号拼接生成设备标识。
     * 
     * @param context
     * @return
     */
	public static String getDeviceId(Context context){
        StringBuffer toSerialize = new StringBuffer();
        toSerialize.append(Build.BRAND);
        
        // The three values are joined with no separator; a null one is appended as the text
        // "null".
        toSerialize.append(Settings.System.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID));
        
        toSerialize.append(Build.SERIAL);
        
        return toSerialize.toString();
    }
	
	public static String getBaseUrl(){
		SdkState state = SdkManager.getInstance().getState();
		// Filled on first use and kept in the shared SdkState, so later calls get the cached URL.
		if (TextUtils.isEmpty(state.baseUrl)){
			state.baseUrl = UploadConfig.getUploadUrl();
		}
		return state.baseUrl;
	}
	
	public static int getScreenWidth(Context context){
		SdkState state = SdkManager.getInstance().getState();
		// Zero means not yet measured; the first width is kept in SdkState and returned by later
		// calls even if the display metrics change.
		if (state.screenWidth == 0){
			Context appContext = context.getApplicationContext();
			state.screenWidth = appContext.getResources().getDisplayMetrics().widthPixels;
		}
		return state.screenWidth; 
	}
	
	public static int getScreenHeight(Context context){
		SdkState state = SdkManager.getInstance().getState();
		// Same caching rule as getScreenWidth, using heightPixels.
		if (state.screenHeight == 0){
			Context appContext = context.getApplicationContext();
			state.screenHeight = appContext.getResources().getDisplayMetrics().heightPixels;
		}
		return state.screenHeight; 
	}
	
	public static String thirdPlatformListToString(boolean hasBind){
		NdUserInfo userInfo = SdkManager.getInstance().getUserInfo();
		// Returns "" without user info; otherwise a JSON array text, "[]" when the chosen list is
		// null or empty.
		if (userInfo == null){
			return "";
		}
		List<PlatformBindInfo> platformBindList = null;
		if (hasBind){
			/* 已经绑定的第三方列表 */
			platformBindList = userInfo.getHasBindPlatformList();
		}else {
			/* 未绑定的第三方列表 */
			platformBindList = userInfo.getUnBindPlatformList();
		}
		JSONArray jsonArray = new JSONArray();
		if (platformBindList != null && !platformBindList.isEmpty()){
			int i=0;
			for(PlatformBindInfo bindInfo : platformBindList){
				try{
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("thirdId", bindInfo.getThirdId());
					jsonObject.put("thirdType", bindInfo.getThirdType());
					jsonObject.put("thirdNick", bindInfo.getThirdNick());
					jsonObject.put("addTime", bindInfo.getAddTime());
					jsonArray.put(i, jsonObject);
				}catch(Exception e){
				}
				// i advances even when an entry throws, so a failed entry followed by a successful
				// one leaves a null slot and later positions are kept.
				i++;
			}
		}
		return jsonArray.toString();
	}
	
	public static List<ThirdPlatformEntry> toPlatformList(Set<ThirdPlatformEntry> set, List<PlatformBindInfo> bindList){
		// Order follows bindList; a null set or bindList gives an empty list.
		List<ThirdPlatformEntry> list = new Vector<ThirdPlatformEntry>();
		if (set == null || bindList == null){
			return list;
		}
		int size = bindList.size();
		ThirdPlatformEntry platformInfo;
		for(int i=0; i<size; i++){
			// Passing "" keeps each ThirdPlatformEntry's openId; bind types that do not map to a known
			// platform are skipped.
			platformInfo = findPlatform(set, Platform.getPlatform(bindList.get(i).getThirdType()), "", false);
			if (platformInfo != null){
				list.add(platformInfo);
			}
		}
		return list;
	}

	/**
	 * The value of the application's meta-data key as text (numbers Android stores as such are
	 * turned into text), or null when absent.
	 */
	public static String getMetaDataFromApp(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares none, and a missing key returns null;
			// only NameNotFoundException is caught.
			if (info.metaData != null && info.metaData.get(key) != null) {
				return String.valueOf(info.metaData.get(key));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
