/*
 * Declares an empty activity that adds nothing to the platform Activity.
 */
package cn.ralvonex.light.ui;

import android.app.Activity;

public class NoteContentFastActivity extends Activity {
}
