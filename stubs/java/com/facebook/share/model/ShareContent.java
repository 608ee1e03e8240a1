/*
 * Stand-in for the Facebook SDK's ShareContent: the content a ShareDialog posts. describe()
 * returns what would be posted, or null if there is nothing to post.
 */
package com.facebook.share.model;

public abstract class ShareContent {

    public abstract String describe();
}
