package com.nd.union;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnionGameSDKTest {

    @Test(expected = RuntimeException.class)
    public void initRejectsNullCallback() {
        UnionGameSDK.init(RuntimeEnvironment.getApplication(), null);
    }
}
