/*
 * Plain holder for a subscribe or unsubscribe event on an account, carrying an anchor id, an
 * account id and an arbitrary payload object; it has no behavior beyond getters and setters.
 */
package cn.ralvonex.light.bo;

public class TyAccountSubscribeEvent {

    /**
     * Tells whether the event is a subscription or its removal.
     */
    public enum SubType {
        TYPE_SUB,
        TYPE_UNSUB
    }

    ;
    private  int AnchorId;
    private  Object object;

    private String tyAccountId;

    private SubType type;

    public int getAnchorId() {
        return AnchorId;
    }

    public Object getObject() {
        return object;
    }

    public String getTyAccountId() {
        return tyAccountId;
    }

    public SubType getType() {
        return type;
    }

    public void setAnchorId(int anchorId) {
        AnchorId = anchorId;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setTyAccountId(String tyAccountId) {
        this.tyAccountId = tyAccountId;
    }

    public void setType(SubType type) {
        this.type = type;
    }
}
