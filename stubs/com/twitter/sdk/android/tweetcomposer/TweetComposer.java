package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

/**
 * Stand-in for Twitter Kit's composer through the Twitter app: the intent sends the text, link and
 * image to the app "com.twitter.android"; the app calling it reads that activity's result.
 */
public class TweetComposer {

    public static class Builder {
        private String text;
        private URL url;
        private Uri image;

        public Builder(Context context) {
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        public Intent createIntent() {
            String all = text == null ? "" : text;
            if (url != null) {
                all = all.isEmpty() ? url.toString() : all + " " + url;
            }
            // This stub always aims at the Twitter app; Twitter Kit, when that app can't take the
            // share, falls back to a web tweet intent.
            Intent intent = new Intent(Intent.ACTION_SEND).setPackage("com.twitter.android")
                    .putExtra(Intent.EXTRA_TEXT, all).setType(image == null ? "text/plain" : "image/*");
            if (image != null) {
                intent.putExtra(Intent.EXTRA_STREAM, image);
            }
            return intent;
        }
    }
}
