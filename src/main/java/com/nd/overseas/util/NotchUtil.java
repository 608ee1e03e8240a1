/*
 * Lets a window's layout extend into the display cutout area. On Android P and later it sets the
 * short-edges cutout mode through the public API. On older releases it first tries a vendor class
 * through reflection. If any step of that throws, it falls back to a vendor Window method, and
 * each failure is only logged. A null window is ignored.
 */
package com.nd.overseas.util;

import android.os.Build;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class NotchUtil {

    /**
     *
     * @param window 需要设置的窗口
     */
    public static void addNotchScreenFlag(Window window) {
        if (window == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //android P 版本
            //设置页面全屏显示
            final WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // The params from getAttributes are changed locally; setAttributes hands them back so
            // the window applies the new mode.
            window.setAttributes(lp);
        } else {
            // 华为
            try {
                final WindowManager.LayoutParams layoutParams = window.getAttributes();
                // Class.forName throws when the vendor class is absent, which sends control to the
                // fallback in the catch block.
                Class<?> layoutParamsExCls = Class
                        .forName("com.huawei.android.view.LayoutParamsEx");
                Constructor con = layoutParamsExCls
                        .getConstructor(WindowManager.LayoutParams.class);
                Object layoutParamsExObj = con.newInstance(layoutParams);
                Method method = layoutParamsExCls
                        .getMethod("addHwFlags", int.class);
                method.invoke(layoutParamsExObj, 0x00010000);
            } catch (Exception e) {
                Log.e("NotchUtil", "hw add notch screen flag api error");
                // 小米
                try {
                    int flag = 0x00000100 | 0x00000200 | 0x00000400; //达到和刘海屏幕不干涉目的，即刘海区域是黑色的
                    // Looked up by reflection, so on a device without this method the lookup
                    // throws and the error is only logged.
                    Window.class.getMethod("addExtraFlags", int.class)
                            .invoke(window, flag);
                } catch (Exception ee) {
                    Log.e("NotchUtil", "xm add notch screen flag api error");
                }
            }

        }
    }

}
