/*
 * Shares an image to LINE, Twitter or Instagram, taking it from raw bytes or from a URL that is
 * downloaded. Each public method first checks that the target is available; if not, it reports a
 * failure code through the listener and queues nothing. Otherwise it moves the work onto
 * ThreadPoolManager.EXECUTOR, writes the image to a file, turns it into a Uri and hands it to the
 * target app or helper. Bytes are tried first, and the URL only when the bytes are null or no file
 * came from them. Listener callbacks made inside the task run on a pool thread.
 */
package com.dravorio.sdk.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.dravorio.sdk.Listener.SharePhotoListener;
import com.dravorio.sdk.PZType;
import com.dravorio.sdk.twitter.PZTwitterHelper;

import java.io.File;
import java.io.IOException;

/**
 * 分享工具类
 */
public class ShareUtils {

    /**
     * 通过line分享图片
     *
     * @param context  上下文
     * @param listener 回调
     */
    public static void sharePhotoByLine(final Context context,
                                        final byte[] imageData, final String imageUrl,
                                        final SharePhotoListener listener) {
        // Code 45001 is returned when the LINE package is absent.
        if (!Utils.isPackageInstalled(context, "jp.naver.line.android")) {
            if (listener != null) {
                listener.sharePhotoCallback(45001,
                        "Line application is not installed");
            }
            return;
        }
        // An explicit component sends the intent to this one LINE activity rather than to any app
        // that accepts ACTION_SEND.
        final ComponentName componentName = new ComponentName(
                "jp.naver.line.android",
                "jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity");
        // The task runs on EXECUTOR, whose DiscardPolicy drops it when the pool and its queue are
        // full; the listener then gets no callback.
        ThreadPoolManager.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (imageData != null) {
                    File imageFile = PZUtils.bytesToImageFile(context,
                            imageData);
                    if (imageFile != null && imageFile.isFile()) {
                        Uri uri = PZUtils.getImageContentUri(context, imageFile);
                        // Success is reported once startActivity returns, not when the user
                        // finishes sharing.
                        sharePhotoByLine(context, uri, componentName);
                        if (listener != null) {
                            listener.sharePhotoCallback(0,
                                    "share photo by line success");
                        }
                        return;
                    }
                }
                // When the bytes gave no file and imageUrl is empty, the task ends without any
                // callback.
                if (!TextUtils.isEmpty(imageUrl)) {
                    Bitmap bit = PZUtils.downloadBitmap(imageUrl, 5);
                    try {
                        // LINE and Twitter both write to the file name temp2.png, while Instagram
                        // uses temp3.png.
                        File temImgFile = PZUtils.saveFile(context, bit, "temp2.png");
                        if (temImgFile != null) {
                            Uri uri = PZUtils.getImageContentUri(context, temImgFile);
                            sharePhotoByLine(context, uri, componentName);
                            if (listener != null) {
                                listener.sharePhotoCallback(0,
                                        "share photo by line success");
                            }
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Reached when saving threw IOException or returned null; code 45003 is
                    // reported.
                    if (listener != null) {
                        listener.sharePhotoCallback(45003,
                                "Params is not valid");
                    }
                }
            }
        });
    }

    /**
     * Overload of the public method, told apart by its Uri parameter; it only launches the
     * activity and reports nothing itself.
     */
    private static void sharePhotoByLine(Context context, Uri uri,
                                         ComponentName componentName) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/jpeg,image/png");
        intent.setComponent(componentName);
        context.startActivity(intent);
    }

    /**
     * 通过twitter分享图片
     *
     * @param activity  上下文
     * @param imageData 图片数据集
     * @param imageUrl  url地址
     * @param caption   分享文本配置
     * @param listener  回调
     */
    public static void sharePhotoByTwitter(final Activity activity,
                                           final byte[] imageData, final String imageUrl, final String caption, final String linkUrl, final SharePhotoListener listener) {
        // Availability here is a plugin check, not a package check. Code 41003 is also used later
        // for invalid parameters.
        if (!Utils.isSupported(PZType.PZPlugin.PZ_TWITTER)) {
            if (listener != null) {
                listener.sharePhotoCallback(41003, "Twitter is not support!");
                Logger.i("Twitter is not support!");
            }
            return;
        }
        ThreadPoolManager.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (imageData != null) {
                    File imageFile = PZUtils.bytesToImageFile(activity,
                            imageData);
                    if (imageFile != null && imageFile.isFile()) {
                        // With the Twitter app installed the image goes as a content Uri,
                        // otherwise as a file Uri. The helper receives the listener and reports
                        // the result itself.
                        Uri uri = (Utils.isPackageInstalled(activity, "com.twitter.android")) ? PZUtils.getImageContentUri(activity, imageFile) : Uri.fromFile(imageFile);
                        PZTwitterHelper.getInstance().sharePhotoByTwitter(activity, uri, caption, linkUrl, listener);
                        return;
                    }
                }
                if (!TextUtils.isEmpty(imageUrl)) {
                    Bitmap bit = PZUtils.downloadBitmap(imageUrl, 5);
                    try {
                        File temImgFile = PZUtils.saveFile(activity, bit,
                                "temp2.png");
                        if (temImgFile != null) {
                            Uri uri = (Utils.isPackageInstalled(activity, "com.twitter.android")) ? PZUtils.getImageContentUri(activity, temImgFile) : Uri.fromFile(temImgFile);
                            // The URL branch passes an empty link in place of linkUrl.
                            PZTwitterHelper.getInstance().sharePhotoByTwitter(activity, uri, caption, "", listener);
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (listener != null) {
                        // Same code 41003 as the unsupported case, so callers cannot tell the two
                        // apart by code.
                        listener.sharePhotoCallback(41003, "Params is not valid");
                    }
                }
            }
        });
    }

    /**
     * 通过ins分享图片
     *
     * @param activity 上下文
     * @param listener 回调
     */
    public static void sharePhotoByInstagram(final Activity activity,
                                             final byte[] imageData, final String imageUrl,
                                             final SharePhotoListener listener) {
        // Code 44001 is returned when the Instagram package is absent.
        if (!Utils.isPackageInstalled(activity, "com.instagram.android")) {
            if (listener != null)
                listener.sharePhotoCallback(44001, "Instagram app is not installed");
            return;
        }
        ThreadPoolManager.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (imageData != null) {
                    File imageFile = PZUtils.bytesToImageFile(activity,
                            imageData);
                    if (imageFile != null && imageFile.isFile()) {
                        // In the bytes branch success is reported before the share is started; in
                        // the URL branch it is reported after.
                        if (listener != null) {
                            listener.sharePhotoCallback(0,
                                    "Share by instagram success");
                        }
                        PZUtils.sharePhotoByIns(activity, PZUtils.getImageContentUri(activity, imageFile));
                        return;
                    }
                }
                if (!TextUtils.isEmpty(imageUrl)) {
                    Bitmap bit = PZUtils.downloadBitmap(imageUrl, 5);
                    try {
                        File temImgFile = PZUtils.saveFile(activity, bit,
                                "temp3.png");
                        if (temImgFile != null) {
                            PZUtils.sharePhotoByIns(activity, PZUtils.getImageContentUri(activity, temImgFile));
                            if (listener != null) {
                                listener.sharePhotoCallback(0,
                                        "Share by instagram success");
                            }
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Last fallback after saving fails: getImageUri is tried with the URL itself.
                    // A Uri from it starts the share with no success callback, and a null Uri
                    // gives code 44003.
                    Uri uri = PZUtils.getImageUri(activity, imageUrl);
                    if (uri != null) {
                        PZUtils.sharePhotoByIns(activity, uri);
                    } else {
                        if (listener != null) {
                            listener.sharePhotoCallback(44003,
                                    "Params is not valid");
                        }
                    }
                }
            }
        });
    }
}
