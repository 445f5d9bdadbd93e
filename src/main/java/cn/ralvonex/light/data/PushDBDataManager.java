/*
 * Static helpers that write push messages through the content resolver, using the URI of a new
 * PushContentAdapter on each call. Each method catches its own failures, prints the stack trace
 * and reports the outcome through its boolean result instead of throwing.
 */
package cn.ralvonex.light.data;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.util.Date;

public class PushDBDataManager {
    private final static String TAG = PushDBDataManager.class.getSimpleName();
    
    /**
     * 删除操作
     * @param context 上下文
     * @param id DB推送消息条目id
     */
    public static boolean delete(Context context, int id) {
        boolean result = false;
        PushContentAdapter contentAdapter = new PushContentAdapter();
        
        Uri uri = contentAdapter.getContentUri(context);
        try {
            // Deletes by _ID. A true result only means no exception was thrown, so it is also
            // returned when no row has that id.
            context.getContentResolver().delete(uri, PushColumnItems._ID + "=?",
                    new String[] { String.valueOf(id) });
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * 添加
     * @param context 上下文
     * @param modeId 推送实体ID
     * @param type 推送实体类型
     * @param userId 用户ID
     * @param title 推送实体title
     * @param content 推送实体内容
     * @param ismessagetype 是否为消息类型
     */
    public static boolean insert(Context context, String modeId, int type, int userId, String title, String content, boolean ismessagetype) {
        boolean result = false;
        
        PushContentAdapter contentAdapter = new PushContentAdapter();
        Uri uri = contentAdapter.getContentUri(context);
        
        try {
            ContentValues values = new ContentValues();
            values.put(PushColumnItems.PUSHID, modeId);
            values.put(PushColumnItems.PUSHTYPE, type);
            values.put(PushColumnItems.USERID, userId);
            // Stored as 1 or 0; updateMessageReaded selects rows with ISMESSAGETYPE=1.
            values.put(PushColumnItems.ISMESSAGETYPE, ismessagetype ? 1 : 0);
            values.put(PushColumnItems.TITLE, title);
            // The content argument is stored in PUSHDATA; the CONTENT column is not written by
            // this method.
            values.put(PushColumnItems.PUSHDATA, content);
            // PUSHTIME takes the current time in milliseconds since the epoch; READTIME is not
            // written here.
            values.put(PushColumnItems.PUSHTIME, new Date().getTime());
            
            context.getContentResolver().insert(uri, values);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return result;
    }
    
    /**
     * 将userId下的消息类型推送更新为已读.
     * @param context 上下文
     */
    public static boolean updateMessageReaded(Context context, int userId) {
        try {
            PushContentAdapter contentAdapter = new PushContentAdapter();
            Uri uri = contentAdapter.getContentUri(context);
            // 注意这个地方对没有登录的情况进行了特殊处理.
            String where = "(" + PushColumnItems.USERID + "=? OR " + PushColumnItems.USERID + "=0 OR " + PushColumnItems.USERID + " IS NULL) AND " + PushColumnItems.ISMESSAGETYPE + "=1";
            // Only the first condition takes a bound argument. For userId 42 the update touches
            // message rows whose USERID is 42, 0 or NULL, and leaves rows of other users alone.
            String[] selectArgs = { String.valueOf(userId) }; 
            
            ContentValues values = new ContentValues();
            // Every matching row gets the same current time, including rows that already had a
            // READTIME.
            values.put(PushColumnItems.READTIME,new Date().getTime());

            context.getContentResolver().update(uri, values, where, selectArgs);
            return true;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        
        return false;
    }
}
