package cn.ralvonex.offline;

import android.content.Context;
import android.net.Uri;

import cn.ralvonex.R;
import cn.ralvonex.bo.JsonParsable;
import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.jni.EncryptUtil;
import cn.ralvonex.util.CompressEncrypt;
import cn.ralvonex.util.FileUtils;
import cn.ralvonex.util.JSONUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;

/**
 * 离线数据管理器
 */
public class OfflineManager {
    /**
     * SD卡上存储离线文件的文件夹
     */
    public static final String DOWNLOAD_PATH = "offlines";
    /**
     * 缓存成功更新计数信息
     */
    public static final String DOWNLOAD_UPDATE_COUNT = "download_update_count";

    /**
     * 离线数据最大个数
     */
    public static final int DOWNLOAD_MAXCOUNT = 600;
    /**
     * 内存中默认值
     */
    public static final int DOWNLOAD_MAXCOUNT_INMEMORY = 100;

    /**
     * sd卡上的文件个数
     */
    public static final int SD_FILE_SIZE = 20;
    /**
     * These are path segments that the URI getters below append after the authority, alongside
     * DOWNLOAD_PATH and DOWNLOAD_UPDATE_COUNT.
     */
    public static final String DOWNLOADCOUNT_PATH = "offlinecount";
    public static final String DOWNLOADDATA_PATH = "offlineitems";
    public static final String DOWNLOADMAXPAGE_PATH = "maxpage";
    /**
     * Each URI is built on its getter's first call and cached in these static volatile fields.
     * Once a field is set, later calls return the cached value whatever Context they are given.
     */
    private static volatile Uri mArticleUri;
    private static volatile Uri mArticleCountUri;
    private static volatile Uri mArticleDataUri;
    private static volatile Uri mArticleMaxPageUri;
    private static volatile Uri mArticleUpdateCountUri;

    /**
     * Returns null for a null entity, or when JSON conversion or compression throws. In those
     * cases the exception is printed and not rethrown.
     */
    static byte[] compressOfflineData(JsonParsable entity) {
        if (entity != null) {
            String jsonStr;
            try {
                jsonStr = JSONUtil.toJsonString(entity);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

            byte[] src;
            try {
                src = CompressEncrypt.compress(jsonStr);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            byte[] desc = EncryptUtil.encryptBytes(src);
            return desc;
        }

        return null;
    }

    public static Uri getArticleContentUri(Context context) {
        if (mArticleUri == null) {
            mArticleUri = Uri.parse("content://" + getAuthority(context) + "/" + DOWNLOAD_PATH);
        }
        return mArticleUri;
    }

    public static Uri getArticleCountContentUri(Context context) {
        if (mArticleCountUri == null) {
            mArticleCountUri = Uri.parse("content://" + getAuthority(context) + "/" + DOWNLOADCOUNT_PATH);
        }
        return mArticleCountUri;
    }

    public static Uri getArticleDataContentUri(Context context) {
        if (mArticleDataUri == null) {
            mArticleDataUri = Uri.parse("content://" + getAuthority(context) + "/" + DOWNLOADDATA_PATH);
        }
        return mArticleDataUri;
    }

    public static Uri getArticleMaxPageContentUri(Context context) {
        if (mArticleMaxPageUri == null) {
            mArticleMaxPageUri = Uri.parse("content://" + getAuthority(context) + "/" + DOWNLOADMAXPAGE_PATH);
        }
        return mArticleMaxPageUri;
    }

    public static String getAuthority(Context context) {
        return context.getString(R.string.authority_offline);
    }

    /**
     * 获取存放离线资源的数据文件夹
     */
    public static final String getOfflineDBPath(Context context) {
        // The folder path is the application SD-card path joined to the configured offline data
        // path with the platform file separator. FileUtils.createExternalCacheFileFolder is asked
        // to create that folder, and its absolute path is returned.
        String dataPath = ConfigurationFactory.getSetting(context).getApplicationSDCardPath();
        String tmpDataPathFolder = new StringBuilder(dataPath).append(File.separator).append(
                ConfigurationFactory.getSetting(context).getOfflineDataPath())
                .toString();

        // 创建用于缓存数据的SD卡文件夹
        File cacheFolder = FileUtils.createExternalCacheFileFolder(context, tmpDataPathFolder);
        return cacheFolder.getAbsolutePath();
    }

    public static Uri getUpdateCountUri(Context context) {
        if (mArticleUpdateCountUri == null) {
            // Unlike the other URI getters, this one uses DOWNLOAD_UPDATE_COUNT as its path
            // segment.
            mArticleUpdateCountUri = Uri.parse("content://" + getAuthority(context) + "/"
                    + DOWNLOAD_UPDATE_COUNT);

        }

        return mArticleUpdateCountUri;
    }

    static JsonParsable uncompressOfflineData(byte[] data) {
        if (data != null) {
            // The bytes go through the same EncryptUtil.encryptBytes call that compressOfflineData
            // uses before they are uncompressed. Null input, or a string that fails to parse as
            // JSON, gives null.
            byte[] src = EncryptUtil.encryptBytes(data);
            String jsonStr = CompressEncrypt.uncompress(src);
            JsonParsable entity;
            try {
                entity = JSONUtil.parseString(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

            return entity;
        }

        return null;
    }

}
