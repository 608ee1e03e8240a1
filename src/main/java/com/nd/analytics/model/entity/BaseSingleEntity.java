/*
 * Holds the fields common to one analytics event and turns them into one parameter map that both
 * toJson and buildQuery use. buildParams puts the common keys, then calls the subclass's
 * fillParams, and caches the map per thread. Later calls on that thread reuse the map until reset,
 * so setters called after the first build take effect only after reset. eventTime and timestamp
 * are not in the common map; subclasses add them if needed.
 */
package com.nd.analytics.model.entity;

import android.text.TextUtils;

import com.nd.common.utils.param.ParamUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseSingleEntity extends AnalyticsEntity<JSONObject> {

    private String eventId;
    private String appId;
    private long eventTime;
    private String externalSdkSessionId;
    private String sessionId;
    private String identityCode;
    private long timestamp;
    private String extra;
    private String category;
    /**
     * Each thread builds and keeps its own map; reset only affects the calling thread.
     */
    private ThreadLocal<HashMap<String, Object>> cache = new ThreadLocal<>();

    private Map<String, Object> buildParams() {
        Map<String, Object> map = cache.get();
        // An empty cached map counts as missing and is rebuilt, so a cleared map behaves like a
        // removed one.
        if (map != null && !map.isEmpty()) {
            return map;
        }
        map = new HashMap<>();
        // The map is cached before it is filled, and fillParams works on this same instance, so
        // keys it adds or removes stay in the cached copy.
        cache.set((HashMap<String, Object>) map);

        map.put("appId", appId);
        map.put("eventId", eventId);
        map.put("sessionId", sessionId);
        map.put("identityCode", identityCode);
        map.put("category", category == null ? "" : category);
        map.put("extra", getExtra());
        // Exception events leave externalSdkSessionId out of their parameters.
        if (!(this instanceof ExceptionEntity)) {
            map.put("externalSdkSessionId", externalSdkSessionId);
        }

        // Subclass keys go in last and can overwrite common ones; InitEntity replaces appId this
        // way.
        fillParams(map);
        return map;
    }

    protected abstract void fillParams(Map<String, Object> params);

    public void setExternalSdkSessionId(String externalSdkSessionId) {
        this.externalSdkSessionId = externalSdkSessionId;
    }

    @Override
    public String buildQuery(Map<String, Object> params, String... excludeKeys) {
        if (params == null || params.isEmpty()) {
            return ParamUtils.toQueryString(buildParams(), false, excludeKeys);
        }
        Map<String, Object> query = new HashMap<>();
        query.putAll(params);
        // Entity values are put after params, so on a shared key the entity wins: params appId=a
        // with entity appId b gives appId=b.
        query.putAll(buildParams());
        return ParamUtils.toQueryString(query, false, excludeKeys);
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * The page an event happened on is kept as its category.
     */
    public void setPageId(String pageId) {
        this.category = pageId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setIdentityCode(String identityCode) {
        this.identityCode = identityCode;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getIdentityCode() {
        return identityCode;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getEventTime() {
        return eventTime;
    }

    @Override
    public void reset() {
        if (cache.get() != null) {
            cache.get().clear();
        }
        // The map is cleared and then removed, so the next build on this thread reads the current
        // field values.
        cache.remove();
    }

    @Override
    public JSONObject toJson() {
        // Wraps the same map that buildQuery uses, so the JSON and the query hold the same keys.
        return new JSONObject(buildParams());
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getExtra() {
        // A null or empty extra is sent as an empty JSON object, {}.
        return TextUtils.isEmpty(extra) ? "{}" : extra;
    }

    public String getExternalSdkSessionId() {
        return externalSdkSessionId;
    }

    public String getCategory() {
        return category;
    }
}
