/*
 * Holds one animation frame: the image file path and how long it shows. The JSON constructor puts
 * the prop's unzip prefix in front of "filename", so the path matches the files that ZipUtil
 * extracts.
 */
package cn.ralvonex.light.animation.module;

import cn.ralvonex.light.animation.utils.ZipUtil;

import org.json.JSONObject;

public class AnimFrame {
    private String file;
    private int    duration;

    public AnimFrame(String file, int duration) {
        this.file = file;
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public String getFile() {
        return file;
    }

    public AnimFrame(JSONObject jsonObject,int propId) {
        file = ZipUtil.getUnzipFileNamePrefix(propId) + jsonObject.optString("filename");
        duration = jsonObject.optInt("duration");
    }
}
