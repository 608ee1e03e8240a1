package com.nd.union.model;

/**
 * The logged-in account as the union SDK reports it to the game.
 */
public class UnionUserInfo {
    public String accountId;
    public String token;
    public int platform;
    public String extra;
}
