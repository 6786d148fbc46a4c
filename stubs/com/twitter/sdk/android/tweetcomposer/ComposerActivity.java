package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.twitter.sdk.android.core.TwitterSession;

/**
 * Stand-in for Twitter Kit's in-app composer: the intent opens the stand-in composer
 * ("standin.twitter.COMPOSE") with the session's user, text and image; the composer, which posts to
 * Twitter and can't run here, reports by broadcast (com.twitter.sdk.android.tweetcomposer.
 * UPLOAD_SUCCESS, UPLOAD_FAILURE or TWEET_COMPOSE_CANCEL), which a test sends.
 */
public class ComposerActivity {

    public static final String ACTION = "standin.twitter.COMPOSE";

    public static class Builder {
        private final Context context;
        private TwitterSession session;
        private String text;
        private Uri image;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder session(TwitterSession session) {
            this.session = session;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        public Intent createIntent() {
            if (session == null) {
                throw new IllegalStateException("A TwitterSession is required");
            }
            return new Intent(ACTION).setPackage(context.getPackageName()).putExtra("user_id", session.getUserId())
                    .putExtra("text", text).putExtra("image", image);
        }
    }
}
