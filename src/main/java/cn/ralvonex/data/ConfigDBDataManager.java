/*
 * Reads and writes name/value pairs in the config table through the content resolver, and moves
 * them in bulk between the table and a UserConfiguration. getConfigByKey and the key-based
 * saveConfig look up a single row by CONFIGNAME. That saveConfig then updates the row by _ID or
 * inserts a new one. loadConfig resets the given configuration and replays every stored row into
 * it. The UserConfiguration overload of saveConfig only updates names that already have rows, all
 * in one applyBatch call. Errors are printed and end in null or false.
 */
package cn.ralvonex.data;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.ralvonex.config.UserConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 访问config表
 * 
 */
public class ConfigDBDataManager {

    @SuppressWarnings("unused")
    private static final String TAG = "ConfigDBAccess";

    /**
     * 获取config表配置的数据，并通过返回值的方式返回
     * 
     * @param context context
     * @param key config存储的键
     * @return value 键对应的值
     */
    public static String getConfigByKey(Context context, String key) {
        // Remains null when the key has no row, when the cursor is null or when the query throws,
        // so callers see the same result in each case.
        String result = null;
        Uri uri = getContentUri(context);

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, String.format("%s=?", ConfigColumnItems.CONFIGNAME),
                    new String[] { key }, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // If the name occurs in several rows, only the first row's value is returned.
                    result = cursor.getString(cursor.getColumnIndex(ConfigColumnItems.CONFIGVALUE));
                }
                cursor.close();
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 从数据库加载所有优化config数据，并将他们加载到UserConfiguration里面存储起来
     * 
     * @param context
     */
    public static UserConfiguration loadConfig(Context context, UserConfiguration config) {
        // The reset happens before the query, so if the query fails the caller's config is left
        // cleared and null is returned.
        config.reset();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(getContentUri(context), null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex(ConfigColumnItems.CONFIGNAME);
                    int valueIndex = cursor.getColumnIndex(ConfigColumnItems.CONFIGVALUE);
                    // Every row is passed to setValue in cursor order until the cursor moves past
                    // the last row.
                    while (!cursor.isAfterLast()) {
                        config.setValue(context, cursor.getString(nameIndex), cursor.getString(valueIndex));
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
            // Returns the same object that was passed in, now filled from the table.
            return config;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * 保存config参数到数据库
     * 
     * @param context
     * @param key
     * @param value
     */
    public static boolean saveConfig(Context context, String key, String value) {
        // A null id after the lookup means the key has no row yet and must be inserted.
        String id = null;
        Uri uri = getContentUri(context);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, String.format("%s=?", ConfigColumnItems.CONFIGNAME),
                    new String[] { key }, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    id = cursor.getString(cursor.getColumnIndex(ConfigColumnItems._ID));
                }
                cursor.close();
            }
        } catch (Exception e) {
            // A failed lookup returns false before anything is written.
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        try {
            ContentValues values = new ContentValues();
            values.put(ConfigColumnItems.CONFIGVALUE, value);
            // The update matches the single row found by _ID and changes only its value; an insert
            // also needs CONFIGNAME so that the new row can be found by key later.
            if (id != null) {
                context.getContentResolver().update(uri, values, String.format("%s=?", ConfigColumnItems._ID),
                        new String[] { id });
            } else {
                values.put(ConfigColumnItems.CONFIGNAME, key);
                context.getContentResolver().insert(uri, values);
            }
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

    /**
     * 将UserConfiguration保存到数据库
     * 
     * @param context
     * @param config
     */
    @SuppressWarnings("unchecked")
    public static boolean saveConfig(Context context, UserConfiguration config) {
        ConfigContentAdapter contentAdapter = new ConfigContentAdapter();
        Uri uri = contentAdapter.getContentUri(context);

        Cursor cursor = null;
        List<String> keys = null;
        try {
            // 将数据库里已经存在的config的名字先查询出来，避免重复访问
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                // keys stays null only when the cursor is null; an empty table gives an empty
                // list, and the method then returns true without writing anything.
                keys = new ArrayList<String>();
                if (cursor.moveToFirst()) {
                    int nameCol = cursor.getColumnIndex(ConfigColumnItems.CONFIGNAME);
                    cursor.getColumnIndex(ConfigColumnItems.CONFIGVALUE);
                    while (!cursor.isAfterLast()) {
                        keys.add(cursor.getString(nameCol));
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        if (null == keys) {
            return false;
        }
        try {
            // Only names that already have rows are updated; values held in config under other
            // names are not stored. Example: the table holds A and B and config holds A, B and C,
            // so two updates are built and C is not saved.
            if (keys.size() > 0) {
                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                for (String key : keys) {
                    String value = config.getValue(key);
                    operations.add(ContentProviderOperation.newUpdate(uri).withValue(ConfigColumnItems.CONFIGVALUE, value)
                            .withSelection(String.format("%s=?", ConfigColumnItems.CONFIGNAME), new String[] { key })
                            .build());
                }
                // All updates are sent together to the adapter's authority in a single applyBatch
                // call.
                context.getContentResolver().applyBatch(contentAdapter.getAuthority(context), operations);
            }
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

    public static boolean clearConfig(Context context) {
        ConfigContentAdapter configContentAdapter = new ConfigContentAdapter();
        Uri uri = configContentAdapter.getContentUri(context);
        try {
            // Deletes every config row; true means only that no exception was thrown.
            context.getContentResolver().delete(uri, null, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds a new ConfigContentAdapter on each call just to produce the table's content URI.
     */
    private static Uri getContentUri(Context context) {
        ConfigContentAdapter contentAdapter = new ConfigContentAdapter();
        return contentAdapter.getContentUri(context);
    }
}
