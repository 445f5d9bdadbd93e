/*
 * A plain dialog that adds nothing to RalvoNexCustomDialog's own behavior.
 */
package cn.ralvonex.light.widget;

import android.content.Context;

public class MessageDialog extends RalvoNexCustomDialog {

    public MessageDialog(Context context) {
        super(context);
    }
}
