/*
 * Stand-in for the Facebook SDK's SharePhoto: one photo, given as a bitmap or as an image Uri.
 */
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.net.Uri;

public class SharePhoto {
    private final Bitmap bitmap;
    private final Uri imageUrl;

    private SharePhoto(Bitmap bitmap, Uri imageUrl) {
        this.bitmap = bitmap;
        this.imageUrl = imageUrl;
    }

    /**
     * Returns null for a photo with neither a bitmap nor a non-empty image Uri.
     */
    String describe() {
        if (bitmap != null) {
            return "bitmap:" + bitmap.getWidth() + "x" + bitmap.getHeight();
        }
        if (imageUrl != null && imageUrl.toString().length() > 0) {
            return "image:" + imageUrl;
        }
        return null;
    }

    public static class Builder {
        private Bitmap bitmap;
        private Uri imageUrl;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(bitmap, imageUrl);
        }
    }
}
