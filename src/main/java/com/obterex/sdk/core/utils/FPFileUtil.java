/*
 * File helpers: reading an asset file as a UTF-8 string through FPIOUtil, emptying a directory
 * tree, and resolving a named data directory on external storage when it is mounted, else under
 * internal files. Errors are logged, not thrown.
 */
package com.obterex.sdk.core.utils;

import android.content.Context;
import android.os.Environment;

import com.obterex.sdk.core.log.FPLog;

import java.io.File;
import java.io.IOException;

public final class FPFileUtil {

    public static String getAssetsFileContent(Context ctx, String fileName) {
        String result = "";
        try {
            result = FPIOUtil.readString(ctx.getAssets().open(fileName));
        } catch (IOException e) {
            FPLog.w("[FPFileUtil|getAssetsFileContent] read file failed", e);
        }
        return result;
    }

    public static void deleteFolder(File folder) {
        try {
            //删除目录下的所有文件以及子目录
            File[] files = folder.listFiles();
            // listFiles returns null when the path is not a readable directory, so nothing is
            // deleted then.
            if (null == files) {
                FPLog.i("[FPFileUtil|deleteFolder] {0} is empty", folder);
                return;
            }
            for (File file:files) {
                // Children are emptied first because File.delete fails on a non-empty directory;
                // the folder passed in is kept, only its contents go.
                if (file.isDirectory()) {
                    deleteFolder(file);
                }
                boolean isDel = file.delete();
                if (!isDel) {
                    FPLog.wf("[FPFileUtil|deleteFolder] failed to delete file: {0}", file);
                }
            }
        } catch (Throwable t) {
            FPLog.w("[FPFileUtil|deleteFolder] delete folder failed", t);
        }
    }

    public static File getFilesCacheDir(Context originCtx, String dirName) {
        File dir;
        Context ctx = originCtx.getApplicationContext();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = ctx.getExternalFilesDir(dirName);
        } else {
            File fileDir = ctx.getFilesDir();
            dir = new File(fileDir, dirName);
        }
        // The directory is created on demand; a null from getExternalFilesDir is passed straight
        // back to the caller.
        if (null != dir && (!dir.exists() || !dir.isDirectory())) {
            dir.mkdirs();
        }
        return dir;
    }
}
