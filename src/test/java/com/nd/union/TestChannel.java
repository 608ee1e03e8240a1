package com.nd.union;

import android.content.Context;

import com.nd.union.component.ComponentManager;
import com.nd.union.component.IComponent;
import com.nd.union.delegate.UnionSdkDelegate;
import com.nd.union.model.UnionOrderInfo;
import com.nd.union.model.UnionPayInfo;
import com.nd.union.model.UnionUserInfo;
import com.tq.my.GameHarness;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * A platform on BaseSDK for tests of the union base and the components apart from the account
 * SDK's platform: it uses the real union hosts, its login answers the user a test sets, and it
 * pays every order. Also puts components and the channel in place, as the encrypted component
 * list and the channel's class loading would.
 */
public class TestChannel extends BaseSDK {
    public UnionUserInfo loginUser;

    @Override
    protected String getApiHost() {
        return "https://sdk-api.example/";
    }

    @Override
    protected String getNewApiHost() {
        return "http://sdk-api-new.example";
    }

    /** ChannelConfig.json's ndAppId. */
    @Override
    protected String getChargeAppId() {
        return "1090001";
    }

    @Override
    protected int getChargePlatform() {
        return 1090;
    }

    @Override
    public void init(Context context, UnionCallback<Void> callback) {
        callback.callback(0, null);
    }

    @Override
    public void platformLogin(Context context, UnionCallback<UnionUserInfo> callback) {
        callback.callback(loginUser != null ? 0 : -2, loginUser);
    }

    @Override
    public void platformPay(Context context, UnionPayInfo payInfo, UnionOrderInfo orderInfo, UnionCallback<String> callback) {
        callback.callback(0, orderInfo.orderId);
    }

    /** The components that receive the messages. */
    public static void useComponents(IComponent... components) throws Exception {
        set(ComponentManager.class, ComponentManager.getInstance(), "components",
                new ArrayList<IComponent>(Arrays.asList(components)));
    }

    /** The channel the delegate behind UnionGameSDK uses. */
    public static void install(BaseSDK channel) throws Exception {
        set(UnionSdkDelegate.class, UnionSdkDelegate.getInstance(), "channelSdk", channel);
    }

    /** No component and no channel, as in a run of this build. */
    public static void reset() throws Exception {
        set(ComponentManager.class, ComponentManager.getInstance(), "components", null);
        install(null);
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    public static void idleUntil(Callable<Boolean> done) throws Exception {
        GameHarness.idleUntil(done);
    }
}
