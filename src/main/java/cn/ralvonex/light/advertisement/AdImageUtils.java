/*
 * Downloads images to local files named by the MD5 of their URL, so a given URL always maps to the
 * same file and a file already present can be reused. downLoadImageSelectively builds the path
 * with createPicMD5NameFromUrl and returns it at once when a file of more than 100 bytes exists.
 * Otherwise it calls downloadImage and returns null if the result is anything but success.
 */
package cn.ralvonex.light.advertisement;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvonex.util.MD5Util;
import cn.ralvonex.util.PictureUtils;
import cn.ralvonex.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 图片下载工具类
 */

public class AdImageUtils {
    /**
     * Left unassigned, so it holds 0; downLoadImageSelectively compares the result with 1.
     */
    public static int IMG_DOWNLOAD_ERROR;
    public static int IMG_DOWNLOAD_SUCCESS = 1;

    /**
     * 为图片创建一个唯一的地址
     *
     * @param storePicPathInRAM 存储目录，为空时使用默认目录
     * @param uri               uri
     * @return 目录加上uri的MD5组成的路径
     */
    public static String createPicMD5NameFromUrl(Context context, String storePicPathInRAM, String uri) {
        // Creates the storage directory first, so later file creation under it has a parent.
        if (TextUtils.isEmpty(storePicPathInRAM)) storePicPathInRAM = PictureUtils.getStorePicPathInRAM(context);
        File dir = new File(storePicPathInRAM);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        String MD5Str = MD5Util.MD5(uri);
        // An empty hash gives no usable file name, so null tells callers that no path exists.
        if (StringUtils.isEmpty(MD5Str)) {
            return null;
        }
        return storePicPathInRAM + File.separator + MD5Str;
    }

    /**
     * 选择性下载图片,判断图片是否存在
     *
     * @param imageUri 图片网络地址
     */
    public static String downLoadImageSelectively(Context context, String imageUri) {
        if (imageUri == null) {
            return null;
        }
        String destPath = createPicMD5NameFromUrl(context, null, imageUri);
        if (destPath != null) {
            File file = new File(destPath);
            // A file of 100 bytes or less counts as incomplete and is fetched again.
            if (file.exists() && file.length() > 100) return destPath;
            if (downloadImage(context, imageUri, destPath) != 1) destPath = null;
        }
        return destPath;
    }

    /**
     * 下载图片到指定地址
     *
     * @param url       下载地址
     * @param storePath 保存路径
     */
    public static int downloadImage(Context context, String url, String storePath) {
        File file = null;
        FileOutputStream fos = null;
        InputStream is = null;

        try {
            file = new File(storePath);
            if (file.exists() && file.length() > 100) {
                return IMG_DOWNLOAD_SUCCESS;
            }
            file.createNewFile();
            URL fileUrl = new URL(url);
            is = (InputStream) fileUrl.openConnection().getContent();

            // Copies the stream in 4096-byte chunks until read returns -1 at the end of the
            // stream.
            fos = new FileOutputStream(storePath);
            byte[] b = new byte[4096];
            int n;
            while ((n = is.read(b)) != -1) {
                fos.write(b, 0, n);
            }
            fos.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Removes the partly written file so that a later size check does not accept it.
            file.delete();
            return IMG_DOWNLOAD_ERROR;
        } finally {
            // Closing again here covers the exception path, and closing a stream that is already
            // closed has no effect.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return IMG_DOWNLOAD_SUCCESS;
    }

}
