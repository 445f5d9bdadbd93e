/*
 * Prepares and performs offline downloads of blogs, e-books and forum posts described by a
 * DownloadBo. checkPage picks a per-type check by entity type; each check fixes the page count and
 * clears the re-check flag, and the forum check also fetches and saves page 1. The download
 * methods then fetch one page or chapter and store it. Storage follows the DownloadBo's file
 * index: a non-negative index goes to DownloadDBAccessor, otherwise to OfflineDBManager. Forum
 * images go into a "pics" folder under the offline DB path, named with the category and post id
 * prefix that NoteImageFilter later matches for deletion.
 */
package cn.ralvonex.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import cn.ralvonex.bo.Blog;
import cn.ralvonex.bo.BlogContentList;
import cn.ralvonex.bo.Book;
import cn.ralvonex.bo.Chapter;
import cn.ralvonex.bo.ChapterContent;
import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.CommonNoteBase;
import cn.ralvonex.bo.DownloadBo;
import cn.ralvonex.bo.DownloadStateEnum;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.NoteContentList;
import cn.ralvonex.bo.OfflineBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.cache.BookCacheDataManager;
import cn.ralvonex.cache.NoteCacheDataManager;
import cn.ralvonex.log.Log;
import cn.ralvonex.network.BlogConnector;
import cn.ralvonex.network.EBookConnector;
import cn.ralvonex.network.ForumConnector;
import cn.ralvonex.network.UpdateConnector;
import cn.ralvonex.note.util.NoteUtil;
import cn.ralvonex.offline.DownloadDBAccessor;
import cn.ralvonex.offline.OfflineDBManager;
import cn.ralvonex.offline.OfflineManager;
import cn.ralvonex.util.DateUtils;
import cn.ralvonex.util.EntityUtils;
import cn.ralvonex.util.FileUtils;
import cn.ralvonex.util.ImageUtils;
import cn.ralvonex.util.NoteContentUtils;
import cn.ralvonex.util.PictureUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 离线下载辅助
 *
 *
 */
public class DownloadManagerHelper {
    private static final String TAG = "DownloadManagerHelper";

    /**
     * 删除当前note所有图片文件辅助，过滤器
     *
     */
    private static class NoteImageFilter implements FilenameFilter {
        /**
         * 要删除图片的文件前缀
         */
        private final String mFilePrefix;

        /**
         * Builds the prefix from the category id and post id. For example, category "Abc" and post
         * 12 give "abc_12_", the same shape downloadNotePictures uses for file names. Only the
         * prefix is lowercased; the file name it is compared with is not.
         */
        public NoteImageFilter(String categoryId, int noteId) {
            mFilePrefix = (categoryId + "_" + noteId + "_").toLowerCase();
        }

        @Override
        public boolean accept(File dir, String filename) {
            return filename.startsWith(mFilePrefix);
        }
    } // end class NoteImageFilter

    /**
     * 检查博客页码
     *
     * @param context
     * @param downloadBo
     * @return 检查是否成功
     */
    private static boolean checkBlogDownloadPage(Context context, DownloadBo downloadBo) {
        // Blogs are always treated as a single page, so this check needs no network request and
        // never fails.
        int pageCount = 1;
        downloadBo.setPageCount(pageCount);
        downloadBo.setNeedReCheckPage(false);
        return true;
    }

    /**
     * 检查电子书页码
     *
     * @param context
     * @param downloadBo
     * @return 是否成功
     */
    private static boolean checkBookDownloadPage(Context context, DownloadBo downloadBo) {
        ClientRecvObject clientRecvObject;
        int pageCount;
        // The Book comes from the offline record, which may be incomplete. Its chapter list
        // decides the page count below.
        Book book = (Book) EntityUtils.getNoteFromOfflineBo(downloadBo);
        List<Chapter> chapterList = book.getChapterList();
        // The book info is fetched again when a re-check was requested, when the book lacks full
        // data, or when it has no chapter list. Failing to fetch it fails the whole check.
        if (downloadBo.isNeedReCheckPage() || book.isNoFullData() || book.getChapterList() == null) {
            clientRecvObject = EBookConnector.getBookInfo(context, book.getBookid());
            if (clientRecvObject == null || !clientRecvObject.isSuccess()) {
                return false;
            }
            book.copyData((Book) clientRecvObject.getClientData());
            chapterList = book.getChapterList();
        }
        // A separate chapter-list request is a fallback for when the book info still carries no
        // chapters. Its failure is tolerated here, but the check just below then returns false.
        if (chapterList == null || chapterList.size() == 0) {
            clientRecvObject = EBookConnector.getChapterList(context.getApplicationContext(), book.getBookid());
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                chapterList = (ArrayList<Chapter>) clientRecvObject.getClientData();
                book.setChapterList(chapterList);
            }
        }

