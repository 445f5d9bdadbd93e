/*
 * Serializable bookmark with public mutable fields; desc starts as an empty string, while title
 * stays null until set.
 */
package cn.ralvonex.light.reader.model.bean.support;

import java.io.Serializable;

public class BookMark implements Serializable {
    public int chapter;
    public int startPos;
    public int endPos;
    public String title;
    public String desc = "";
}
