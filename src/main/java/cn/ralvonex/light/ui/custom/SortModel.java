package cn.ralvonex.light.ui.custom;

/**
 * An entry of a letter-indexed list: its name, the letter it is filed under and the object it stands for.
 */
public class SortModel {

    private String name;
    private String sortLetters;
    private Object object;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
