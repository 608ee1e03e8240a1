/*
 * Stand-in for the Facebook SDK's SharePhotoContent: photos to post together. It can be posted
 * if it has at least one photo and every photo has an image.
 */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> photos;

    private SharePhotoContent(List<SharePhoto> photos) {
        this.photos = photos;
    }

    @Override
    public String describe() {
        if (photos.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder("photos:");
        for (SharePhoto photo : photos) {
            String one = photo.describe();
            if (one == null) {
                return null;
            }
            sb.append(one).append(";");
        }
        return sb.toString();
    }

    public static class Builder {
        private final List<SharePhoto> photos = new ArrayList<SharePhoto>();

        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(new ArrayList<SharePhoto>(photos));
        }
    }
}
