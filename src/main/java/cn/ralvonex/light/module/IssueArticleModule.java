/*
 * Collects the images of a post being written, uploads them, and turns rich-editor HTML into post
 * text. addPicture(String) and setCoverImg(String) wrap a local URI in an entity, add it to the
 * pending list and start one thread each that runs the static uploadImage. The private listener
 * drops an entry from the pending list only when its status becomes 2, then forwards each callback
 * to the listener given by setUploadImgListener. uploadImage is static synchronized, so uploads
 * run one at a time even though each has its own thread. parseArticleContent later swaps local img
 * tags for the uploaded large URLs and puts the cover URL in front.
 */
package cn.ralvonex.light.module;

import android.content.Context;

import cn.ralvonex.bo.PhotoBo;
import cn.ralvonex.image.ImageLoaderUtils;
import cn.ralvonex.light.bo.IssueImageEntity;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.module.ProgressListener;
import cn.ralvonex.network.FileUploadHelper;
import cn.ralvonex.user.LoginUserManager;
import cn.ralvonex.util.PictureUtils;

import i.a.c.b;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * 发帖功能
 *
 */
public class IssueArticleModule implements Serializable {
    /**
     * Not synchronized; of the two lists, only the pending list below is touched from upload
     * threads.
     */
    private ArrayList<IssueImageEntity> mImageList = new ArrayList<IssueImageEntity>();    //所有的img
    private IssueImageEntity mCoverImg;    //封面
    private uploadImgListener mOutUploadImgListener;
    /**
     * Entries waiting for a successful upload, the cover included. Upload threads remove from it
     * inside the listener, so every access in this class locks on the list itself.
     */
    private ArrayList<IssueImageEntity> mUnuploadImageList = new ArrayList<IssueImageEntity>(); //没有上传完成的图片
    private Context mContext;
    /**
     * Runs on the upload thread, so the outer listener also receives its callbacks there, not on
     * the main thread.
     */
    private uploadImgListener mUploadImgListener = new uploadImgListener() {

        @Override
        public void onFinished(final IssueImageEntity imgEntry) {
            // Status 2 means uploaded; an entry that ends at status 3 stays in the pending list.
            if (imgEntry.getUploadStatus() == 2) {  //上传成功，
                synchronized (mUnuploadImageList) {
                    mUnuploadImageList.remove(imgEntry);
                }
            }

            if (mOutUploadImgListener != null) {
                mOutUploadImgListener.onFinished(imgEntry);
            }
        }

        @Override
        public void onProgress(IssueImageEntity imgEntry, int progress) {
            if (mOutUploadImgListener != null) {
                mOutUploadImgListener.onProgress(imgEntry, progress);
            }
        }

    };

    /**
     * The context is kept for the upload threads, which pass it to the image loader and the upload
     * helper.
     */
    public IssueArticleModule(Context context) {
        mContext = context;
    }

    /**
     * 处理文章内容
     */
    public static String dealContent(String content) {
        // 处理样式
        content = content.replaceAll("( )?style=\"[^[\"]]+\"", "");
        // 处理div
        content = content.replaceAll("<div[^[>]]+>", "<div>");

        //处理img 本地压缩图和网上图片
        Matcher matcher;
        // 处理本地图片
        matcher = b.b.matcher(content);
        while (matcher.find()) {
            String imgStr = matcher.group();
            int imgStart = imgStr.indexOf(" src=");
            int imgEnd = imgStr.indexOf(">");
            if (imgStart < 0) {
                content = content.replace(imgStr, "");
            } else {
                String imgUrlString = imgStr.substring(imgStart + 5, imgEnd);
                imgStart = imgUrlString.indexOf("\"");
                imgEnd = imgUrlString.lastIndexOf("\"");
                String imgUrl = imgUrlString.substring(imgStart + 1, imgEnd);
                if (!imgUrl.startsWith("file")) {
                    content = content.replace(imgStr, "");
                }
            }

        }
        //去除不需要的部分
        content = content.replaceAll("</[^[p|h2|h3|h4|b|i|span|div|img]][^[>]]*>", "");
        content = content.replaceAll("<[^[p|h2|h3|h4|b|i|/p|/h2|/h3|/h4|/b|/i|div|/div|span|/span|img]][^[>]]*>", "");

        //处理带属性的标签
        matcher = b.d.matcher(content);
        // Other tags lose everything from their first space up to ">", so <p class="x"> becomes
        // <p>. img tags are skipped so that their src stays; a tag with no space gives start -1
        // and is left as is.
        while (matcher.find()) {
            String str = matcher.group();
            if (str.startsWith("<img")) {
                continue;
            }
            int start = str.indexOf(" ");
            int end = str.indexOf(">");
            if (start > 0) {
                String attrs = str.substring(start, end);
                content = content.replace(str, str.replace(attrs, ""));
            }

        }
        return content;
    }

