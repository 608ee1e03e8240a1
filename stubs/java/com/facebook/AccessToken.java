/*
 * Stand-in for the Facebook SDK's AccessToken: the token a login gives and the user it was given
 * to. The user's name is the stand-in's own: the Graph stand-in answers it for this token.
 */
package com.facebook;

public class AccessToken {
    private final String token;
    private final String userId;
    final String userName;

    public AccessToken(String token, String userId, String userName) {
        this.token = token;
        this.userId = userId;
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
