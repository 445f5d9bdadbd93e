/*
 * Immutable pairing of a form class name with an Entity, both fixed at construction.
 */
package cn.ralvonex.bo;

public final class FormObject {

    private final String formClassName;
    private final Entity entity;

    public FormObject(final String formClassName, final Entity entity) {
        this.formClassName = formClassName;
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }

    public String getFormClassName() {
        return formClassName;
    }
}