    /**
     * 编辑贴时并将输入编辑转化为正文
     */
    public static String parseArticleContent(IssueImageEntity coverImgBo, List<IssueImageEntity> imageList,
                                             String text) {
        // 处理样式
        String value = text.replaceAll("( )?style=\"[^[\"]]+\"", "").replace("span", "h4");

        // The "span" to "h4" swap just before this is literal over the whole string, so it also
        // changes ordinary text.
        value = "<p>" + value + "</p>";

        // 处理div
        value = value.replaceAll("<div[^[>]]+>", "<div>");
        // Once every opening div has been cut down to a bare <div>, this literal swap turns <div>
        // into <p> and </div> into </p>.
        value = value.replace("div", "p");
        value = value.replace("<br>", "");

        // 处理img
        for (int i = 0; i < imageList.size(); i++) {
            // Only the exact form <img src="PATH"> is replaced, by the uploaded large URL padded
            // with spaces. An entity without a PhotoBo, or a tag with other attributes, is left
            // for the local-image loop below.
            IssueImageEntity imgEntry = imageList.get(i);
            String path = imgEntry.getLocalFileUri();
            PhotoBo photoBo = imgEntry.getPhotoBo();
            if (photoBo != null) {
                value = value.replace("<img src=\"" + path + "\">", " " + photoBo.getLargeUrl() + " ");
            }
        }
        // 封面图片
        if (coverImgBo != null) {
            PhotoBo photoBo = coverImgBo.getPhotoBo();
            if (photoBo != null) {
                // The cover URL goes in front of the opening <p> and is also padded with spaces.
                value = " " + photoBo.getLargeUrl() + " " + value;
            }
        }

        // 处理本地图片
        Matcher imgMatcher = b.b.matcher(value);
        while (imgMatcher.find()) {
            String imgStr = imgMatcher.group();
            int imgStart = imgStr.indexOf(" src=");
            int imgEnd = imgStr.indexOf(">");
            if (imgStart < 0) {
                value = value.replace(imgStr, "");
            } else {
                String imgUrlString = imgStr.substring(imgStart + 5, imgEnd);
                imgStart = imgUrlString.indexOf("\"");
                imgEnd = imgUrlString.lastIndexOf("\"");
                String imgUrl = imgUrlString.substring(imgStart + 1, imgEnd);
                value = value.replace(imgStr, " " + imgUrl + " ");
            }
        }

        //去除不需要的部分
        value = value.replaceAll("</[^[p|h2|h3|h4|b|i]][^[>]]*>", "");
        value = value.replaceAll("<[^[p|h2|h3|h4|b|i|/p|/h2|/h3|/h4|/b|/i]][^[>]]*>", "");

        //处理带属性的标签
        Matcher matcher = b.c.matcher(value);
        // Same attribute removal as in dealContent, but with no img exception, because the img
        // tags were already replaced above.
        while (matcher.find()) {
            String str = matcher.group();
            int start = str.indexOf(" ");
            int end = str.indexOf(">");
            if (start > 0) {
                String attrs = str.substring(start, end);
                value = value.replace(str, str.replace(attrs, ""));
            }
        }

        return value;
    }

