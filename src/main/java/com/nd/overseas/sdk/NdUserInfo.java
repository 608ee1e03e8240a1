package com.nd.overseas.sdk;

import com.nd.overseas.third.login.entity.Platform;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in account. thirdPlatformType is the Platform code of the login (NONE for a guest or
 * account login), and thirdAccountList maps each bound platform to the account name shown for it.
 */
public class NdUserInfo {
    private String uin;
    private String userName;
    private String nickName;
    private String email;
    private String sessionId;
    private boolean guest;
    private int isNewUser;
    private int thirdPlatformType;
    private String thirdPlatformOpenId;
    private int bindThirdPlatformType;
    private HashMap<Platform, String> thirdAccountList = new HashMap<Platform, String>();
    private List<PlatformBindInfo> hasBindPlatformList;
    private List<PlatformBindInfo> unBindPlatformList;

    public String getUin() {
        return uin;
    }

    public void setUin(String uin) {
        this.uin = uin;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public boolean isGuest() {
        return guest;
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    /**
     * 1 when this login created the account.
     */
    public int getIsNewUser() {
        return isNewUser;
    }

    public void setIsNewUser(int isNewUser) {
        this.isNewUser = isNewUser;
    }

    public int getThirdPlatformType() {
        return thirdPlatformType;
    }

    public void setThirdPlatformType(int thirdPlatformType) {
        this.thirdPlatformType = thirdPlatformType;
    }

    /**
     * The platform of thirdPlatformType, or null when no Platform has that code.
     */
    public Platform getPlatform() {
        return Platform.getPlatform(thirdPlatformType);
    }

    public String getThirdPlatformOpenId() {
        return thirdPlatformOpenId;
    }

    public void setThirdPlatformOpenId(String thirdPlatformOpenId) {
        this.thirdPlatformOpenId = thirdPlatformOpenId;
    }

    /**
     * The Platform code of the last platform bound from the user centre.
     */
    public int getBindThirdPlatformType() {
        return bindThirdPlatformType;
    }

    public void setBindThirdPlatformType(int bindThirdPlatformType) {
        this.bindThirdPlatformType = bindThirdPlatformType;
    }

    /**
     * Never null; callers add the bound accounts to it.
     */
    public HashMap<Platform, String> getThirdAccountList() {
        return thirdAccountList;
    }

    public List<PlatformBindInfo> getHasBindPlatformList() {
        return hasBindPlatformList;
    }

    public void setHasBindPlatformList(List<PlatformBindInfo> hasBindPlatformList) {
        this.hasBindPlatformList = hasBindPlatformList;
    }

    public List<PlatformBindInfo> getUnBindPlatformList() {
        return unBindPlatformList;
    }

    public void setUnBindPlatformList(List<PlatformBindInfo> unBindPlatformList) {
        this.unBindPlatformList = unBindPlatformList;
    }

    public void cleanHasBindPlatform() {
        hasBindPlatformList = null;
    }

    public void cleanUnBindPlatform() {
        unBindPlatformList = null;
    }

    /**
     * Forgets the account: every value goes back to its initial state.
     */
    public void clear() {
        uin = null;
        userName = null;
        nickName = null;
        email = null;
        sessionId = null;
        guest = false;
        isNewUser = 0;
        thirdPlatformType = 0;
        thirdPlatformOpenId = null;
        bindThirdPlatformType = 0;
        thirdAccountList.clear();
        hasBindPlatformList = null;
        unBindPlatformList = null;
    }

    /**
     * The account as the game reads it, without the session: {"uin", "userName", "nickName",
     * "email", "isGuest", "thirdPlatformType", "thirdPlatformOpenId", "ThirdAccountList" (the
     * bound accounts, [{"thirdType", "thirdNick"}]), "userSource" (the Platform code the account
     * logged in with)}; absent values are left out. Null if the object cannot be built.
     */
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("uin", uin);
            json.put("userName", userName);
            json.put("nickName", nickName);
            json.put("email", email);
            json.put("isGuest", guest);
            json.put("thirdPlatformType", thirdPlatformType);
            json.put("thirdPlatformOpenId", thirdPlatformOpenId);
            JSONArray thirdAccounts = new JSONArray();
            for (Map.Entry<Platform, String> account : thirdAccountList.entrySet()) {
                JSONObject item = new JSONObject();
                item.put("thirdType", account.getKey().getCode());
                item.put("thirdNick", account.getValue());
                thirdAccounts.put(item);
            }
            json.put("ThirdAccountList", thirdAccounts);
            json.put("userSource", thirdPlatformType);
            return json;
        } catch (JSONException e) {
            return null;
        }
    }
}
