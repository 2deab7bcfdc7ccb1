/*
 * Keeps one static storage root for the app and creates that root and its big-image subfolder.
 * setStorageMedia rebuilds the root from the external storage or data directory. initDirectoryPath
 * and getBigImgPath both read whichever root is current at call time, so the media choice should
 * be made before any folder is created.
 */
package com.bribetor.ischool.utils;

import android.os.Environment;

import java.io.File;

public class ProductConfiguration {

    private static String CETV_ROOT_PATH = "/sdcard/ISchool/" ;

    private final static String product_name = "ISchool" ;

    private static String BigImagePath="bigimage/";

    public ProductConfiguration() {
        initDirectoryPath();
    }

    /**
     * 说明：设置存储介质，true为external,false为internal
     * @param isUseSdCard
     */
    public static void setStorageMedia(boolean isUseSdCard){
        StringBuilder sb = new StringBuilder();
        if (isUseSdCard) {
            sb.append(Environment.getExternalStorageDirectory()) ;
            sb.append("/").append(product_name).append("/") ;
        }else{
            sb.append(Environment.getDataDirectory()) ;
            sb.append("/data/com.bribetor.ischool/") ;
            sb.append(product_name).append("/") ;
        }

        // Replaces the shared root for every later path call, and folders made under the old root
        // stay where they are.
        CETV_ROOT_PATH = sb.toString() ;
    }

    /**
     * 说明：取项目存储根路径
     * @return
     */
    public static String getRootPath() {
        return CETV_ROOT_PATH ;
    }

    /**
     * 说明：创建存储目录（公共）
     */
    public static void initDirectoryPath() {
        //根目录创建
        File dir = new File(CETV_ROOT_PATH);
        if (!dir.exists()) {
            dir.mkdir();
        }
        //大图目录创建
        File celgDir = new File(CETV_ROOT_PATH+BigImagePath);
        // Created after the root because mkdir makes no missing parent folders.
        if(!celgDir.exists()) {
            celgDir.mkdir();
        }
    }

    public static String getBigImgPath(){
        String path=CETV_ROOT_PATH+BigImagePath;
        File celgDir = new File(path);
        if(!celgDir.exists()) {
            celgDir.mkdir();
        }
        return path;
    }
}
