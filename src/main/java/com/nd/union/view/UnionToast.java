/*
 * Shows a short toast with the given text on the given context; there is no state.
 */
package com.nd.union.view;

import android.content.Context;
import android.widget.Toast;

public class UnionToast {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
