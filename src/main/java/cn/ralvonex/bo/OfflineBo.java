/*
 * Extends HistoryBo with offline state: paging, download progress and state, file version and
 * index, update and reply times, and raw data bytes. createFromDownloadBo turns a DownloadBo into
 * a new instance by copying the fields the two types share and stamping it with the current time.
 * Category name, page count and page index are overridden to read and write fields held in this
 * class.
 */
package cn.ralvonex.bo;

import java.util.Date;

/**
 * 扩展的离线实体信息，对应于感兴趣的实体
 *
 *
 */
public class OfflineBo extends HistoryBo {

    private static final long serialVersionUID = 1L;
    /**
     * 总共的页数
     */
    private int pageCount;
    /**
     * 当前页
     */
    private int pageIndex;
    /**
     * 在下载模块中的 索引ID
     */
    private int sdOfflineId;
    /**
     * 记事的类别名称
     */
    private String categoryName;
    /**
     * 下载完成
     */
    private boolean downloadCompleted;
    /**
     * 记事类型
     */
    private String noteType;
    /**
     * 离线文件版本
     */
    private int fileVersion;
    /**
     * 上次更新时间
     */
    private Date lastUpdateTime;
    /**
     * 上次回复时间
     */
    private Date lastReplyTime;
    /**
     * 是否有更新
     */
    private boolean hasNew;
    /**
     * 作者ID
     */
    private int writerId;
    /**
     * 下载状态
     */
    private DownloadStateEnum downloadState;
    /**
     * 文件索引
     */
    private int fileIndex;
    /**
     * 小说章节ID
     */
    private int bookChapterId;
    /**
     * Holds the array reference exactly as passed to setDataBytes; no copy is made on set or get.
     */
    private byte[] _databyes;

    /**
     * Copies from the given DownloadBo, which must not be null. noteType, fileIndex, bookChapterId
     * and the data bytes are not copied and keep their defaults.
     */
    public static OfflineBo createFromDownloadBo(DownloadBo bo) {
        OfflineBo ret = new OfflineBo();
        ret.setPageCount(bo.getPageCount());
        ret.setId(bo.getId());
        // The timestamp is the moment of conversion, not a value taken from bo.
        ret.setTimestamp(new Date());
        ret.setTitle(bo.getTitle());
        ret.setType(bo.getType());
        ret.setUrl(bo.getUrl());
        ret.setWriterId(bo.getWriterId());
        ret.setWriter(bo.getWriter());
        ret.setFileVersion(bo.getFileVersion());
        // The completion flag and the download state are copied separately; this class does not
        // keep them in step.
        ret.setDownloadCompleted(bo.isDownloadCompleted());
        ret.setDownloadState(bo.getDownloadState());
        ret.setSDOfflineId(bo.getSDOfflineId());
        ret.setPageCount(bo.getPageCount());
        ret.setPageIndex(bo.getPageIndex());
        ret.setCategoryName(bo.getCategoryName());
        ret.setLastUpdateTime(bo.getLastUpdateTime());
        // hasNew is taken from bo as it is; it is not worked out here from the update and reply
        // times.
        ret.setHasNew(bo.isHasNew());
        // lastReplyTime is copied only when bo has one; otherwise it stays null on the new object.
        if (bo.getLastReplyTime() != null) {
            ret.setLastReplyTime(bo.getLastReplyTime());
        }

        return ret;
    }

    public int getBookChapterId() {
        return bookChapterId;
    }

    @Override
    public String getCategoryName() {
        return categoryName;
    }

    /**
     * Returns the stored array itself, so a caller's changes to it show up in this object.
     */
    public byte[] getDataBytes() {
        return _databyes;
    }

    /**
     * May be null until set; createFromDownloadBo copies whatever bo returns.
     */
    public DownloadStateEnum getDownloadState() {
        return downloadState;
    }

    public int getFileIndex() {
        return fileIndex;
    }

    public int getFileVersion() {
        return fileVersion;
    }

    public Date getLastReplyTime() {
        return lastReplyTime;
    }

    public Date getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getNoteType() {
        return noteType;
    }

    @Override
    public int getPageCount() {
        return pageCount;
    }

    @Override
    public int getPageIndex() {
        return pageIndex;
    }

    public int getSDOfflineId() {
        return sdOfflineId;
    }

    public int getWriterId() {
        return writerId;
    }

    public boolean isDownloadCompleted() {
        return downloadCompleted;
    }

    public boolean isHasNew() {
        return hasNew;
    }

    public void setBookChapterId(int bookChapterId) {
        this.bookChapterId = bookChapterId;
    }

    @Override
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setDataBytes(byte[] value) {
        _databyes = value;
    }

    public void setDownloadCompleted(boolean downloadCompleted) {
        this.downloadCompleted = downloadCompleted;
    }

    public void setDownloadState(DownloadStateEnum downloadState) {
        this.downloadState = downloadState;
    }

    public void setFileIndex(int fileIndex) {
        this.fileIndex = fileIndex;
    }

    public void setFileVersion(int fileVersion) {
        this.fileVersion = fileVersion;
    }

    public void setHasNew(boolean hasNew) {
        this.hasNew = hasNew;
    }

    public void setLastReplyTime(Date lastReplyTime) {
        this.lastReplyTime = lastReplyTime;
    }

    public void setLastUpdateTime(Date lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setNoteType(String noteType) {
        this.noteType = noteType;
    }

    @Override
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;

    }

    @Override
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setSDOfflineId(int sdOfflineId) {
        this.sdOfflineId = sdOfflineId;
    }

    public void setWriterId(int writerId) {
        this.writerId = writerId;
    }
}
