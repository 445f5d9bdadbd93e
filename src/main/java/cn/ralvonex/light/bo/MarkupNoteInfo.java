/*
 * Copies a MarkBo field by field into a new instance and adds a checked flag, which starts false
 * and is changed through setChecked.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.MarkBo;

public class MarkupNoteInfo extends MarkBo {

    private boolean mIsChecked;

    /**
     * Only the properties listed here are copied, each through its public setter. A null markBo
     * throws NullPointerException on the first getter call.
     */
    public MarkupNoteInfo(MarkBo markBo) {
        setId(markBo.getId());
        setUserId(markBo.getUserId());
        setTitle(markBo.getTitle());
        setAuthor(markBo.getAuthor());
        setNoteId(markBo.getNoteId());
        setCategoryId(markBo.getCategoryId());
        setCategoryName(markBo.getCategoryName());
        setCategoryUrl(markBo.getCategoryUrl());
        setMarkPageIndex(markBo.getMarkPageIndex());
        setMarkResId(markBo.getMarkResId());
        setMarkFloorId(markBo.getMarkFloorId());
        setUpdateResId(markBo.getUpdateResId());
        setUpdateFloorId(markBo.getUpdateFloorId());
        setUpdateResCount(markBo.getUpdateResCount());
        setUpdateCountSwitch(markBo.getUpdateCountSwitch());
        setUpdateTime(markBo.getUpdateTime());
        setCollectTime(markBo.getCollectTime());
        setForwardURL(markBo.getForwardURL());
        setNoteType(markBo.getNoteType());
        mIsChecked = false;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setChecked(boolean checked) {
        mIsChecked = checked;
    }
}
