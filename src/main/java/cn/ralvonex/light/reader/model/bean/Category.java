/*
 * A plain serializable pair of a category id and its display name, filled through setters and read
 * through getters.
 */
package cn.ralvonex.light.reader.model.bean;

import java.io.Serializable;

/**
 * One book category of a channel (cat_id, cat_name), as the category list returns it. Passed to the
 * category screens in an intent, so it is Serializable.
 */
public class Category implements Serializable {

    /**
     * An int, so an id that was never set reads as 0.
     */
    private int cat_id;
    private String cat_name;

    public int getCat_id() {
        return cat_id;
    }

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_id(int cat_id) {
        this.cat_id = cat_id;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }
}
