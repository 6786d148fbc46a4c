package com.facebook.share.model;

import android.graphics.Bitmap;

/** Stand-in for a photo to share on Facebook: the share stand-in passes on its caption only. */
public final class SharePhoto {

    public final String caption;

    private SharePhoto(Builder builder) {
        caption = builder.caption;
    }

    public static final class Builder {
        private String caption;

        /**
         * The bitmap is dropped here, while the Facebook SDK's builder keeps it for getBitmap.
         */
        public Builder setBitmap(Bitmap bitmap) {
            return this;
        }

        public Builder setCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
