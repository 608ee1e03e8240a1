package com.nd.overseas.widget;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.paysdk.utils.ThreadUtils;

/**
 * Short toasts, shown on the UI thread whatever thread asks.
 */
public class NdToast {

    public static void showToast(final Context context, final String text) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    /**
     * Shows the message a request left in its listener, or the fallback text when it left none.
     */
    public static void httpToast(Context context, NdCallbackListener<?> request, int fallbackResId) {
        String message = request != null ? request.getResult() : null;
        if (TextUtils.isEmpty(message)) {
            message = context.getString(fallbackResId);
        }
        showToast(context, message);
    }
}
