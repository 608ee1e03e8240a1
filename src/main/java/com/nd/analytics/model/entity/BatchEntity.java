/*
 * Groups single events for one upload. toJson puts each event's JSON at that event's index in an
 * array. buildQuery adds an allchecksum made by hashing the concatenated query strings of all
 * events. attachEntities must come first, because reset, toJson and buildQuery read the list
 * without a null check.
 */
package com.nd.analytics.model.entity;

import android.content.Context;

import com.nd.common.utils.crypto.HashUtils;
import com.nd.common.utils.param.ParamUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class BatchEntity extends AnalyticsEntity<JSONArray> implements AnalyticsEntity.ContextAware {
    private List<BaseSingleEntity> entities;

    public void attachEntities(Context context, List<BaseSingleEntity> entities) {
        this.entities = entities;
        attachContext(context);
    }

    @Override
    public void reset() {
        // Clears each child's cached map, only for the calling thread.
        int size = entities.size();
        for (int i = 0; i < size; i++) {
            entities.get(i).reset();
        }
    }

    public List<BaseSingleEntity> getEntities() {
        return entities;
    }


    public boolean isEmpty() {
        return entities == null || entities.isEmpty();
    }

    @Override
    public JSONArray toJson() {
        JSONArray array = new JSONArray();
        int size = entities.size();
        for (int i = 0; i < size; i++) {
            BaseSingleEntity single = entities.get(i);
            try {
                // If one element fails, it is skipped and the loop goes on with the next index.
                array.put(i, single.toJson());
            } catch (JSONException ignored) {
            }
        }
        return array;
    }

    @Override
    public void attachContext(Context context) {
        // A null or empty list gets no context.
        if (isEmpty()) {
            return;
        }
        int size = entities.size();
        for (int i = 0; i < size; i++) {
            BaseSingleEntity single = entities.get(i);
            // Only children that implement ContextAware, such as ExceptionEntity and InitEntity,
            // receive the context.
            if (single instanceof ContextAware) {
                ((ContextAware) single).attachContext(context);
            }
        }
    }


    @Override
    public String buildQuery(Map<String, Object> params, String... excludeKeys) {
        Map<String, Object> query = new HashMap<>();
        if (params != null) {
            query.putAll(params);
        }
        int size = entities.size();
        StringBuilder checkSum = new StringBuilder();
        for (int i = 0; i < size; i++) {
            BaseSingleEntity single = entities.get(i);
            // Each child's query is built with no extra params and no excluded keys, in list
            // order, so reordering the list changes the hashed input.
            checkSum.append(single.buildQuery(null));
        }
        // This put comes after the params, so it overrides any allchecksum key passed in.
        query.put("allchecksum", HashUtils.hash(checkSum.toString()));
        return ParamUtils.toQueryString(query, false, excludeKeys);
    }
}
