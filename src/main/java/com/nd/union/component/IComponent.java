package com.nd.union.component;

import android.content.Context;
import android.os.Bundle;

import com.nd.union.UnionCallback;

/**
 * A component listed in union.component.dat. ComponentManager offers each message to the
 * components in list order; returning true consumes it.
 */
public interface IComponent {
    <T> boolean sendMessage(Context context, String action, Bundle params, UnionCallback<T> callback);
}
