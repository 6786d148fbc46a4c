/*
 * Holds helpers that share only the application Context: manifest meta-data lookup, an HTTP image
 * fetch, image files in the app cache, and a client uuid kept in private SharedPreferences. The
 * image helpers chain by their types: downloadBitmap gives a Bitmap for saveFile, whose File goes
 * to getImageContentUri, whose Uri goes to sharePhotoByIns. getDeviceUUID creates the uuid lazily
 * through refreshDeviceUUID, and setDeviceUuid lets the value the server sends back overwrite it.
 */
package com.dravorio.sdk.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Meta-data, image files for sharing, and the stored client uuid the account server knows this
 * install by.
 */
public class PZUtils {

    /**
     * Changing either name loses the stored value, so every install would make a new uuid on its
     * next getDeviceUUID call.
     */
    private static final String PREFS = "pz_device";
    private static final String KEY_CLIENT_UUID = "client_uuid";

    /**
     * The application's manifest meta-data value for the key, or null.
     */
    public static Object getMetaData(Context context, String key) {
        try {
            // Without GET_META_DATA, info.metaData stays null; an unknown package gives null
            // instead of an exception.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Downloads an image; null when it can't be had within the timeout (seconds, for connecting and
     * again for reading) or isn't an image.
     */
    public static Bitmap downloadBitmap(String url, int timeoutSeconds) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Seconds become milliseconds for both timeouts: a timeout of 5 allows 5000 ms to
            // connect and 5000 ms for each blocking read, so a whole slow download can take longer
            // than 5 seconds.
            connection.setConnectTimeout(timeoutSeconds * 1000);
            connection.setReadTimeout(timeoutSeconds * 1000);
            try (InputStream in = connection.getInputStream()) {
                // decodeStream gives null for data that is not a decodable image, and that null
                // goes straight to the caller; an HTTP error status makes getInputStream throw, so
                // the catch returns null.
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            Logger.w("Image download failed: " + url + ", " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Writes the bitmap as a PNG into the app's cache, replacing a file of that name; null when
     * there is no bitmap.
     */
    public static File saveFile(Context context, Bitmap bitmap, String fileName) throws IOException {
        if (bitmap == null) {
            return null;
        }
        File file = new File(cacheDir(context), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG ignores the quality argument, so the file is lossless whatever format the bitmap
            // came from.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Writes image bytes into the app's cache; null when that fails.
     */
    public static File bytesToImageFile(Context context, byte[] imageData) {
        // Every call writes the same file name, so a later call replaces the earlier image, and a
        // File returned before then points at the new content.
        File file = new File(cacheDir(context), "temp1.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(imageData);
            return file;
        } catch (IOException e) {
            Logger.w("Image file not written: " + e.getMessage());
            return null;
        }
    }

    private static File cacheDir(Context context) {
        // getExternalCacheDir gives null when external storage is not available, and the internal
        // cache is used instead.
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    /**
     * A content URI other apps can read the image by: the file is copied into the shared image
     * collection, over an earlier copy of the same name. Null when that fails.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        ContentResolver resolver = context.getContentResolver();
        String name = imageFile.getName();
        try {
            Uri uri = null;
            // Looks for an existing row with the same display name, so sharing the same file name
            // twice reuses its entry instead of adding another.
            try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DISPLAY_NAME + "=?", new String[]{name}, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getLong(0)));
                }
            }
            if (uri == null) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                // Only a .png suffix gives image/png; any other name, for example photo.webp, is
                // labelled image/jpeg.
                values.put(MediaStore.Images.Media.MIME_TYPE, name.endsWith(".png") ? "image/png" : "image/jpeg");
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            if (uri == null) {
                return null;
            }
            // Mode "wt" truncates the entry, so a shorter new image leaves no tail of an older,
            // longer one.
            try (InputStream in = new FileInputStream(imageFile); OutputStream out = resolver.openOutputStream(uri, "wt")) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            }
            return uri;
        } catch (Exception e) {
            Logger.w("Image not shared to the media store: " + e.getMessage());
            return null;
        }
    }

    /**
     * The content URI of an image given by a path on this device; null for anything else.
     */
    public static Uri getImageUri(Context context, String imageUrl) {
        // Only an existing regular file qualifies; an http URL or a directory path makes isFile
        // false, and the result is null.
        File file = new File(imageUrl);
        return file.isFile() ? getImageContentUri(context, file) : null;
    }

    /**
     * Sends the image URI as a stream to the one package set below; the read grant lets that app
     * open the URI. When no activity there takes it, the failure is only logged.
     */
    public static void sharePhotoByIns(Activity activity, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setPackage("com.instagram.android");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e("Instagram can't take the photo: " + e.getMessage());
        }
    }

    /**
     * The stored client uuid; one is made and stored on the first call.
     */
    public static String getDeviceUUID(Context context) {
        // Locking on the class makes the read-then-create step atomic within the process, so two
        // threads can't each create and return a different uuid.
        synchronized (PZUtils.class) {
            String uuid = prefs(context).getString(KEY_CLIENT_UUID, "");
            return TextUtils.isEmpty(uuid) ? refreshDeviceUUID(context) : uuid;
        }
    }

    /**
     * A fresh uuid, not stored: the account server answers with the one to keep.
     */
    public static String getNewDeviceUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Replaces the stored client uuid with a fresh one and returns it.
     */
    public static String refreshDeviceUUID(Context context) {
        String uuid = getNewDeviceUUID();
        setDeviceUuid(context, uuid);
        return uuid;
    }

    public static void setDeviceUuid(Context context, String uuid) {
        // apply writes to disk in the background, but later reads in this process see the new
        // value at once, which the check in getDeviceUUID depends on.
        prefs(context).edit().putString(KEY_CLIENT_UUID, uuid).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
