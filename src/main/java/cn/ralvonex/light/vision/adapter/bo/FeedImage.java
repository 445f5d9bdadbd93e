/*
 * Image row item; the splitter builds it only for records with no video id but at least one image.
 */
package cn.ralvonex.light.vision.adapter.bo;

import cn.ralvonex.bo.RalvonexImage;

import java.util.List;

/**
 * 图片
 */
public class FeedImage extends FeedBase {

    private List<RalvonexImage> image;

    public List<RalvonexImage> getImage() {
        return image;
    }

    public void setImage(List<RalvonexImage> image) {
        this.image = image;
    }
}
