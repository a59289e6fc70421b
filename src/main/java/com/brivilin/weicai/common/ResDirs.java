/*
 * Returns the app directory's "res" subfolder and creates it on first use. mkdir makes only the
 * last level, so the app directory must already exist.
 */
package com.brivilin.weicai.common;

import com.brivilin.weicai.util.FileUtil;

import java.io.File;

public class ResDirs {
    public static File getResDir() {
        File internalStorageRoot = FileUtil.getAppDir();
        File dir = new File(internalStorageRoot, "res");
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }
}
