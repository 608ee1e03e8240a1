package com.nd.overseas.bind;

/**
 * Third-party authorisation of an already bound account.
 */
public class ThirdAuthHelper {

    /**
     * action is the Platform code the login ran on, and jsonString the platform's account as
     * ThirdLoginCallback.onSuccess gives it.
     */
    public interface AuthCallback {
        void onResult(int action, String jsonString);
    }
}
