/*
 * Wraps a list of entities that is created empty in the constructor; the field is final, so
 * callers fill the returned list rather than replacing it.
 */
package cn.ralvonex.bo;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片组的业务逻辑bo
 * 
 * 
 */
public final class PhotoGroupBo extends Entity {

    private static final long serialVersionUID = 1L;

    private final List<Entity> photoList;

    public PhotoGroupBo() {
        photoList = new ArrayList<Entity>();
    }

    /**
     * @return the photoList
     */
    public List<Entity> getPhotoList() {
        return photoList;
    }

}
