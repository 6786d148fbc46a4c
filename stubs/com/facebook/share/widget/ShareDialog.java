package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

/**
 * Stand-in for the Facebook share dialog. show starts the stand-in share activity
 * ("standin.facebook.SHARE", request code CallbackManager.SHARE) for result, with the link, quote
 * or captions as extras; the result the app hands to its CallbackManager ends the share:
 * RESULT_OK success, RESULT_CANCELED cancel, any other result an error.
 */
public final class ShareDialog {

    public static final String ACTION = "standin.facebook.SHARE";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        // Only the content type is checked here, so link and photo content always answer true,
        // while the SDK also checks that a dialog can show that content.
        return contentType == ShareLinkContent.class || contentType == SharePhotoContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(CallbackManager.SHARE, new CallbackManager.ResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                CallbackManager.deliver(callback, resultCode, new Sharer.Result(), "Share");
            }
        });
    }

    public void show(ShareLinkContent content) {
        Bundle extras = new Bundle();
        extras.putString("link", String.valueOf(content.contentUrl));
        extras.putString("quote", content.quote);
        CallbackManager.start(activity, ACTION, extras, CallbackManager.SHARE);
    }

    public void show(SharePhotoContent content) {
        ArrayList<String> captions = new ArrayList<>();
        for (SharePhoto photo : content.photos) {
            captions.add(photo.caption);
        }
        Bundle extras = new Bundle();
        extras.putStringArrayList("captions", captions);
        CallbackManager.start(activity, ACTION, extras, CallbackManager.SHARE);
    }
}
