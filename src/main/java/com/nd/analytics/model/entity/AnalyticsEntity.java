/*
 * Base type for analytics payloads: each subclass renders itself as JSON of type T, or as a query
 * string made of extra params plus its own fields, and reset drops any cached state. It also
 * carries an enabled flag and an insert error listener, which it only stores and returns.
 */
package com.nd.analytics.model.entity;

import android.content.Context;

import com.nd.analytics.storage.ErrorListener;

import java.util.Map;

public abstract class AnalyticsEntity<T> {
    private boolean enabled;
    private ErrorListener insertListener;

    public abstract T toJson();

    /**
     * excludeKeys names keys to leave out of the resulting query string.
     */
    public abstract String buildQuery(Map<String, Object> params, String... excludeKeys);

    public abstract void reset();

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * BatchEntity uses this to hand a Context to each child entity that implements it.
     */
    public interface ContextAware {
        void attachContext(Context context);
    }

    public ErrorListener getInsertListener() {
        return insertListener;
    }

    public void setInsertListener(ErrorListener insertListener) {
        this.insertListener = insertListener;
    }
}
