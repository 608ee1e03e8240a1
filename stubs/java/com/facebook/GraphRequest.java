/*
 * Stand-in for the Facebook SDK's GraphRequest, for the "me" request: the Graph answers about the
 * user the access token was given to (see LoginManager), with the id, and the name and picture
 * when the "fields" parameter asks for them; the user shares nothing else. executeAsync answers
 * on the main thread, as the SDK calls back; the response's connection stands for the HTTP
 * exchange (status 200) and is never opened.
 */
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    String fields = parameters.getString("fields", "id");
                    HttpURLConnection connection = new HttpURLConnection(
                            new URL("https://graph.facebook.com/me?fields=" + Uri.encode(fields))) {
                        {
                            responseCode = HTTP_OK;
                        }

                        @Override
                        public void connect() {
                        }

                        @Override
                        public void disconnect() {
                        }

                        @Override
                        public boolean usingProxy() {
                            return false;
                        }
                    };
                    callback.onCompleted(me(fields), new GraphResponse(connection, null));
                } catch (IOException | JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    private JSONObject me(String fields) throws JSONException {
        String id = accessToken.getUserId();
        JSONObject me = new JSONObject().put("id", id);
        for (String field : fields.split(",")) {
            field = field.trim();
            if (field.equals("name")) {
                me.put("name", accessToken.userName);
            } else if (field.startsWith("picture")) {
                // picture.type(large) asks for the large picture
                String type = field.contains("type(") ? field.substring(field.indexOf("type(") + 5, field.indexOf(')')) : "normal";
                me.put("picture", new JSONObject().put("data", new JSONObject()
                        .put("url", "https://graph.facebook.com/" + id + "/picture?type=" + type)));
            }
        }
        return me;
    }
}
