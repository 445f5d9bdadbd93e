/*
 * Builds a share payload from a note controller, using the page's category, id, title, mobile URL
 * and a short text excerpt. The excerpt comes from the first shown entity when that entity holds
 * note content: image tags are cleared, newlines are removed, the text is cut to 100 characters
 * plus "...", and then a leading pair of characters with code 12288 is dropped. The String
 * overload applies the same excerpt steps to raw text.
 */
package cn.ralvonex.light.util;

import android.text.TextUtils;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.NoteContentNull;
import cn.ralvonex.light.share.ShareContent;
import cn.ralvonex.note.INoteController;
import cn.ralvonex.util.NoteContentUtils;

import java.util.List;

public class ShareUtils {

    public static ShareContent getShareContent(INoteController noteController) {
        String noteId = String.valueOf(noteController.getForumNotePageList().getNoteId());
        String title = noteController.getForumNotePageList().getTitle();
        String mobileUrl = noteController.getForumNotePageList().getMobileUrl();
        String categoryId = noteController.getForumNotePageList().getCategoryId();
        String content = null;

        List<Entity> noteShowEntitys = noteController.getNoteShowEntitys();
        if (noteShowEntitys != null && noteShowEntitys.size() > 0) {
            Entity entity = noteShowEntitys.get(0);
            // Any non-null first entity that is not a NoteContentNull is cast to NoteContent, so
            // other entity types there are not expected.
            if (entity != null && !(entity instanceof NoteContentNull)) {
                NoteContent noteContent = (NoteContent) entity;
                String contentText = noteContent.getContent();
                if (!TextUtils.isEmpty(contentText)) {
                    content = NoteContentUtils.clearNoteContentImageTag(contentText).replaceAll("\n", "");
                    // The cut happens before the leading pair is stripped, so a long excerpt
                    // starting with that pair ends up 101 characters long before the "...".
                    if (content.length() > 100) {
                        content = content.substring(0, 100) + "...";
                    }
                    final String str = "" + (char) 12288 + (char) 12288;
                    if (content.startsWith(str)) {
                        content = content.substring(str.length());
                    }
                }
            }
        }

        return new ShareContent(categoryId, noteId, title, mobileUrl, content);
    }


    /**
     * Null or empty input is returned as it is.
     */
    public static String getShareContent(String content) {
        if (!TextUtils.isEmpty(content)) {
            content = NoteContentUtils.clearNoteContentImageTag(content).replaceAll("\n", "");
            if (content.length() > 100) {
                content = content.substring(0, 100) + "...";
            }
            final String str = "" + (char) 12288 + (char) 12288;
            if (content.startsWith(str)) {
                content = content.substring(str.length());
            }
        }
        return content;
    }

}
