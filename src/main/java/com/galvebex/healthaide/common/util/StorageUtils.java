package com.galvebex.healthaide.common.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * 存储空间工具类
 */
public class StorageUtils {

    /**
     * 外部存储的可用空间，单位字节
     */
    public static long getAvailableBlocks() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
    }
}
