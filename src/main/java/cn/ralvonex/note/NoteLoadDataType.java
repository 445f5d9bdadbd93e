/*
 * Serializable description of one load request. The type string is fixed at construction, and
 * every other field is filled in through setters. Unset fields keep Java defaults (false, 0,
 * null), so callers set only what the request needs.
 */
package cn.ralvonex.note;

import cn.ralvonex.bo.Entity;

import java.io.Serializable;

class NoteLoadDataType implements Serializable {
    public void setShowLastPage(boolean isShowLastPage) {
        this.showLastPage = isShowLastPage;
    }


    public boolean isShowLastPage() {
        return showLastPage;
    }


    /**
     * The only field fixed at construction; it cannot change afterwards.
     */
    private final String type;
    private boolean needToCheckPage;
    private int pageIndex;
    private int pageCount;
    private int stepIndex;
    private int pageLittleIndex; // 增量帖子需要分页
    private boolean reGetNewest; //更新最新帖子需要
    private boolean showLastPage;
    /**
     * Default Java serialization includes this field and markEntity, so any object stored in them
     * must itself be Serializable or serializing this object will fail.
     */
    private Object data;
    private boolean uporientation;
    private Entity markEntity;
    private int repyId;
    private boolean firstLoadAd; // 首次是否绑定广告

    public NoteLoadDataType(String type) {
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    public Entity getMarkEntity() {
        return markEntity;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageLittleIndex() {
        return pageLittleIndex;
    }

    public int getRepyId() {
        return repyId;
    }

    public int getStepIndex() {
        return stepIndex;
    }

    public String getType() {
        return type;
    }

    public boolean isFirstLoadAd() {
        return firstLoadAd;
    }

    public boolean isNeedToCheckPage() {
        return needToCheckPage;
    }

    public boolean isReGetNewest() {
        return reGetNewest;
    }

    public boolean isUpOrientation() {
        return uporientation;
    }

    public void setData(Object data) {
        this.data = data;
    }


    public void setFirstLoadAd(boolean firstLoadAd) {
        this.firstLoadAd = firstLoadAd;
    }

    public void setMarkEntity(Entity markEntity) {
        this.markEntity = markEntity;
    }

    public void setNeedToCheckPage(boolean needToCheckPage) {
        this.needToCheckPage = needToCheckPage;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageLittleIndex(int pageLittleIndex) {
        this.pageLittleIndex = pageLittleIndex;
    }

    public void setReGetNewest(boolean reGetNewest) {
        this.reGetNewest = reGetNewest;
    }

    public void setRepyId(int repyId) {
        this.repyId = repyId;
    }

    public void setStepIndex(int stepIndex) {
        this.stepIndex = stepIndex;
    }

    public void setUpOrientation(boolean uporientation) {
        this.uporientation = uporientation;
    }
}
