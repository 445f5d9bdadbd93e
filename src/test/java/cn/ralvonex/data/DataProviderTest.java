/*
 * Checks that a setting saved through ConfigDBDataManager comes back both from a content-resolver
 * query on the adapter's URI and from getConfigByKey, and that an insert aimed at a single-row URI
 * is refused and stores nothing. AppTestBase runs these under Robolectric and clears shared state
 * after each one.
 */
package cn.ralvonex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.ralvonex.light.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J24: a value the app stores through its data manager is read back through the data provider. */
public class DataProviderTest extends AppTestBase {

    @Test
    public void aSavedConfigIsReadBackThroughTheProvider() {
        Context context = RuntimeEnvironment.getApplication();
        // Saving the same key twice, first 18 and then 20, lets the query below check that the
        // second save replaced the row instead of adding one.
        assertTrue(ConfigDBDataManager.saveConfig(context, "font_size", "18"));
        assertTrue(ConfigDBDataManager.saveConfig(context, "font_size", "20"));

        Uri uri = new ConfigContentAdapter().getContentUri(context);
        // The URI must carry the app's data authority for the resolver to reach the provider.
        assertEquals("cn.ralvonex.light.data", uri.getAuthority());
        // Try-with-resources closes the cursor even when an assertion inside fails.
        try (Cursor cursor = context.getContentResolver().query(uri, null, ConfigColumnItems.CONFIGNAME + "=?",
                new String[] {"font_size"}, null)) {
            assertEquals("saving again updates the one row", 1, cursor.getCount());
            // A cursor starts before its first row, so it must be moved before reading.
            cursor.moveToFirst();
            assertEquals("20", cursor.getString(cursor.getColumnIndex(ConfigColumnItems.CONFIGVALUE)));
        }
        assertEquals("20", ConfigDBDataManager.getConfigByKey(context, "font_size"));
        // A key that was never saved comes back as null.
        assertNull(ConfigDBDataManager.getConfigByKey(context, "never_saved"));
    }

    @Test
    public void aRowUriTakesNoInsert() {
        Context context = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put(ConfigColumnItems.CONFIGNAME, "x");
        values.put(ConfigColumnItems.CONFIGVALUE, "y");
        // Appending "3" turns the table URI into the URI of a single row.
        Uri row = Uri.withAppendedPath(new ConfigContentAdapter().getContentUri(context), "3");
        try {
            context.getContentResolver().insert(row, values);
            fail("an insert on a row URI was taken");
        } catch (IllegalArgumentException expected) {
            // refused, as MainContentProvider.insert says
        }
        // Confirms the refused insert left no row behind.
        assertNull(ConfigDBDataManager.getConfigByKey(context, "x"));
    }
}
