package com.nd.union.analy;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;

import com.nd.union.IGameSDK;
import com.nd.union.UnionCallback;
import com.nd.union.component.ComponentManager;
import com.nd.union.component.IComponent;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyHelperTest {
    private final List<String> actions = new ArrayList<String>();
    private final List<Bundle> params = new ArrayList<Bundle>();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void listenToComponents() throws Exception {
        // The component list comes from an encrypted asset this tree cannot produce, so a
        // recording component is put in place directly.
        List<IComponent> components = new ArrayList<IComponent>();
        components.add(new IComponent() {
            @Override
            public <T> boolean sendMessage(Context context, String action, Bundle bundle, UnionCallback<T> callback) {
                actions.add(action);
                params.add(bundle);
                return false;
            }
        });
        setComponents(components);
    }

    @After
    public void clearComponents() throws Exception {
        setComponents(null);
    }

    @Test
    public void initFailureWithoutChannelIsAnEventWithCodeAndMessage() throws Exception {
        AnalyHelper.logOnInitFail(context, null, -2, "sdk channel implementation not found");

        assertEquals("onEvent", actions.get(0));
        Bundle event = params.get(0);
        assertEquals("union_init_fail", event.getString("eventCode"));
        assertEquals("", event.getString("category"));
        JSONObject extra = new JSONObject(event.getString("extra"));
        assertEquals(-2, extra.getInt("code"));
        assertEquals("sdk channel implementation not found", extra.getString("msg"));
    }

    @Test
    public void loginSuccessIsALoginOfTheAccountInTheChannelCategory() {
        IGameSDK channel = (IGameSDK) Proxy.newProxyInstance(IGameSDK.class.getClassLoader(),
                new Class<?>[]{IGameSDK.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return "getPlatformId".equals(method.getName()) ? "1090" : null;
                    }
                });

        AnalyHelper.logOnLoginSuccess(context, channel, "acc1");

        assertEquals("onLogin", actions.get(0));
        assertEquals("acc1", params.get(0).getString("userId"));
        assertEquals("1090", params.get(0).getString("category"));
    }

    private static void setComponents(List<IComponent> components) throws Exception {
        Field field = ComponentManager.class.getDeclaredField("components");
        field.setAccessible(true);
        field.set(ComponentManager.getInstance(), components);
    }
}
