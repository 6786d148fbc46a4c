/*
 * Default image cache: files go under the "fp_sdk_image" cache directory of the app context, and
 * the disk cache version comes from a string resource.
 */
package com.obterex.sdk.core.imgloader;

import com.obterex.sdk.core.FPSDK;
import com.obterex.sdk.core.utils.FPFileUtil;
import com.obterex.sdk.core.utils.FPUIUtil;

import java.io.File;

/**
 * 默认图片缓存实现
 */
public final class DefCacheImpl extends BaseCache {

    @Override
    public File initDiskCacheDir() {
        return FPFileUtil.getFilesCacheDir(FPSDK.getAppContext(), "fp_sdk_image");
    }

    @Override
    public String getDiskCacheVersion() {
        return FPUIUtil.getString("fp_sdk__def_img_disk_cache_version");
    }

}
