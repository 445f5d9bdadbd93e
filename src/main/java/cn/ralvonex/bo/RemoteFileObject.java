/*
 * Tracks one remote file transfer: its URL, file name, size, response code, retry count and
 * current position. Each chunk passed to updateMd5 advances filePosition and is fed to an MD5
 * digest, and getMD5String returns the hex form of the digest of every byte fed so far. The other
 * fields are plain values set and read by the caller.
 */
package cn.ralvonex.bo;

import cn.ralvonex.util.MD5Util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 描述 远程文件
 * 
 */
public final class RemoteFileObject {
    /**
     * Starts at 0 and only grows, one step per addRetryCound call.
     */
    private long            retryCound = 0;

    private int             responseCode;
    private long            fileSize;
    private long            filePosition;

    private String          url;
    private String          fileName;

    /**
     * Left null if the platform has no MD5; getMD5String then returns null and updateMd5 only
     * advances the position.
     */
    private MessageDigest   md5Digest;

    public RemoteFileObject() {
        try {
            md5Digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * 描述 添加尝试次数
     */
    public void addRetryCound() {
        ++retryCound;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFilePosition() {
        return filePosition;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getMD5String() {
        if (md5Digest != null) {
            // MessageDigest.digest() resets the digest, so a second call with no new data gives
            // the hash of empty input, and later chunks start a fresh hash.
            return MD5Util.toHexString(md5Digest.digest());
        }
        return null;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public long getRetryCound() {
        return retryCound;
    }

    public String getUrl() {
        return url;
    }

    public void setFileName(final String fileName) {
        this.fileName = fileName;
    }

    public void setFilePosition(final long filePosition) {
        this.filePosition = filePosition;
    }

    public void setFileSize(final long fileSize) {
        this.fileSize = fileSize;
    }

    public void setResponseCode(final int responseCode) {
        this.responseCode = responseCode;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public void updateMd5(final byte[] data, final int off, final int len) {
        // The position grows by len even without a digest; chunks of 4096 and then 100 bytes from
        // position 0 leave it at 4196.
        filePosition += len;
        if (md5Digest != null) {
            md5Digest.update(data, off, len);
        }
    }
}
