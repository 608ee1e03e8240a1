package com.nd.overseas.net.entity;

/**
 * A web token from the account server: the query string to append to a page URL after "?", and
 * the token the page is opened with.
 */
public class WebTokenResult {
    private String query;
    private String token;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
