/*
 * Builds each dialog, shows it at once and returns the shown AlertDialog. No method returns the
 * typed value, so a caller's listener reads it back through the EditText's id.
 */
package cn.ralvonex.light.live.streampusher.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import cn.ralvonex.light.R;

/**
 * The dialogs of the push settings: a single choice, a number to type (in an EditText with id
 * R.id.edit_text), and a text to edit (in an EditText with id android.R.id.edit).
 */
public class SettingsDialogs {

    private SettingsDialogs() {
    }

    /**
     * The listener gets the chosen index; the dialog closes on a choice.
     */
    public static AlertDialog showSingleChoiceDialog(Context context, String title, String[] items, int checkedItem,
                                                     final DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With a null listener the list still closes on tap and reports nothing.
                        if (listener != null) {
                            listener.onClick(dialog, which);
                        }
                        // Dismissed after the listener, so one tap both reports the choice and
                        // closes the list.
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * A number to type, with the message above it and the hint in it; the listener gets
     * BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    public static AlertDialog showInputDialog(Context context, String title, String message, String hint,
                                              DialogInterface.OnClickListener listener) {
        EditText editText = new EditText(context);
        // This fixed id lets the listener find the field with findViewById on the dialog; the edit
        // dialog uses android.R.id.edit instead, so each listener must look up the id of its own
        // dialog.
        editText.setId(R.id.edit_text);
        // Number input brings up a numeric keyboard, but the value still arrives as text and may
        // be empty.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setHint(hint);
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setView(editText)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .show();
    }

    /**
     * A text to edit; the listener gets BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    public static AlertDialog showEditDialog(Context context, DialogInterface.OnClickListener listener) {
        EditText editText = new EditText(context);
        editText.setId(android.R.id.edit);
        // Single line, so Enter cannot put a line break into the value.
        editText.setSingleLine(true);
        return new AlertDialog.Builder(context)
                .setView(editText)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .show();
    }
}
