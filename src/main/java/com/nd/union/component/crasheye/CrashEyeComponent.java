/*
 * Routes string actions from the component framework to the Crasheye crash-reporting library:
 * initialisation, breadcrumbs, extra key/value data and a user identifier. Each action is handled
 * at once on the calling thread, the callback is never used, and sendMessage returns false
 * whatever the action.
 */
package com.nd.union.component.crasheye;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.nd.union.UnionCallback;
import com.nd.union.component.IComponent;
import com.nd.union.util.LogUtils;
import com.nd.union.util.UnionTool;
import com.xsj.crasheye.Crasheye;

import java.util.Set;

public class CrashEyeComponent implements IComponent
{
    @Override
    public <T> boolean sendMessage(Context context, String action, Bundle params, UnionCallback<T> callback)
    {
        // A null or empty action, or one not in the switch, does nothing.
        if (!TextUtils.isEmpty(action))
        {
            switch (action)
            {
                case "init": init(context);break;
                case "leaveBreadcrumb": leaveBreadcrumb(params);break;
                case "addExtraData": addExtraData(params);break;
                case "setUserIdentifier": setUserIdentifier(params);break;
            }
        }

        return false;
    }

    private void init(Context context)
    {
        // The app key is read through UnionTool from the meta-data entry crasheye_key and passed
        // with the context to Crasheye.
        String appKey = UnionTool.getStringMeta(context, "crasheye_key");
        Crasheye.initWithNativeHandle(context, appKey);
    }

    private void leaveBreadcrumb(Bundle params) {
        // Expects non-null params; a missing or empty breadcrumb is not forwarded.
        String breadcrumb = params.getString("breadcrumb");
        if(!TextUtils.isEmpty(breadcrumb)){
            LogUtils.d("breadcrumb:" + breadcrumb);
            Crasheye.leaveBreadcrumb(breadcrumb);
        }
    }

    private void addExtraData(Bundle params) {
        if(params != null){
            try {
                // Every key is forwarded as a string, so a value stored under another type comes
                // back as null from getString; any exception is printed and ends the loop, so the
                // remaining keys are not sent.
                Set<String> keySet = params.keySet();
                for (String key : keySet) {
                    String value = params.getString(key);
                    LogUtils.d("key:" + key + ";value:" + value);
                    Crasheye.addExtraData(key,value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setUserIdentifier(Bundle params) {
        // Like leaveBreadcrumb, this needs non-null params and ignores a missing or empty
        // identifier.
        String userIdentifier = params.getString("userIdentifier");
        if(!TextUtils.isEmpty(userIdentifier)){
            Crasheye.setUserIdentifier(userIdentifier);
        }
    }
}
