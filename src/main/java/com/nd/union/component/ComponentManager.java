/*
 * Keeps a process-wide list of plug-in components and fans messages out to them. init reads an
 * encrypted asset, decrypts it with DesCrypto, parses a JSON array of class names and reflectively
 * instantiates each class as an IComponent. After that, lifecycle callbacks and named actions pass
 * through sendComponentMessage in list order, stopping at the first component that reports the
 * message consumed. Until init has loaded the list, sends are silently dropped.
 */
package com.nd.union.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nd.union.BuildConfig;
import com.nd.union.UnionCallback;
import com.nd.union.crypto.DesCrypto;
import com.nd.union.services.PlayServicesHelper;
import com.nd.union.util.CheckGsCallback;
import com.nd.union.util.LogUtils;
import com.nd.union.util.UnionTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 第三方组件管理器
 */

public class ComponentManager {

    /**
     * Created lazily by getInstance under a lock on the class.
     */
    private static ComponentManager instance;

    /**
     * Null until init gets past decryption and parsing; its order is the JSON array order, which
     * decides which component sees a message first.
     */
    private List<IComponent> components;

    public static ComponentManager getInstance() {
        if (instance == null) {
            synchronized (ComponentManager.class) {
                if (instance == null) {
                    instance = new ComponentManager();
                }
            }
        }
        return instance;
    }

    private ComponentManager() {
        super();
    }

    /**
     * Loads the encrypted component list from assets and instantiates each component.
     */
    public void init(Context context) {
        try {
            // A missing asset returns before the list is created, so sends stay no-ops until a
            // later init succeeds.
            byte[] bytes = UnionTool.readAssetsArray(context, "union.component.dat");
            if (bytes == null) {
                return;
            }
            // A decryption or parse failure jumps to the outer catch, which returns before the
            // Play services check and the init broadcast.
            byte[] decrypted = DesCrypto.decryptBytes(bytes, BuildConfig.DES_KEY.getBytes("UTF-8"));
            String content = new String(decrypted, "UTF-8");
            JSONArray jsonArray = new JSONArray(content);
            // A repeated init appends to the existing list instead of replacing it, so the same
            // class can end up in it twice.
            if (components == null) {
                components = new ArrayList<IComponent>();
            }

            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                String logInfo = String.format(Locale.PRC, "", i);
                String componentName = "";
                // Each entry is guarded on its own: a malformed entry, a missing key, an unknown
                // class, a class without a public no-arg constructor, or one that is not an
                // IComponent is logged and skipped while later entries still load.
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    componentName = jsonObject.getString("componentName");
                    logInfo += componentName;

                    String componentClass = jsonObject.getString("component");

                    // Classes are resolved through the application context's class loader.
                    final Class<?> componentType = context.getApplicationContext().getClassLoader().loadClass(componentClass);
                    IComponent component = (IComponent) componentType.getConstructor().newInstance();
                    components.add(component);
                    LogUtils.d(logInfo + "");
                } catch (Exception e) {
                    LogUtils.w(logInfo + "" + e.getMessage());
                    continue;
                }
            }
        } catch (Exception e) {
            LogUtils.e("" + e.getMessage());
            return;
        }

        UnionTool.checkGoogleService(context, new CheckGsCallback() {
            @Override
            public void onResult(boolean hasGs) {
                // PlayServicesHelper is set up only when the check reports Play services present.
                if (hasGs) {
                    PlayServicesHelper.init(context);
                    sendComponentMessage(context, "");
                }
            }
        }, "ComponentManager");

        // Goes to components in list order; one that returns true here keeps later components from
        // receiving init.
        sendComponentMessage(context, "init");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            // getExtras can return null, so both a null intent and an intent with no extras end up
            // as a fresh Bundle that carries only the two codes.
            Bundle extras = data == null ? new Bundle() : data.getExtras();
            if (extras == null) {
                extras = new Bundle();
            }
            // For example, requestCode 1001 with resultCode -1 arrives as
            // union_component_request_code=1001 and union_component_result_code=-1.
            extras.putInt("union_component_request_code", requestCode);
            extras.putInt("union_component_result_code", resultCode);
            sendComponentMessage(activity, "onActivityResult", extras);
        } catch (Exception ex) {
            LogUtils.w("onActivityResult " + ex.getMessage());
        }
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // savedInstanceState is not forwarded; components get only the action name and the
        // activity.
        sendComponentMessage(activity, "onCreate");
    }

    public void onDestroy(Activity activity) {
        sendComponentMessage(activity, "onDestroy");
    }

    public void onNewIntent(Activity activity, Intent intent) {
        // Setting the intent first lets components that read activity.getIntent() while handling
        // onNewIntent see the new intent.
        activity.setIntent(intent);
        sendComponentMessage(activity, "onNewIntent");
    }

    public void onPause(Activity activity) {
        sendComponentMessage(activity, "onPause");
    }

    public void onRestart(Activity activity) {
        sendComponentMessage(activity, "onRestart");
    }

    public void onResume(Activity activity) {
        sendComponentMessage(activity, "onResume");
    }

    public void onStart(Activity activity) {
        sendComponentMessage(activity, "onStart");
    }

    public void onStop(Activity activity) {
        sendComponentMessage(activity, "onStop");
    }

    /**
     * sendComponentMessage
     * 组件状态的消息回调接口，所有的组件状态通过此方法回调，这是一种Delegate模式
     */
    public void sendComponentMessage(final Context context, String action) {
        sendComponentMessage(context, action, null, null);
    }

    public void sendComponentMessage(final Context context, String action, final Bundle params) {
        sendComponentMessage(context, action, params, null);
    }

    /**
     * The first component that returns true consumes the message, and later ones never see it.
     * params and callback may be null and are passed on unchanged.
     */
    public <T> void sendComponentMessage(final Context context, String action, final Bundle params, final UnionCallback<T> callback) {
        if (components == null) {
            return;
        }

        for (IComponent component : components) {
            boolean consumed = component.sendMessage(context, action, params, callback);
            if (consumed) {
                break;
            }
        }
    }
}
