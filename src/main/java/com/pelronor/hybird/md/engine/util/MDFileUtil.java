/*
 * Resolves, caches and creates the app's storage folders for photos, videos, APKs, exception files
 * and widget caches. The base path is fixed once when the class loads. It is a folder named after
 * the package under external storage if that is mounted, and otherwise the internal files
 * directory. Most getters build on that cached string and ignore their Context argument. Subfolder
 * getters create their folder on first use, and the delete and free-space helpers sit on top of
 * the same getters.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.pelronor.hybird.md.engine.context.MDApplication;

import java.io.File;

public class MDFileUtil {
    public static final String APKNAME = "local.apk";
    public static final String DEFAULT_CACHE_DIR = "volley";
    private static final String EXCEPTION_PATH="exp";
    /**
     * These static fields are filled in textual order when the class loads, so MDApplication's
     * context must already be set by then. appDataPath has to come first: getBasePath and
     * getAppLoaderWidgetPath fall back to getAppInstalPath, which reads it, and would see null if
     * it were declared later.
     */
    private static final String appDataPath=MDApplication.getContext().getFilesDir().getPath();
    private static final String appSdcardPath=getBasePath(MDApplication.getContext()).getPath();
    private static final String appDataWidgetPath=appDataPath+"/widget/";
    private static final String appLoaderWidgetPath=getAppLoaderWidgetPath(MDApplication.getContext()).getPath()+"/";
    /**
     * Returns the shared base directory itself, without creating it. The Context is not used.
     */
    public static File getDataCachePathBaseFile(Context context) {
        return new File(getAppSdcardPath());
    }

    public static File getCompressPicBaseFile(Context context) {
        return new File(getAppSdcardPath());
    }

    /**
     * Gives <base>/photoImgCom and creates it if it is absent. deleteCompressImages empties this
     * folder.
     */
    public static File getPhotoCompressBaseFile(Context context) {
        File sdcard = new File(getAppSdcardPath());
        if (sdcard != null)
        {
            File file = new File(sdcard, "photoImgCom");
            if (file.exists() == false) {
                file.mkdirs();
            }
            return file;
        }
        return null;

    }
    /**
     * 获取存放照片文件
     * @param context
     * @return
     */
    public static File getPhotoBaseFile(Context context) {
        File sdcard = new File(getAppSdcardPath());
        if (sdcard != null)
        {
            File file = new File(sdcard, "photoImg");
            if (file.exists() == false) {
                file.mkdirs();
            }
            return file;
        }
        return null;

    }
    //获取照片路径
    public static File getPicBaseFile(Context context) {
        return new File(getAppSdcardPath());
    }
    /**
     *获取存放视频文件
     * @param context
     */
    public static File getVideoBaseFile(Context context){
        File sdcard = new File(getAppSdcardPath());
        if (sdcard != null)
        {
            File file = new File(sdcard, "video");
            if (file.exists() == false) {
                file.mkdirs();
            }
            return file;
        }
        return null;
    }
    /**
     * 获取下载文件
     *
     * @param context
     * @return
     */
    public static File getDownBaseFile(Context context) {
        return new File(getAppSdcardPath());
    }
    /**
     * 获取Apk下载路径
     * @param context
     * @return
     */
    public static File getApkBaseFile(Context context) {
        File sdcard = new File(getAppSdcardPath());
        if (sdcard != null)
        {
            File file = new File(sdcard, "apk");
            if (file.exists() == false) {
                file.mkdirs();
            }
            return file;
        }
        return null;
    }

    /**
     * 获取数据库文件
     *
     * @param context
     * @return
     */
    public static File getDBBaseFile(Context context) {
        return new File(getAppSdcardPath());
    }

    /**
     * 获取存储文件根目录
     *
     * @return
     */
    public static File getStorageFile() {
        // Returns the primary external storage root only when it is mounted. Otherwise it returns
        // /mnt/sdcard2 if that path exists, and null if not, so callers such as getAvailableSpace
        // must handle null.
        File file;
        if (isSdcardEnable()) {
            file = Environment.getExternalStorageDirectory();
        } else {

            File secondSdcard = new File("/mnt/sdcard2");
            if (secondSdcard.exists()) {
                file = new File("/mnt/sdcard2");
            } else {
                file = null;
            }
        }
        return file;
    }

	/**
	 * With storage mounted the result is <external root>/<package name>, created if missing.
	 * Without it, the internal files directory is used as is, with no package subfolder.
	 */
	private static File getBasePath(Context context) {
        File file = null;
        if (!isSdcardEnable()) {
            file = getAppInstalPath(context);
        } else {
            File storageDir = getStorageFile();
            String path = context.getPackageName();
            file = new File(storageDir, path);
            if (file.exists() == false) {
                file.mkdirs();
            }

        }
        return file;

    }

    public static  String getAppSdcardPath(){
        return appSdcardPath;
    }

    /**
     * 获取微件缓存路径
     * @param context
     * @return
     */
	public static File getAppLoaderWidgetPath(Context context){
            // Unlike getBasePath this does not check the mounted state, so it can land on
            // /mnt/sdcard2. Only a null root falls back to the internal files directory. The
            // result is <root>/<package>/widget, created if missing.
            File sdcard=getStorageFile();
            if(sdcard==null){
                sdcard=getAppInstalPath(context);
            }
            String path=context.getPackageName()+"/widget";
            File file=new File(sdcard,path);
            if(file.exists()==false){
                file.mkdirs();
            }
            return file;
        

    }
    /**
     * 获取微件缓存路径
     * @return
     */
    public static String getAppLoaderWidgetPath(){
        // Cached at class load with a trailing slash added, so callers can append a file name
        // directly.
        return appLoaderWidgetPath;
    }
    /**
     * 获取发行版本微件缓存路径
     * @param context
     * @return
     */
    public static File getRealseWidgetPath(Context context){

            // The leading slash in "/widget" is resolved as a child of appDataPath, giving <files
            // dir>/widget. Unlike the loader path, this folder is not created.
            File sdcard=new File(appDataPath,"/widget");

            return sdcard;

    }
    /**
     * 获取发行版本微件缓存路径
     * @return
     */
    public static String getRealseWidgetPath(){

        return appDataWidgetPath;

    }


    /**
     * Only MEDIA_MOUNTED counts, so a read-only mount returns false.
     */
    public static boolean isSdcardEnable() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else
            return false;
    }

    /**
     * 获取程序跟目录
     *
     * @param context
     * @return
     */
    public static File getAppInstalPath(Context context) {

        File fromFile = new File(appDataPath);
        return fromFile;
    }


    /**
     * The result is whole megabytes. nTotalBlocks actually holds the block size in bytes, and the
     * long product is divided before it becomes a float, so fractions are dropped. For example,
     * 262144 free blocks of 4096 bytes give 1073741824 bytes, which becomes 1024.
     */
    public static float getAvailableSpace() {
        if (getStorageFile() == null) {
            return 0;
        }
        StatFs statfs = new StatFs(getStorageFile()
                .getPath());        //获取分区
        long nTotalBlocks = statfs.getBlockSize();        //每一block 占有的字节数
        long nAvailableBlocks = statfs.getAvailableBlocks();        //可使用的Block  的个数

        return nAvailableBlocks*nTotalBlocks/1024/1024;
    }

    /**
     * 删除图片文件
     *
     * @param context
     */
    public static void deleteImages(Context context) {
        // Deletes the top-level entries of photoImg. File.delete does not remove non-empty
        // subfolders, so those remain.
        File root = getPhotoBaseFile(context);
        for (String img : root.list()) {
            File file = new File(root, img);
            if (file.exists()) {
                file.delete();
            }
        }

    }
    public static void deleteImage(String imageName,Context context){
        // Looks the name up in the base directory, not in the photoImg subfolder that deleteImages
        // clears. A missing file is ignored.
        File file = MDFileUtil.getPicBaseFile(context);

        File imgFile = new File(file, imageName);
        if (imgFile.exists()) {
            imgFile.delete();
        }

    }
    public static void deleteCompressImages(Context context) {


        File root = getPhotoCompressBaseFile(context);
        for (String img : root.list()) {
            File file = new File(root, img);
            if (file.exists()) {
                file.delete();
            }

        }

    }
    public static File getExceptionFile(Context context){
        File sdcard = new File(getAppSdcardPath());
        if (sdcard != null)
        {
            File file = new File(sdcard, EXCEPTION_PATH);
            if (file.exists() == false) {
                file.mkdirs();
            }
            return file;
        }
        return null;
    }
}
