/*
 * Holds a key and its display name exactly as given, with no parsing or checks; there are no
 * setters, so both stay fixed.
 */
package cn.ralvonex.bo;

/**
 * A key and the name shown for it (e.g. a group of boards).
 */
public class CommonEntity extends Entity {

    private static final long serialVersionUID = 1L;

    private String key;

    private String name;

    public CommonEntity(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