    /**
     * Uploads run one after another on the calling thread, so this call blocks. Null entries and
     * entries already at status 2 are skipped, and results arrive only through the listener.
     */
    public static void sendImgs(final List<IssueImageEntity> list, Context context, final uploadImgListener listener) {
        if ((list == null) || (list.isEmpty())) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null) {
                IssueImageEntity entry = list.get(i);
                if (entry.getUploadStatus() != 2) {
                    uploadImage(entry, context, listener);
                }
            }
        }
    }

    /**
     * All callers share the class lock, so uploads never overlap. Status becomes 2 only when a
     * PhotoBo comes back with a null client receive object; a null result and a non-null receive
     * object both give 3. onFinished fires once per call after the status is set, and the return
     * value repeats that outcome.
     */
    public static synchronized boolean uploadImage(final IssueImageEntity entry, Context context,
                                                   final uploadImgListener listener) {
        boolean success = true;
        String path = entry.getLocalFileUri(); // 此处压缩后的图片
        // URL-decoding turns escapes such as %20 back into characters; if decoding throws, the raw
        // path is kept.
        if (path.startsWith("file://")) {
            try {
				path = URLDecoder.decode(path);
			} catch (Throwable e) {
				e.printStackTrace();
			}
        }
        // The decoded URI is the key into the image loader's disk cache, so the image must already
        // be cached. The cached file's path is what gets uploaded, together with the rotation
        // degree read from that file.
        path = ImageLoaderUtils.createImageLoader(context).getDiskCache().get(path).getPath();
        int degree = PictureUtils.getPictureDegree(path);
        PhotoBo photoBo = FileUploadHelper.uploadPicture(context,
                LoginUserManager.getLoginUser(ApplicationController.getConfiguration(context)), path, degree,
                new ProgressListener() {

                    @Override
                    public void onProgress(int progress) {
                        if (listener != null) {
                            listener.onProgress(entry, progress);
                        }
                    }
                }, false);

        if (photoBo == null) {
            entry.setUploadStatus(3);
            success = false;
        } else if (photoBo.getClientRecvObject() == null) {
            entry.setUploadStatus(2);
            entry.setPhotoBo(photoBo);
        } else {
            entry.setUploadStatus(3);
            success = false;
        }

        if (listener != null) {
            listener.onFinished(entry);
        }
        return success;
    }

    /**
     * 设置图片上传回调监听
     */
    public void setUploadImgListener(uploadImgListener listener) {
        this.mOutUploadImgListener = listener;
    }

    /**
     * 该方法不做图片上传
     */
    public IssueImageEntity getCoverImg() {
        return mCoverImg;
    }

    /**
     * 该方法不做图片上传
     */
    public List<IssueImageEntity> getImgList() {
        return mImageList;
    }

    /**
     * Returns the live list; callers reading it while uploads run should lock on it, as this class
     * does.
     */
    public List<IssueImageEntity> getUnuploadImgList() {
        return mUnuploadImageList;
    }

    public uploadImgListener getUploadImgListener() {
        return mOutUploadImgListener;
    }

    /**
     * Sets up a cover that is already uploaded: it is marked 2, kept out of the pending list, and
     * nothing is sent.
     */
    public void setCoverImg(PhotoBo bo) {
        IssueImageEntity entity = new IssueImageEntity(12);
        entity.setPhotoBo(bo);
        entity.setUploadStatus(2);
        this.mCoverImg = entity;
    }

    /**
     * Replaces only the reference; the pending list and any running uploads are unaffected.
     */
    public void setImgList(ArrayList<IssueImageEntity> list) {
        this.mImageList = list;
    }

    public void setCoverImg(IssueImageEntity img) {
        this.mCoverImg = img;
    }

    /**
     * 添加图片和上传，上传成功，添加对象
     */
    public boolean addPicture(String path) {
        // Always returns true, since the upload finishes later on its own thread and its result
        // arrives through the listener.
        IssueImageEntity picSub = new IssueImageEntity(5);
        picSub.setLocalFileUri(path);

        mImageList.add(picSub);
        synchronized (mUnuploadImageList) {
            mUnuploadImageList.add(picSub);
        }

        uploadImageInThread(picSub); // 多线程上传图片
        return true;
    }

    /**
     * 添加已有的图片对象
     */
    public void addPicture(IssueImageEntity img) {
        // The entity is added as given: it is not put in the pending list and no upload starts,
        // whatever its status.
        mImageList.add(img);
    }

    /**
     * 设置封面并上传
     */
    public void setCoverImg(String path) {
        // Replaces the cover and starts its upload; unlike the PhotoBo overload, the entity waits
        // in the pending list until it reaches status 2.
        IssueImageEntity entry = new IssueImageEntity(12);
        entry.setLocalFileUri(path);
        this.mCoverImg = entry;

        synchronized (mUnuploadImageList) {
            mUnuploadImageList.add(entry);
        }
        uploadImageInThread(entry); // 多线程上传图片
    }

    /**
     * 上传成功，添加对象
     */
    public void addPicture(PhotoBo bo) {
        // For an image that already has its PhotoBo: it gets status 2, goes into the body list
        // only, and no upload starts.
        IssueImageEntity picSub = new IssueImageEntity(5);
        picSub.setPhotoBo(bo);
        picSub.setUploadStatus(2);

        mImageList.add(picSub);
    }

    private void uploadImageInThread(final IssueImageEntity entry) {
        // Status 1 is set on the caller's thread before the thread starts, so callers see it even
        // while the thread waits for uploadImage's class lock.
        entry.setUploadStatus(1);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                if (entry != null) {
                    uploadImage(entry, mContext, mUploadImgListener);
                }
            }
        });
        t.start();
    }

    /**
     * Both methods are called on the thread that runs the upload; onProgress passes on the value
     * from the upload helper's ProgressListener unchanged.
     */
    public interface uploadImgListener {
        void onFinished(IssueImageEntity entry);

        void onProgress(IssueImageEntity entry, int progress);
    }
}
