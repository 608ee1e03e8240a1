/*
 * Stand-in for the Facebook SDK's Sharer: holds Sharer.Result, the id of the post a share made.
 */
package com.facebook.share;

public interface Sharer {

    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
