/*
 * Plain serializable holder for one settings item; the constructors fix key and type, optionally
 * with summary and argument, while title, summary and id can be changed later through setters.
 */
package cn.ralvonex.option;

import java.io.Serializable;

/**
 * A settings item: its key, how it is shown (type, e.g. 2 = check box, 3 = list, 5 = plain
 * item), its title and summary, and an id or argument the item carries.
 */
public class Option implements Serializable {

    /**
     * Fixed explicitly, so the serialized form does not depend on the version number Java would
     * otherwise compute from the class.
     */
    private static final long serialVersionUID = 1L;

    private String key;

    private int type;

    private String title;

    private String summary;

    private String argument;

    private String id;

    public Option() {
    }

    public Option(String key, int type) {
        this.key = key;
        this.type = type;
    }

    /**
     * Title and id stay null until setTitle and setId are called.
     */
    public Option(String key, String summary, String argument, int type) {
        this.key = key;
        this.summary = summary;
        this.argument = argument;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
