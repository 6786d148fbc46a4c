/*
 * Opens the Facebook share dialog for a link or a photo and maps its outcome to listener codes: 0
 * for success, 41002 for cancel and 41003 for error. Photo bytes are decoded on the caller's
 * thread. A photo URL is downloaded and recompressed on a background thread, and the Bitmap
 * overload then runs on the UI thread. Before building a dialog, checkEnvironment initialises the
 * base class if needed and asks for a token when none is held. The dialog's callback is registered
 * on the base class's mCallbackManager. When ShareDialog.canShow is false, no dialog opens and the
 * listener is never called.
 */
package com.dravorio.sdk.facebook.inner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.dravorio.sdk.Listener.ShareLinkListener;
import com.dravorio.sdk.Listener.SharePhotoListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class FBShare extends FBBase {

    /**
     * Each share builds a new dialog here, so only the most recent dialog is referenced.
     */
    private ShareDialog shareDialog = null;

    private FBShare() {
        super();
    }

    /**
     * volatile makes a thread that sees a non-null value also see a fully constructed instance,
     * which the double-checked locking below depends on.
     */
    private static volatile FBShare _instance = null;

    // Double-checked locking singleton
    public static FBShare getInstance() {
        if (_instance == null) {
            synchronized (FBShare.class) {
                if (_instance == null) {
                    _instance = new FBShare();
                }
            }
        }
        return _instance;
    }

    public void shareLink(Activity activity, String url, String quote, final ShareLinkListener listener) {
        Log.i(TAG, "Call shareLink. linkUrl=" + url + ", quote=" + quote);

        checkEnvironment(activity); // recheck

        // A new callback is made for each call, so results go to the listener passed with that
        // share.
        FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if (listener != null) {
                    listener.shareLinkCallback(0, "Share link successful !");
                }
            }
            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.shareLinkCallback(41002, "Share link cancel !");
                }
            }
            @Override
            public void onError(FacebookException error) {
                if (listener != null) {
                    listener.shareLinkCallback(41003, error.getMessage());
                }
            }
        };

        shareDialog = null;
        shareDialog = new ShareDialog(activity);
        // The callback only fires through mCallbackManager, so the share outcome reaches the
        // listener by way of the base class's manager.
        shareDialog.registerCallback(mCallbackManager, shareCallback);

        // If the link dialog cannot be shown, the method returns without telling the listener.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url)).setQuote(quote).build();

            shareDialog.show(linkContent);
        }
    }

    public void sharePhoto(final Activity activity, byte[] data, int dataLen,
                           final String url, final String caption, final SharePhotoListener listener) {
        Log.i(TAG, "Call sharePhoto. length=" + dataLen + ", imageUrl=" + url + ", caption=" + caption);

        // Bytes take priority when both a buffer and a URL are given. With neither, the method
        // does nothing and the listener is not called.
        boolean isBytes = (data != null && dataLen > 0),
                isUrl   = (!TextUtils.isEmpty(url));

        if (isBytes) {
            // Only the first dataLen bytes of the array are decoded.
            Bitmap pic = BitmapFactory.decodeByteArray(data, 0, dataLen);
            sharePhoto(activity, pic, caption, listener);
        } else if (isUrl) {
            // Network reads are not allowed on the main thread, so the download runs on a plain
            // background thread, and the share goes back to the main thread. Any exception there
            // reaches the listener as 41003.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        InputStream stream = new URL(url).openStream();
                        Bitmap pic = BitmapFactory.decodeStream(stream);
                        stream.close();
                        // The download is shrunk before sharing, while still off the UI thread.
                        final Bitmap shared = compressImage(pic);
                        activity.runOnUiThread(() -> sharePhoto(activity, shared, caption, listener));
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (listener != null) {
                            activity.runOnUiThread(() -> listener.sharePhotoCallback(41003, "Share photo failed ! " + e.getMessage()));
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Must run on the UI thread because it builds and shows a dialog. The URL path in the overload
     * above posts it there.
     */
    public void sharePhoto(Activity activity, Bitmap pic, final String caption, final SharePhotoListener listener) {

        checkEnvironment(activity); // recheck

        FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if (listener != null) {
                    listener.sharePhotoCallback(0, "Share photo successful !");
                }
            }
            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.sharePhotoCallback(41002, "Share photo cancel !");
                }
            }
            @Override
            public void onError(FacebookException error) {
                if (listener != null) {
                    listener.sharePhotoCallback(41003, error.getMessage());
                }
            }
        };

        shareDialog = null;
        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(mCallbackManager, shareCallback);

        // Without a photo-capable dialog, nothing is shown and no callback is made.
        if (ShareDialog.canShow(SharePhotoContent.class)) {

            SharePhoto photo = new SharePhoto.Builder().setBitmap(pic).setCaption(caption).build();
            SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();

            shareDialog.show(content);
        }
    }

    /**
     * Returns a Bitmap decoded from the final JPEG, so the caller gets an image with the reduced
     * quality, not the compressed bytes. For example, an image that encodes to 300 KiB is
     * re-encoded at 100, then 90, and so on, stopping at the first quality whose output is under
     * 101 KiB.
     */
    private static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        int options = 100;
        // Integer division: the loop runs while the output is at least 101 KiB (103,424 bytes)
        // and the quality is not below 0. The first pass repeats quality 100, and later passes use
        // 90, 80 and so on down to 0.
        while (baos.toByteArray().length / 1024 > 100 && options >= 0) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }

        // Decoding the last encoded buffer gives a Bitmap at the original size, with the quality
        // set by the loop.
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
        return bitmap;
    }

    private void checkEnvironment(Activity activity) {
        // initialized comes from the base class, so initialisation runs once per instance no
        // matter which share method is called.
        if (!initialized) {
            super.initialize(activity, isNeedFriendsPermissions);
        }

        if (mAccessToken == null) {
            // Nothing waits for this token request: the share dialog is built right after it
            // returns.
            super.acquireValidAccessToken(activity, false, false);
        }
    }

    @Override
    protected void handleLoginFinish(int code, String message, AccessToken accessToken) {}
}
