/*
 * Every call on the proxy ends here and is turned into at most one outcome on the InvokeCallback.
 * The three Object methods are answered locally so the proxy behaves in hash maps and logs.
 * OnSupport is the only call that reaches the callback, and any other method returns null.
 */
package com.tq.base;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * The dynamic implementation of the OAID library's IIdentifierListener, which is reached by
 * reflection only. OnSupport(isSupport, supplier) hands the supplier's OAID to the callback.
 */
public class OAIDProxyInvoke implements InvocationHandler {

    public interface InvokeCallback {
        void onSuccess(String oaid);

        void onFailed(String msg);
    }

    private final InvokeCallback mCallback;

    public OAIDProxyInvoke(InvokeCallback callback) {
        mCallback = callback;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        // hashCode and equals both go by identity, so they agree with each other.
        if (name.equals("hashCode"))
            return System.identityHashCode(proxy);
        if (name.equals("equals"))
            return proxy == args[0];
        if (name.equals("toString"))
            return "OAIDProxyInvoke";
        if (name.equals("OnSupport")) {
            Object supplier = args[1];
            // Boolean.TRUE.equals treats a null or non-Boolean first argument as unsupported.
            if (!Boolean.TRUE.equals(args[0]) || supplier == null) {
                mCallback.onFailed("oaid not supported");
                return null;
            }
            // getOAID is looked up by name on the supplier's runtime class, so a supplier without
            // it throws out of invoke instead of reaching onFailed.
            Object oaid = supplier.getClass().getMethod("getOAID").invoke(supplier);
            if (oaid == null || oaid.toString().isEmpty()) {
                mCallback.onFailed("oaid is empty");
            } else {
                mCallback.onSuccess(oaid.toString());
            }
        }
        return null;
    }
}
