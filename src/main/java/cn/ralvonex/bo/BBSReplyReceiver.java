package cn.ralvonex.bo;

/**
 * Pairs a target entity with reply text. replyType starts at 0, which is REPLY_TYPE_NOTE, until it
 * is set.
 */
public final class BBSReplyReceiver extends Entity {

    private static final long serialVersionUID = 1L;

    public final static int REPLY_TYPE_NOTE = 0;

    public final static int REPLY_TYPE_BLOG = 1;

    /**
     * Typed as plain Entity; nothing here ties its class to replyType.
     */
    private Entity noteEntity;

    private int replyType;

    private String content;

    private boolean hasPicture;

    /**
     * @return the content
     */
    public String getContent() {
        return content;
    }

    /**
     * @return the noteEntity
     */
    public Entity getNoteEntity() {
        return noteEntity;
    }

    /**
     * @return the replyType
     */
    public int getReplyType() {
        return replyType;
    }

    /**
     * @return the hasPicture
     */
    public boolean isHasPicture() {
        return hasPicture;
    }

    /**
     * @param content the content to set
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * @param hasPicture the hasPicture to set
     */
    public void setHasPicture(boolean hasPicture) {
        this.hasPicture = hasPicture;
    }

    /**
     * @param noteEntity the noteEntity to set
     */
    public void setNoteEntity(Entity noteEntity) {
        this.noteEntity = noteEntity;
    }

    /**
     * @param replyType the replyType to set
     */
    public void setReplyType(int replyType) {
        // Any int is stored as given, including values other than the two REPLY_TYPE constants.
        this.replyType = replyType;
    }
}
