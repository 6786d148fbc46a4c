package com.facebook.share.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stand-in for photos to share on Facebook. */
public final class SharePhotoContent {

    /**
     * A public field here, where the Facebook SDK's class has getPhotos.
     */
    public final List<SharePhoto> photos;

    private SharePhotoContent(Builder builder) {
        photos = Collections.unmodifiableList(new ArrayList<>(builder.photos));
    }

    public static final class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(this);
        }
    }
}
