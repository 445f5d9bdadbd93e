/*
 * Holds the id of one category or tag together with a flag that says whether it is marked for
 * removal, using plain getters and setters with no checks.
 */
package cn.ralvonex.light.bo;

/**
 * 需要删除的 分类或标签
 */
public class CategoryIdForDelete {
    // 标签或分类的 id
    private String CategoryId;
    // 是否删除
    private boolean ToDelete;
    public String getCategoryId() {
        return CategoryId;
    }

    public boolean isToDelete() {
        return ToDelete;
    }

    public void setCategoryId(String categoryId) {
        CategoryId = categoryId;
    }

    public void setToDelete(boolean toDelete) {
        ToDelete = toDelete;
    }
}