        if (chapterList == null || chapterList.size() == 0) {
            return false;
        }

        // Each chapter counts as one page, so a book with 20 chapters gets pageCount 20.
        // downloadBookContent later takes indices 1 to 20.
        pageCount = chapterList.size();

        OfflineDBManager.updateAttachData(context, downloadBo.getId(), book, pageCount);

        downloadBo.setPageCount(pageCount);
        // Storing the Book on the DownloadBo is what lets downloadBookContent resolve a chapter
        // index without fetching again. Without it that method returns false.
        downloadBo.setData(book);
        downloadBo.setNeedReCheckPage(false);

        // The download database is only updated for entries with a non-negative file index, the
        // same rule saveOfflineNoteContent uses to choose storage. The offline database above is
        // updated in every case.
        if (downloadBo.getFileIndex() >= 0) {
            DownloadDBAccessor.updateAttachData(context, downloadBo, book, pageCount);
        }

        return true;
    }

    /**
     * 检查论坛页码
     *
     * @param context
     * @param downloadBo
     * @return 论坛下载页码
     */
    private static boolean checkForumDownloadPage(Context context, DownloadBo downloadBo) {
        // The check always requests page 1. That page's content is saved as part of the check, and
        // its metadata gives the total page count.
        final int downloadPageIndex = 1;
        boolean result;
        int pageCount;
        final User from = null;
        final boolean needFaceInfo = false;
        final String downloadPageFromParam = "forumStand/download";
        final boolean isAutoAdd = false;
        ForumNote forumNote = (ForumNote) EntityUtils.getNoteFromOfflineBo(downloadBo);
        ClientRecvObject clientRecvObject = ForumConnector.getNoteContent(context.getApplicationContext(),
                forumNote.getCategoryId(), forumNote.getNoteId(), downloadPageIndex, downloadPageFromParam,
                isAutoAdd, from);

        // Unlike the book check, each forum failure also records a state on the DownloadBo. FAILED
        // is used for no response or no data, and NOEXISTS when the error code is 61 or the
        // message equals the fixed text compared here.
        if (clientRecvObject == null) {
            downloadBo.setDownloadState(DownloadStateEnum.FAILED);
            return false;
        }

        if (clientRecvObject.getErrorCode() == 61 || "帖子不存在".equals(clientRecvObject.getMessage())) {
            downloadBo.setDownloadState(DownloadStateEnum.NOEXISTS);
            return false;
        }

        NoteContentList noteContentList = (NoteContentList) clientRecvObject.getClientData();

        if (null == noteContentList) {
            downloadBo.setDownloadState(DownloadStateEnum.FAILED);
            return false;
        }

        // The server can answer with a different post id. The stored note then takes the new id,
        // and a second request with that id is made only to confirm the post still exists. The
        // content saved below is still the first response's.
        if (forumNote.getNoteId() != noteContentList.getId()) {
            // 帖子id变化时，用新id重新检查帖子是否存在
            forumNote.setNoteId(noteContentList.getId());
            clientRecvObject = ForumConnector.getNoteContent(context.getApplicationContext(),
                    forumNote.getCategoryId(), forumNote.getNoteId(), downloadPageIndex, downloadPageFromParam,
                    needFaceInfo, from);

            if (clientRecvObject == null) {
                downloadBo.setDownloadState(DownloadStateEnum.FAILED);
                return false;
            }

            if (clientRecvObject.getErrorCode() == 61 || "帖子不存在".equals(clientRecvObject.getMessage())) {
                downloadBo.setDownloadState(DownloadStateEnum.NOEXISTS);
                return false;
            }
        }

        // Page 1 is saved before the result is checked. The last reply time is set just below even
        // when saving failed.
        result = saveOfflineNoteContent(context, null, downloadBo, downloadPageIndex, noteContentList);

        if (!TextUtils.isEmpty(noteContentList.getReplyTime())) {
            downloadBo.setLastReplyTime(DateUtils.parseFullDate(noteContentList.getReplyTime()));
        }

        if (!result) {
            downloadBo.setDownloadState(DownloadStateEnum.FAILED);
            return false;
        }

        ForumNotePageList pageList = ForumNotePageList.createFromNoteContentList(noteContentList);
        pageList.setPageIndex(downloadPageIndex);

        // The URL is rebuilt from the category and post id the page list carries, so a changed
        // post id also changes the stored download URL.
        String newNoteUrl = EntityUtils.buildNoteUrl(pageList.getCategoryId(), pageList.getNoteId());
        downloadBo.setData(pageList);
        if (!newNoteUrl.equals(downloadBo.getUrl())) {
            // 帖子地址变化时更新下载url
            downloadBo.setUrl(newNoteUrl);
        }

        pageCount = pageList.getPageCount();

        downloadBo.setPageCount(pageCount);
        downloadBo.setNeedReCheckPage(false);

        // Both stores receive the page list and page count. As in the book check, the download
        // database is only touched for a non-negative file index.
        OfflineDBManager.updateAttachData(context, downloadBo, pageList, pageCount);

        if (downloadBo.getFileIndex() >= 0) {
            DownloadDBAccessor.updateAttachData(context, downloadBo, pageList, pageCount);
        }

        return true;
    }

    /**
     * 检查下载网页
     *
     * @param context
     * @param downloadBo
     * @return 检查页面是否成功
     */
    public static boolean checkPage(Context context, DownloadBo downloadBo) {
        // Any type other than blog, book or forum fails the check without changing the DownloadBo.
        final int type = downloadBo.getType();
        if (type == EntityUtils.ENTITY_TYPE_BLOG) {
            return checkBlogDownloadPage(context, downloadBo);
        } else if (type == EntityUtils.ENTITY_TYPE_BOOK) {
            return checkBookDownloadPage(context, downloadBo);
        } else if (type == EntityUtils.ENTITY_TYPE_FORUM) {
            return checkForumDownloadPage(context, downloadBo);
        } else {
            return false;
        }
    }

    /**
     * 清空图片文件夹
     *
     * @param context
     */
    public static void clearDownloadPicture(Context context) {
        // A null path means external storage is not mounted, so there is nothing to clear.
        String pictureDir = getDownloadPicturePath(context);
        if (pictureDir == null) {
            return;
        }
        FileUtils.clearPictureFiles(context, pictureDir);
    }

    /**
     * 下载博客
     *
     * @param context
     * @param db
     * @param downloadBo
     * @return 是否下载成功
     */
    public static boolean downloadBlogContent(Context context, SQLiteDatabase db, DownloadBo downloadBo) {
        boolean result = false;
        final int downloadPageIndex = 1;
        // Data already attached to the DownloadBo is saved directly as page 1. Otherwise the blog
        // content is fetched. A failed fetch leaves the result false.
        if (downloadBo.getData() != null) {
            result = saveOfflineNoteContent(context, db, downloadBo, downloadPageIndex,
                    (NoteContentList) downloadBo.getData());
        } else {

            Blog blog = (Blog) EntityUtils.getNoteFromOfflineBo(downloadBo);
            ClientRecvObject clientRecvObject = BlogConnector.getBlogContentList(context, blog.getBlogid(),
                    blog.getArticleid());
            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                BlogContentList blogContentList = (BlogContentList) clientRecvObject.getClientData();
                result = downloadBo.getFileIndex() >= 0 ? DownloadDBAccessor.saveOfflineData(context, downloadBo,
                        downloadPageIndex, blogContentList) : OfflineDBManager.saveOfflineData(context, downloadBo,
                                downloadPageIndex, blogContentList);
            }
        }

        System.gc();
        return result;
    }

    /**
     * 下载电子书
     *
     * @param context
     * @param db
     * @param downloadBo
     * @param downloadChapterIndex
     * @return 是否下载成功
     */
    public static boolean downloadBookContent(Context context, SQLiteDatabase db, DownloadBo downloadBo,
            int downloadChapterIndex) {
        boolean result = false;
        // This relies on the Book stored by checkBookDownloadPage. Without it, or without its
        // chapter list, the download fails at once.
        Book book = (Book) downloadBo.getData();
        if (book == null) {
            return false;
        }

        List<Chapter> chapterList = book.getChapterList();
        if (chapterList == null) {
            return false;
        }

        // The chapter index is 1-based. With 20 chapters, indices 1 to 20 are accepted, and index
        // 1 reads list element 0; 0 or 21 returns false.
        if (downloadChapterIndex <= 0 || downloadChapterIndex > chapterList.size()) {
            return false;
        }

        Chapter chapter = chapterList.get(downloadChapterIndex - 1);

        int chapterId = chapter.getChapterId();

        // The two -1 arguments are passed as given. The first element of the returned list is
        // treated as the chapter's whole content.
        ClientRecvObject clientRecvObject = EBookConnector.getChapterContent(context.getApplicationContext(),
                book.getBookid(), chapterId, -1, -1);

        if (clientRecvObject != null && clientRecvObject.isSuccess()) {
            @SuppressWarnings("unchecked")
            List<ChapterContent> chapterContentList = (List<ChapterContent>) clientRecvObject.getClientData();
            if (chapterContentList != null && chapterContentList.size() > 0) {
                ChapterContent chapterContent = chapterContentList.get(0);

                result = downloadBo.getFileIndex() >= 0 ? DownloadDBAccessor.saveBookData(context, downloadBo,
                        chapterId, chapterContent.getChapterContent()) : OfflineDBManager.saveBookData(context,
                                downloadBo, chapterId, chapterContent.getChapterContent());

                // 有正式缓存，同步更新
                int contentId = BookCacheDataManager.getBookContentId(context, book.getBookid(), chapterId);
                if (contentId > 0) {
                    BookCacheDataManager.saveBookContent(context, book.getBookid(), chapterId,
                            chapterContent.getChapterContent());
                }
            } else {
                // An empty or null content list counts as success, so the chapter is not reported
                // as failed.
                result = true;
            }
        } else if (clientRecvObject != null && (clientRecvObject.getErrorCode() == 250
                || clientRecvObject.getErrorCode() == 251)) {
            // Error codes 250 and 251 are also counted as success, so such chapters do not fail
            // the download.
            result = true;
        }

        System.gc();
        return result;
    }

    /**
     * 下载帖子指定页的内容
     *
     * @param context
     * @param db
     * @param downloadBo
     * @param pageIndex
     */
    public static boolean downloadNoteContent(Context context, SQLiteDatabase db, DownloadBo downloadBo, int pageIndex,
            String noteImagePath, int basicUrlVersion) {
        boolean result = false;
        // Only forum notes are handled. For any other entity the method returns false without a
        // request.
        Entity note = EntityUtils.getEntityFromHistoryBo(downloadBo);
        if (note != null && note instanceof ForumNote) {
            ForumNote forumNote = (ForumNote) note;
            int noteId = forumNote.getNoteId();
            final User from = null;
            final String downloadPageFromParam = "forumStand/download";
            final boolean isAutoAdd = false;
            ClientRecvObject clientRecvObject = ForumConnector.getNoteContent(context.getApplicationContext(),
                    forumNote.getCategoryId(), noteId, pageIndex, downloadPageFromParam, isAutoAdd, from);

            if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                NoteContentList noteContentList = (NoteContentList) clientRecvObject.getClientData();

                // Post info in the offline database is refreshed only when basicUrlVersion is 0.
                if (basicUrlVersion == 0) {
                    OfflineDBManager.updateNoteInfo(context, downloadBo.getId(), noteContentList);
                }

                // This loop runs at most once. When the returned post id differs, the page is
                // fetched again under the new id. If that retry fails, the first response is kept.
                do {
                    if (noteId == noteContentList.getId()) {
                        break;
                    }
                    noteId = noteContentList.getId();
                    clientRecvObject = ForumConnector.getNoteContent(context.getApplicationContext(),
                            forumNote.getCategoryId(), noteId, pageIndex, downloadPageFromParam, isAutoAdd, from);

                    if (clientRecvObject != null && clientRecvObject.isSuccess()) {
                        noteContentList = (NoteContentList) clientRecvObject.getClientData();
                    } else {
                        break;
                    }
                } while (false);

                if (!TextUtils.isEmpty(noteContentList.getReplyTime())) {
                    downloadBo.setLastReplyTime(DateUtils.parseFullDate(noteContentList.getReplyTime()));
                }

                // The "has new" flag is cleared only when the downloaded page is the last one.
                // With pageCount 5, downloading page 5 clears it, while page 3 sets it. The flag
                // is written to the offline database before the content is saved.
                if (pageIndex == downloadBo.getPageCount()) {
                    downloadBo.setHasNew(false);
                } else {
                    downloadBo.setHasNew(true);
                }

                List<DownloadBo> downloadBoList = new ArrayList<DownloadBo>();
                downloadBoList.add(downloadBo);
                OfflineDBManager.updateHasNewFlag(context, downloadBoList);

                result = saveOfflineNoteContent(context, db, downloadBo, pageIndex, noteContentList);
                // Images are fetched only after the page is saved successfully and an image
                // directory is given. A null path skips them.
                if (result && noteImagePath != null) {
                    // 新下载图片
                    downloadNotePictures(context, noteContentList, noteImagePath);
                }

                // 有正式缓存，同步更新
                int contentId = NoteCacheDataManager.getNoteContentId(context, forumNote.getCategoryId(), noteId,
                        pageIndex);
                if (contentId > 0) {
                    NoteCacheDataManager.saveNoteContent(context, forumNote.getCategoryId(), noteId, pageIndex,
                            noteContentList);
                }
            }
            System.gc();
        }
        return result;
    }

    /**
     * 下载图片
     *
     * @param context
     * @param noteContentList
     * @param noteImagePath
     */
    private static void downloadNotePictures(Context context, NoteContentList noteContentList, String noteImagePath) {
        String url;
        List<String> imageList;

        // Without both the small and middle picture URL bases, no file name can be derived, so no
        // images are downloaded.
        if (noteContentList.getSmallPictureUrlBase() == null || noteContentList.getMiddlePictureUrlBase() == null) {
            return;
        }

        // 预下载帖子图片
        imageList = new ArrayList<String>();
        for (Entity entity : noteContentList.getList()) {
            NoteContentUtils.getNoteContentImage(imageList, ((NoteContent) entity).getContent());
        }
        if (imageList.size() > 0) {
            for (String sourceUrl : imageList) {
                // Each image entry may hold several URLs separated by ";". Only URLs starting with
                // the small base are rewritten to the middle base and downloaded.
                String smallUrl = NoteUtil.getSmallUrl(sourceUrl.split(";"));
                if (!TextUtils.isEmpty(smallUrl)
                        && smallUrl.startsWith(noteContentList.getSmallPictureUrlBase())) {
                    String middleUrl = smallUrl.replace(noteContentList.getSmallPictureUrlBase(),
                            noteContentList.getMiddlePictureUrlBase());
                    url = middleUrl;
                    // The file name is the category id, "_", the post id, "_", and the part of the
                    // middle URL after its base. That is the prefix NoteImageFilter matches.
                    String filePath = noteImagePath + File.separator + noteContentList.getCategoryId() + "_"
                            + noteContentList.getId() + "_"
                            + url.substring(noteContentList.getMiddlePictureUrlBase().length());
                    // Paths whose canonical form leaves the image directory, for example through
                    // ".." in the URL suffix, are skipped.
                    if (!isInsideDirectory(noteImagePath, filePath)) {
                        continue;
                    }
                    // Only the existence check uses the lowercased path. The download is written
                    // to filePath as built.
                    File file = new File(filePath.toLowerCase());
                    if (!file.exists()) {
                        ImageUtils.downloadPicture(context, url, filePath);
                    }
                }
            }
        }
    }

    /**
     * 判断文件路径是否位于指定目录之内
     *
     * @param dir
     * @param path
     * @return 是否在目录内
     */
    private static boolean isInsideDirectory(String dir, String path) {
        try {
            // Both paths are canonicalized so that "." and ".." parts and links are resolved
            // before comparing.
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // A separator is appended to the base so that a sibling such as "/x/pics2/a" is not
            // taken as inside "/x/pics". A path equal to the directory itself is not inside.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            // If either path cannot be resolved, the file is treated as outside and skipped.
            return false;
        }
    }

    /**
     * 取离线下载的图片路径
     *
     * @param context
     * @return 下载图片的路径
     */
    public static String getDownloadPicturePath(Context context) {
        String state = Environment.getExternalStorageState();
        // Returns null when external storage is not mounted. Every caller here checks for null and
        // stops.
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return null;
        }

        String filePath = OfflineManager.getOfflineDBPath(context);
        StringBuilder builder = new StringBuilder(filePath);
        builder.append(File.separator);
        builder.append("pics");

        // The folder and its no-media marker are created on every call when missing, so callers
        // can write into the returned path at once.
        File file = new File(builder.toString());
        if (!file.exists()) {
            file.mkdirs();
        }

        PictureUtils.createNoMediaFile(builder.toString());

        return builder.toString();
    }

    /**
     * 将OfflineBo对象转换成DownloadBo
     *
     * @param offlineBo
     * @param isAll
     * @return 下载对象
     */
    public static DownloadBo offlineBo2DownloadBo(OfflineBo offlineBo, boolean isAll) {
        Entity note = EntityUtils.getEntityFromHistoryBo(offlineBo);
        // Only entities that are CommonNoteBase are converted. For anything else the result is
        // null, which callers must handle.
        if (note == null || !(note instanceof CommonNoteBase)) {
            return null;
        }

        final int fileVersion = 2;
        DownloadBo downloadBo = new DownloadBo();
        // Passing isAll starts from page index 0 instead of the offline record's saved page index.
        if (isAll) {
            downloadBo.setPageIndex(0);
        } else {
            downloadBo.setPageIndex(offlineBo.getPageIndex());
        }

        downloadBo.setPageCount(offlineBo.getPageCount());
        downloadBo.setId(offlineBo.getId());
        downloadBo.setType(offlineBo.getType());
        // Forcing a re-check makes checkPage fetch fresh metadata before any download. The
        // converted entry starts in the READY state with file version 2.
        downloadBo.setNeedReCheckPage(true);
        downloadBo.setFileVersion(fileVersion);
        downloadBo.setDownloadState(DownloadStateEnum.READY);

        return downloadBo;
    }

    /**
     * 删除note所有图片文件
     *
     * @param context
     * @param downloadBo
     */
    public static void removeDownloadNotePicture(Context context, DownloadBo downloadBo) {
        Entity entity;
        ForumNote note;

        String pictureDir = getDownloadPicturePath(context);

        if (pictureDir == null) {
            return;
        }

        entity = EntityUtils.getEntityFromHistoryBo(downloadBo);
        // Only forum notes have per-post image files. For other entities nothing is deleted.
        if (entity != null && entity instanceof ForumNote) {
            note = (ForumNote) entity;
            FileUtils.clearFiles(context, pictureDir, new NoteImageFilter(note.getCategoryId(), note.getNoteId()));
        }
    }

    /**
     * 保存离线数据
     *
     * @param context
     * @param db
     * @param downloadBo
     * @param pageIndex
     * @param noteContentList
     * @return 是否下载成功
     */
    private static boolean saveOfflineNoteContent(Context context, SQLiteDatabase db, DownloadBo downloadBo,
            int pageIndex, NoteContentList noteContentList) {
        // A non-negative file index sends data to DownloadDBAccessor, and an open database handle
        // is reused when given. Otherwise it goes to OfflineDBManager, and db is not used.
        if (downloadBo.getFileIndex() >= 0) {
            if (db != null) {
                return DownloadDBAccessor.saveOfflineData(context, db, downloadBo, pageIndex, noteContentList);
            } else {
                return DownloadDBAccessor.saveOfflineData(context, downloadBo, pageIndex, noteContentList);
            }
        } else {
            return OfflineDBManager.saveOfflineData(context, downloadBo, pageIndex, noteContentList);
        }
    }

    /**
     * 下载完成后，通知服务器
     *
     * @param context
     * @param bo
     */
    public static void sendNotify(Context context, DownloadBo bo) {
        String notifyType = null;
        if (bo.getType() == EntityUtils.ENTITY_TYPE_FORUM) {
            notifyType = "Forum";
        } else if (bo.getType() == EntityUtils.ENTITY_TYPE_BLOG) {
            notifyType = "Blog";
        } else if (bo.getType() == EntityUtils.ENTITY_TYPE_BOOK) {
            notifyType = "Book";
        }
        String key = bo.getUrl();
        // No notification is sent for unknown types or when the DownloadBo has no URL. Failures
        // are only logged, so a download's outcome never depends on this call.
        if (notifyType != null && key != null) {
            try {
                UpdateConnector.sendDownloadNotify(context, notifyType, key);
            } catch (Exception e) {
                Log.e(TAG, "sendDownloadNotify error", e);
            }
        }
    }

    /**
     * 删除note所有图片文件
     *
     * @param context
     * @param categoryId
     * @param noteId
     */
    public static void removeDownloadNotePicture(Context context, String categoryId, int noteId) {
        String pictureDir = getDownloadPicturePath(context);
        if (pictureDir == null) {
            return;
        }
        // Unlike the DownloadBo overload, this deletes by the given ids directly, with no check of
        // the entity type.
        FileUtils.clearFiles(context, pictureDir, new NoteImageFilter(categoryId, noteId));
    }
}
