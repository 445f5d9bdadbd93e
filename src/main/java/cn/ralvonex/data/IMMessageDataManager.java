/*
 * Stores and reads chat messages and conversation-list rows for the logged-in user through two
 * content-provider URIs: one for messages and one for contacts. Writes start from a MessageBo.
 * createInsertContentValues turns it into column values, and insertMessage and updateMessage then
 * refresh the matching contact row through insertIMContact, so the conversation list shows the
 * newest content. Reads run a query and hand the cursor to parseMessageCursor, which rebuilds
 * MessageBo objects with their attachments. The batch methods first read the ids already stored to
 * decide between update and insert, then apply all operations in one applyBatch call; apart from
 * addMessageAsync, each public method catches errors and reports failure as false or null.
 */
package cn.ralvonex.data;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseIntArray;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.MessageBo;
import cn.ralvonex.bo.MessageRedpacketBo;
import cn.ralvonex.bo.MessageUserBo;
import cn.ralvonex.util.ContentProviderUtil;
import cn.ralvonex.util.DateUtils;
import cn.ralvonex.util.JSONUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IMMessageDataManager {
	/**
	 * Contact-type values stored in the EXTCOLUMN1 column of contact rows by updateIMContactList,
	 * which also demotes friends to IMCONTACT_STRANGER.
	 */
	public static final int IMCONTACT_FRIEND = 0;
	public static final int IMCONTACT_STRANGER = 1;
	/**
	 * insertIMContact reads column 0 of this projection as the contact row id, so _id must stay
	 * first.
	 */
	private static final String[] MESSAGECONTACT_PROJECTION = new String[] { "_id",
		"UNREADCOUNT" };
    /**
     * Used by insertMessageList to collect the SYSMESSAGEID values already stored for a
     * conversation; it reads the column by name, so the order here does not matter.
     */
    private static final String[] MESSAGE_PROJECTION = new String[] { "SYSMESSAGEID", "_id" };
    /**
     * Used by updateIMContactList, which reads _id, OTHERUSERID and EXTCOLUMN1 (the contact type)
     * from each contact row.
     */
    private static final String[] CONTENT_PROJECTION = new String[] { "_id", "USERID",
        "OTHERUSERID", "OTHERUSERNAME", "EXTCOLUMN1" };
    /**
     * getAudioMessageIdList needs only the file id of voice messages.
     */
    private static final String[] VOICE_PROJECTION = new String[] { "FILEID" };

	/**
	 * Runs insertMessage on a new thread for each call and drops its boolean result, so the caller
	 * gets no signal of success or failure. The contact upsert inside it is synchronized, so
	 * concurrent calls do not interleave that step.
	 */
	public static void addMessageAsync(final Context context, final int userId, final MessageBo messageBo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				insertMessage(context, userId, messageBo);
			}
		}).start();
	}

	/**
	 * 删除所有的IM联系人列表
	 */
	public static boolean clearIMContact(Context context,int userId) {
		try {
			ContentAdapter contactAdapter = new IMContactContentAdapter();
            // Removes every conversation-list row of this user; message rows are left in place.
            context.getContentResolver().delete(contactAdapter.getContentUri(context), "USERID" + "=?",
                new String[] { String.valueOf(userId) });
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 清空联系人的未读消息数
	 */
	
	public static boolean clearIMContactUnreadMessageCount(Context context,int contactId) {
		try {
			ContentAdapter contactAdapter = new IMContactContentAdapter();
			ContentValues values = new ContentValues();
			values.put("UNREADCOUNT", 0);
            // The selection is the contact row's own _id, not the other user's id, so callers must
            // pass the local contact row id.
            context.getContentResolver().update(contactAdapter.getContentUri(context), values, "_id" + "=?",
                new String[] { String.valueOf(contactId) });
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 清除用户的消息日志
	 * 
	 * @param userId 对方用户ID
	 */
    public static boolean clearMessageLog(Context context, int userId) {
        try {
            ContentAdapter contentAdapter = new IMContactMsgContentAdapter();
            // The selection uses OTHERUSERID alone, so messages with that peer are removed
            // whatever their USERID column holds.
            context.getContentResolver().delete(contentAdapter.getContentUri(context), "OTHERUSERID"
                + "=? ", new String[] { String.valueOf(userId) });
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Shared by insertMessage, insertMessageList, insertServiceMessageList and updateMessage. It
     * leaves keys out when the value is missing (SYSMESSAGEID when null, CONTENT when empty,
     * SENDSTATUS when null, MESSAGETIME when the date does not parse), so an update keeps the
     * stored column instead of blanking it. It never sets USERID, OTHERUSERID or ORIENTATION;
     * callers add those for inserts.
     */
    private static ContentValues createInsertContentValues(MessageBo messageBo) {
        ContentValues values = new ContentValues();
        if (messageBo.getMessageId() != null) {
            values.put("SYSMESSAGEID", messageBo.getMessageId());
        }

        if (!TextUtils.isEmpty(messageBo.getContent())) {
            values.put("CONTENT", messageBo.getContent());
        }

        values.put("MEDIAFLAG", messageBo.getMediaFlag());
        // FILEPATH is always written, as an explicit null when there is no local file, so an
        // update clears a previously stored path.
        if (messageBo.getLocalFilePath() == null) {
            values.putNull("FILEPATH");
        } else {
            values.put("FILEPATH", messageBo.getLocalFilePath());
        }

        if (messageBo.getMessageStatus() != null) {
            values.put("SENDSTATUS", messageBo.getMessageStatus().toInteger());
        }

        // Stored as 1 or 0; parseMessageCursor treats only 1 as HTML.
        values.put("HTMLFLAG", messageBo.isHtml() ? 1 : 0);
        
        // 64: 红包消息
        if(messageBo.getMediaFlag()==MessageBo.MESSAGEFALG_REDPACKET){
        	 values.put("REDPACKET", JSONUtil.encrypToJsonStr(messageBo.getRedpacketBo()));
        }
       
        values.put("TOUSERID", messageBo.getToUserId());
        values.put("TOUSERNAME", messageBo.getToUserName());
        values.put("FROMUSERID", messageBo.getFromUserId());
        values.put("FROMUSERNAME", messageBo.getFromUserName());
        // 4: 语音, 2: 图片, 33: 分享, 65: 礼物
        if (messageBo.getMediaFlag() == MessageBo.MESSAGEFALG_VOICE
            || messageBo.getMediaFlag() == MessageBo.MESSAGEFALG_PICTURE || messageBo.getMediaFlag() == MessageBo.MESSAGEFALG_SHARE
            || messageBo.getMediaFlag() == MessageBo.MESSAGEFALG_GIFT) {
            // Attachment columns are written only for these four media flags, and only when a
            // message object exists. The instanceof chain below picks the columns by the object's
            // class, not by the flag.
            if (messageBo.getMessageObject() != null) {
                values.put("FILEID", messageBo.getMessageObject().getId());
                if (messageBo.getMessageObject() instanceof MessageBo.MessageVoice) {
                    values.put("DURATION", ((MessageBo.MessageVoice)messageBo.getMessageObject()).getTime());
                } else if (messageBo.getMessageObject() instanceof MessageBo.MessagePicture) {
                    MessageBo.MessagePicture tempPic = (MessageBo.MessagePicture)messageBo.getMessageObject();
                    if (tempPic.getFileName() != null) {
                        values.put("FILENAME", tempPic.getFileName());
                    }
                    values.put("FILEEXTNAME", tempPic.getFileExt());
                } else if (messageBo.getMessageObject() instanceof MessageBo.MessageGift) {
                    MessageBo.MessageGift messageGift = (MessageBo.MessageGift)messageBo.getMessageObject();
                    values.put("GIFTMONEY", messageGift.getGiftMoney());
                    values.put("GIFTNUMBER", messageGift.getGiftNumber());
                    values.put("GIFTUNIT", messageGift.getGiftUnit());
                    values.put("GIFTNAME", messageGift.getGiftName());
                    values.put("GIFTTYPE", messageGift.getGiftType());
                } else if (messageBo.getMessageObject() instanceof MessageBo.MessageShare) {
                    MessageBo.MessageShare tempPic = (MessageBo.MessageShare)messageBo.getMessageObject();
                    values.put("FILENAME", tempPic.getJson());
                } else if (messageBo.getMessageObject() instanceof MessageBo.MessageServicePicture) {
                    MessageBo.MessageServicePicture tempPic = (MessageBo.MessageServicePicture)messageBo.getMessageObject();
                    // The three URLs are joined with ';' into FILENAME. parseMessageCursor splits
                    // them back in the same order for picture rows of type TYPE_KEFU; for example
                    // "s;m;l" becomes small "s", middle "m" and large "l".
                    values.put("FILENAME", tempPic.getSmallUrl() + ";" + tempPic.getMiddleUrl() + ";" + tempPic.getLargeUrl());
                }
            }
        }
        // MESSAGETIME holds epoch milliseconds. The getMessageList overloads sort by it and
        // compare against it, and parseMessageCursor converts it back with
        // convertDateToFullString.
        Date createDate = DateUtils.parseFullDate(messageBo.getCreateDate());
        if (createDate != null) {
            values.put("MESSAGETIME", createDate.getTime());
        }
        return values;
    }

    /**
     * 删除单个会话
     */
    public static boolean deleteIMContact(Context context, int userId, int otherUserId) {
        try {
            // Removes the conversation-list row first and then all messages of the same user pair,
            // both with the same two-column selection.
            ContentAdapter contactAdapter = new IMContactContentAdapter();
            context.getContentResolver().delete(
                contactAdapter.getContentUri(context),
                "USERID" + "=? AND " + "OTHERUSERID" + "=?",
                new String[] { String.valueOf(userId), String.valueOf(otherUserId) });
            ContentAdapter msgAdapter = new IMContactMsgContentAdapter();
            context.getContentResolver().delete(
                msgAdapter.getContentUri(context),
                "USERID" + "=? AND " + "OTHERUSERID" + "=?",
                new String[] { String.valueOf(userId), String.valueOf(otherUserId) });
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the distinct advisory ids of this user's TYPE_KEFU messages, newest first, in order
     * of first appearance. The set filters repeats while the list keeps the order: rows with
     * advisory ids 7, 7, 3, 7 yield [7, 3]. It returns null if the cursor is null or an error
     * occurs.
     */
    public static List<Integer> getAdvisoryIdList(Context context, int userId) {
        Cursor cursor = null;
        try {
            ContentAdapter contentAdapter = new IMContactMsgContentAdapter();
            StringBuilder sortOrder = new StringBuilder();
            sortOrder.append("MESSAGETIME" + " DESC ");

            // 101: 咨询消息
            cursor = context.getContentResolver().query(
                contentAdapter.getContentUri(context),
                null,
                "USERID" + "=? AND " + "MESSAGETYPE" + "=?",
                new String[] { String.valueOf(userId), String.valueOf(MessageBo.TYPE_KEFU) },
                sortOrder.toString());
            if (cursor == null) {
                return null;
            }
            List<MessageBo> messageList = parseMessageCursor(cursor);
            List<Integer> advisoryIdList = new ArrayList<Integer>();
            Set<Integer> idSet = new HashSet<Integer>();
            if (messageList != null && messageList.size() > 0) {
                for (int i = 0; i < messageList.size(); i++) {
                    int advisoryId = Integer.parseInt(messageList.get(i).getAdvisoryId());
                    if (idSet.add(advisoryId)) {
                        advisoryIdList.add(advisoryId);
                    }
                }
            }
            // Closed here before returning; the finally block checks isClosed, so the cursor is
            // not closed twice.
            cursor.close();
            return advisoryIdList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * 根据MessageId删除指定的信息
     */
    public static boolean deleteMessageById(Context context, int messageId) {
        try {
            ContentAdapter contentAdapter = new IMContactMsgContentAdapter();
            // Matches the local row _id, not the server message id (see deleteMessageBySysId for
            // that).
            context.getContentResolver().delete(contentAdapter.getContentUri(context), "_id" + "=?",
                new String[] { String.valueOf(messageId) });
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 根据SystemId删除指定的信息
     */
    public static boolean deleteMessageBySysId(Context context, String messageId, int userId, int otherUserId) {
        try {
            ContentAdapter contentAdapter = new IMContactMsgContentAdapter();
            // Deletes by server message id only, without restricting to userId or otherUserId.
            context.getContentResolver().delete(contentAdapter.getContentUri(context), "SYSMESSAGEID" + "=?",
                new String[] { messageId });

            // Reads page 1 with size 1 of the conversation. If nothing is left, the
            // conversation-list entry is removed as well, through deleteIMContact.
            List<MessageBo> messageBoList = getMessageList(context, userId, otherUserId, 1, 1);
            if (messageBoList == null || messageBoList.size() < 1) {
                deleteIMContact(context, userId, otherUserId);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 返回语音消息的文件ID列表
     */
    public static List<String> getAudioMessageIdList(Context context, int userId, int otherUserId) {
        Cursor cursor = null;

        try {
            ContentAdapter contentAdapter = new IMContactMsgContentAdapter();
            StringBuilder sortOrder = new StringBuilder();

            // 4: 语音消息
            StringBuilder selectionClauses = new StringBuilder();
            // The media flag is written into the SQL as a literal constant; only the two user ids
            // are bound as arguments.
            selectionClauses.append("USERID").append("=? AND ")
            .append("OTHERUSERID").append("=? AND ")
            .append("MEDIAFLAG").append("=")
            .append(MessageBo.MESSAGEFALG_VOICE).append(" AND ")
            .append("FILEID").append(" IS NOT NULL");
            
            cursor = context.getContentResolver().query(
                contentAdapter.getContentUri(context),
                VOICE_PROJECTION,
                selectionClauses.toString(),
                new String[] { String.valueOf(userId), String.valueOf(otherUserId)
                }, sortOrder.toString());
            if (cursor == null) {
                return null;
            }
            // Comes back empty when no voice row has a file id; null is returned only for a null
            // cursor or an error.
            List<String> audios = new ArrayList<String>();

            if (cursor.moveToFirst()) {
                int fileIdIndex = cursor.getColumnIndex("FILEID");

                do {
                audios.add(cursor.getString(fileIdIndex));
                }
                while (cursor.moveToNext());
            }
            cursor.close();
            return audios;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * 获取最新一条消息，包含ID
     */
    public static List<MessageBo> getLastedMessage(Context context, int userId) {
        Cursor cursor = null;
        try {
            ContentAdapter contentAdapter = new IMContactMsgContentAdapter();
            StringBuilder sortOrder = new StringBuilder();
            sortOrder.append("MESSAGETIME" + " DESC LIMIT 1");
            cursor = context.getContentResolver().query(contentAdapter.getContentUri(context), null,
                "USERID" + "=? AND " + "MESSAGETYPE" + "=?",
                new String[] { String.valueOf(userId), String.valueOf(MessageBo.TYPE_KEFU) }, sortOrder.toString());
            if (cursor == null) {
                return null;
            }
            List<MessageBo> messageList = parseMessageCursor(cursor);
            cursor.close();
            return messageList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * 根据时间降序返回消息和咨询
     */
    public static List<MessageBo> getMessageList(Context context, int userId, int otherUserId, int pageIndex, int pageSize) {
        Cursor cursor = null;
        try {
            ContentAdapter contentAdapter = new IMContactMsgContentAdapter();
            StringBuilder sortOrder = new StringBuilder();
            sortOrder.append("MESSAGETIME" + " DESC LIMIT ").append(pageSize);
            if (pageIndex > 1) {
                sortOrder.append(" OFFSET ").append((pageIndex - 1) * pageSize);
            }

            cursor = context.getContentResolver().query(
                contentAdapter.getContentUri(context),
                null,
                "USERID" + "=? AND " + "OTHERUSERID" + "=?",
                new String[] { String.valueOf(userId), String.valueOf(otherUserId)
                }, sortOrder.toString());
            if (cursor == null) {
                return null;
            }
            List<MessageBo> messageList = parseMessageCursor(cursor);
            cursor.close();
            return messageList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * 根据Id查询信息
     * 
     * @param advisoryId 咨询ID
     */
    public static List<MessageBo> getMessageListById(Context context, int userId, int advisoryId) {
        Cursor cursor = null;
        try {
            ContentAdapter contentAdapter = new IMContactMsgContentAdapter();
            StringBuilder sortOrder = new StringBuilder();
            sortOrder.append("MESSAGETIME" + " ASC ");

            cursor = context.getContentResolver().query(
                contentAdapter.getContentUri(context),
                null,
                "USERID" + "=? AND " + "MESSAGETYPE" + "=? AND " + "EXTCOLUMN2"
                    + "=?", new String[] { String.valueOf(userId), String.valueOf(MessageBo.TYPE_KEFU),
                    String.valueOf(advisoryId) }, sortOrder.toString());
            if (cursor == null) {
                return null;
            }
            List<MessageBo> messageList = parseMessageCursor(cursor);
            cursor.close();
            return messageList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Upserts the conversation-list row for the pair (userId, messageBo.getUserId()). It stores
     * the message content, time and local message id there. It is synchronized on the class, so
     * the query-then-insert sequence of one call is not interleaved with another call of this
     * method. It does not catch exceptions; the callers' try blocks handle them. It returns false
     * only when the cursor is null.
     */
    private static synchronized boolean insertIMContact(Context context, int userId, MessageBo messageBo, String messageId) {
        String contactId = null;
        Cursor cursor = null;
        boolean result = false;
        try {
            ContentAdapter contentAdapter = new IMContactContentAdapter();
            cursor = context.getContentResolver().query(
                contentAdapter.getContentUri(context),
                MESSAGECONTACT_PROJECTION,
                "USERID" + "=? AND " + "OTHERUSERID" + "=?",
                new String[] { String.valueOf(userId), String.valueOf(messageBo.getUserId())
                }, null);
            if (cursor == null) {
                return result;
            }
            // Only the first matching contact row is used as the one to update.
            if (cursor.moveToFirst()) {
                contactId = cursor.getString(0);
            }
            cursor.close();
            ContentValues values = new ContentValues();
            values.put("CONTENT", messageBo.getContent());
            Date createDate = DateUtils.parseFullDate(messageBo.getCreateDate());
            if (createDate != null) {
                values.put("LASTMESSAGETIME", createDate.getTime());
            }

            values.put("MESSAGEID", messageId);
            if (contactId != null) {
                // On update the name is replaced only when non-empty, so a missing name does not
                // blank the stored one; on insert it is written as given.
                if (!TextUtils.isEmpty(messageBo.getUserName())) {
                    values.put("OTHERUSERNAME", messageBo.getUserName());
                }
                context.getContentResolver().update(contentAdapter.getContentUri(context), values, "_id" + "=?",
                    new String[] { contactId
                    });
            } else {
                values.put("USERID", userId);
                values.put("OTHERUSERID", messageBo.getUserId());
                values.put("OTHERUSERNAME", messageBo.getUserName());
                // TIME_STAMP is set only when the row is created and is not refreshed by later
                // updates.
                values.put("TIME_STAMP", new Date().getTime());
                context.getContentResolver().insert(contentAdapter.getContentUri(context), values);
            }
            result = true;

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Inserts one message, reads back its generated row id from the returned URI, writes that id
     * into messageBo, and then upserts the contact row with it. New rows get PENDINGFLAG 1;
     * insertMessageList sets it to 0 when the server copy with the same SYSMESSAGEID arrives. If
     * the insert or the id read-back fails, it returns false and leaves the contact row untouched.
     */
    public static boolean insertMessage(Context context, int userId, MessageBo messageBo) {
        Uri uri = null;
        boolean result = false;
        Cursor infoCursor = null;
        String messageId = null;
        try {
            ContentAdapter contentAdapter = new IMContactMsgContentAdapter();
            ContentValues values = createInsertContentValues(messageBo);
            values.put("USERID", userId);
            values.put("OTHERUSERID", messageBo.getUserId());
            values.put("OTHERUSERNAME", messageBo.getUserName());
            // getOrientation() is dereferenced, so the message must carry an orientation.
            values.put("ORIENTATION", messageBo.getOrientation().getValue());
            values.put("PENDINGFLAG", 1);            
            // These puts repeat keys already set by createInsertContentValues with the same
            // values. REDPACKET, by contrast, is written here for every media type, not only for
            // red-packet messages.
            values.put("TOUSERID", messageBo.getToUserId());
            values.put("TOUSERNAME", messageBo.getToUserName());
            values.put("FROMUSERID", messageBo.getFromUserId());
            values.put("FROMUSERNAME", messageBo.getFromUserName());
            values.put("REDPACKET", JSONUtil.encrypToJsonStr(messageBo.getRedpacketBo()));

            uri = context.getContentResolver().insert(contentAdapter.getContentUri(context), values);
            if (uri == null) {
                return result;
            }

          // Column 0 of the ID projection, read from the new row's URI, gives the local id that
          // parseMessageCursor later returns as getId().
          infoCursor = context.getContentResolver().query(
                   uri, ContentProviderUtil.ID_PROJECTION, null, null, null);
           if (infoCursor == null) {
                return result;
            }
         if (infoCursor.moveToFirst()) {
                messageId = infoCursor.getString(0);          
         }
  
          infoCursor.close();
          
          if (messageId == null){
       	   return result;
          } 
          messageBo.setId(Integer.parseInt(messageId));
          insertIMContact(context, userId, messageBo, messageId);
            result = true;
        }catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (infoCursor != null && !infoCursor.isClosed()) {
                infoCursor.close();
            }
        }
        return result;
    }

    /**
     * 消息列表插入
     */
    public static boolean insertMessageList(Context context, int userId, int otherUserId, List<Entity> messageBoList) {
        Cursor cursor = null;
        try {
            ContentAdapter contentAdapter = new IMContactMsgContentAdapter();
            Uri uri = contentAdapter.getContentUri(context);
            cursor = context.getContentResolver()
                .query(
                    uri,
                    MESSAGE_PROJECTION,
                    "USERID" + "=? AND " + "OTHERUSERID" + "=?",
                    new String[] { String.valueOf(userId), String.valueOf(otherUserId)
                    }, null);

            if (cursor == null) {
                return false;
            }

            List<String> messageIdList = new ArrayList<String>();

            if (cursor.moveToFirst()) {
                int sysMessageIdIndex = cursor.getColumnIndex("SYSMESSAGEID");
                do {
                    messageIdList.add(cursor.getString(sysMessageIdIndex));
                }
                while (cursor.moveToNext());
            }
            
            cursor.close();
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            for (Entity entity : messageBoList) {
                // Each entity is cast to MessageBo, so the list must hold only MessageBo
                // instances.
                MessageBo messageBo = (MessageBo)entity;
                String messageId = messageBo.getMessageId();

                ContentValues values = createInsertContentValues(messageBo);
                if (messageIdList.contains(messageId)) {
                    values.put("PENDINGFLAG", 0);
                    ContentProviderOperation operation = ContentProviderOperation.newUpdate(uri).withValues(values).withSelection("SYSMESSAGEID" + "=?",
                            new String[] { messageId
                            }).build();
                    operations.add(operation);
                } else {
                    values.put("USERID", userId);
                    values.put("OTHERUSERID", messageBo.getUserId());
                    values.put("OTHERUSERNAME", messageBo.getUserName());
                    values.put("ORIENTATION", messageBo.getOrientation().getValue());
                    ContentProviderOperation operation = ContentProviderOperation.newInsert(uri).withValues(values).build();
                    operations.add(operation);
                }
            }

            // An empty input list produces no operations; the batch is then skipped and the method
            // still returns true.
            if (operations.size() > 0) {
                context.getContentResolver().applyBatch(contentAdapter.getAuthority(context), operations);
            }
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 消息列表插入
     */
    public static boolean insertServiceMessageList(Context context, int userId, List<Entity> messageBoList) {
        Cursor cursor = null;
        try {
            ContentAdapter contentAdapter = new IMContactMsgContentAdapter();
            Uri uri = contentAdapter.getContentUri(context);
            cursor = context.getContentResolver().query(
                uri,
                new String[] { "EXTCOLUMN1", "SYSMESSAGEID" },
                "USERID" + "=? AND " + "MESSAGETYPE" + "=?",
                new String[] { String.valueOf(userId), String.valueOf(MessageBo.TYPE_KEFU)
                }, null);

            if (cursor == null) {
                return false;
            }

            List<String> messageIdList = new ArrayList<String>();
            List<String> sysMessageIdList = new ArrayList<String>();
            if (cursor.moveToFirst()) {
                int detailIdIndex = cursor.getColumnIndex("EXTCOLUMN1");
                int sysMessageIdIndex = cursor.getColumnIndex("SYSMESSAGEID");
                do {
                	// Both lists are filled from the same rows, but they are searched
                	// independently with contains, so the pairing of the two values is not kept.
                	messageIdList.add(cursor.getString(detailIdIndex));
                	sysMessageIdList.add(cursor.getString(sysMessageIdIndex));
                }
                while (cursor.moveToNext());
            }
            cursor.close();

            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            for (Entity entity : messageBoList) {
                MessageBo messageBo = (MessageBo)entity;
                String detailId = messageBo.getDetailId();

                ContentValues values = createInsertContentValues(messageBo);
                if (messageIdList.contains(detailId)) {
                    if (detailId.equals("0")) {
                    	if(!sysMessageIdList.contains(messageBo.getMessageId())){
	                        String messageId = messageBo.getMessageId();
	                        values.put("USERID", userId);
	                        values.put("OTHERUSERID", messageBo.getUserId());
	                        values.put("OTHERUSERNAME", messageBo.getUserName());
	                        values.put("ORIENTATION", messageBo.getOrientation().getValue());
	                        values.put("MESSAGETYPE", messageBo.getNotifyType());
	                        values.put("EXTCOLUMN1", messageBo.getDetailId());
	                        values.put("EXTCOLUMN2", messageBo.getAdvisoryId());
	
	                        ContentProviderOperation operation = ContentProviderOperation.newInsert(uri).withValues(values).build();
	                        operations.add(operation);
                    	}
                    } else {
                        // This update matches EXTCOLUMN1 alone, without USERID or MESSAGETYPE, so
                        // every row carrying that detail id is rewritten.
                        ContentProviderOperation operation = ContentProviderOperation.newUpdate(uri).withValues(values).withSelection("EXTCOLUMN1" + "=?",
                                new String[] { String.valueOf(detailId)
                                }).build();
                        operations.add(operation);
                    }
                } else {
                    String messageId = messageBo.getMessageId();
                    values.put("USERID", userId);
                    values.put("OTHERUSERID", messageBo.getUserId());
                    values.put("OTHERUSERNAME", messageBo.getUserName());
                    values.put("ORIENTATION", messageBo.getOrientation().getValue());
                    values.put("MESSAGETYPE", messageBo.getNotifyType());
                    values.put("EXTCOLUMN1", messageBo.getDetailId());
                    values.put("EXTCOLUMN2", messageBo.getAdvisoryId());

                    ContentProviderOperation operation = ContentProviderOperation.newInsert(uri).withValues(values).build();
                    operations.add(operation);
                }
            }

            if (operations.size() > 0) {
                context.getContentResolver().applyBatch(contentAdapter.getAuthority(context), operations);
            }
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Turns every row of the cursor into a MessageBo, resolving column indices once before the
     * loop. Callers query with a null projection, so all columns are present. It leaves the cursor
     * positioned after the last row and does not close it; each caller closes it. It returns an
     * empty list when the cursor has no rows.
     */
    private static List<MessageBo> parseMessageCursor(Cursor cursor) {
        List<MessageBo> messageList = new ArrayList<MessageBo>();
        if (cursor.moveToFirst()) {
            int messageIdIndex = cursor.getColumnIndex("_id");
            int userIdIndex = cursor.getColumnIndex("USERID");
            int otherUserIdIndex = cursor.getColumnIndex("OTHERUSERID");
            int otherUserNameIndex = cursor.getColumnIndex("OTHERUSERNAME");
            int messageIdToSysIdx = cursor.getColumnIndex("SYSMESSAGEID");
            int orientationIndex = cursor.getColumnIndex("ORIENTATION");
            int contentIndex = cursor.getColumnIndex("CONTENT");
            int mediaIndex = cursor.getColumnIndex("MEDIAFLAG");
            int mediaFileIdx = cursor.getColumnIndex("FILEPATH");
            int messageTypeIndex = cursor.getColumnIndex("MESSAGETYPE");
            int messageTimeIndex = cursor.getColumnIndex("MESSAGETIME");
            int statusIndex = cursor.getColumnIndex("SENDSTATUS");
            int htmlFlagIndex = cursor.getColumnIndex("HTMLFLAG");
            int durationIndex = cursor.getColumnIndex("DURATION");
            int fileIdIndex = cursor.getColumnIndex("FILEID");
            int fileNameIndex = cursor.getColumnIndex("FILENAME");
            int fileExtnameIndex = cursor.getColumnIndex("FILEEXTNAME");
            int giftMoneyIndex = cursor.getColumnIndex("GIFTMONEY");
            int giftNumberIndex = cursor.getColumnIndex("GIFTNUMBER");
            int giftUnitIndex = cursor.getColumnIndex("GIFTUNIT");
            int giftNameIndex = cursor.getColumnIndex("GIFTNAME");
            int giftTypeIndex = cursor.getColumnIndex("GIFTTYPE");
            int pendingFlagIndex = cursor.getColumnIndex("PENDINGFLAG");
            int redpacketIndex = cursor.getColumnIndex("REDPACKET");
            int toUserIdIndex = cursor.getColumnIndex("TOUSERID");
            int toUserNameIndex = cursor.getColumnIndex("TOUSERNAME");
            int fromUserIdIndex = cursor.getColumnIndex("FROMUSERID");
            int fromUserNameIndex = cursor.getColumnIndex("FROMUSERNAME");
    
            
            do {
                int userId = cursor.getInt(userIdIndex);
                // The stored epoch milliseconds are converted back to the string form that
                // createInsertContentValues parsed with parseFullDate.
                Date messageDate = new Date(cursor.getLong(messageTimeIndex));

                // Orientation and send status are rebuilt from their stored integers through the
                // enums' valueOf(int), the inverse of getValue() and toInteger() used on insert.
                MessageBo.MessageOrientation orientation = MessageBo.MessageOrientation.valueOf(cursor.getInt(orientationIndex));
                MessageBo item = new MessageBo();
                item.setOrientation(orientation);
                item.setCreateDate(DateUtils.convertDateToFullString(messageDate));
                item.setId(cursor.getInt(messageIdIndex));
                item.setUserId(cursor.getInt(otherUserIdIndex));
                item.setUserName(cursor.getString(otherUserNameIndex));
                item.setMessageId(cursor.getString(messageIdToSysIdx));
                item.setContent(cursor.getString(contentIndex));
                // Only the value 1 counts as pending; insertMessage writes 1 and insertMessageList
                // writes 0 on a server match.
                item.setPending(cursor.getInt(pendingFlagIndex) == 1);
                // The REDPACKET JSON string is decoded back into a MessageRedpacketBo for every
                // row, whatever its media flag.
                item.setRedpacketBo((MessageRedpacketBo)JSONUtil.decrypJsonStr(cursor.getString(redpacketIndex), MessageRedpacketBo.class));
                
                item.setToUserId(cursor.getInt(toUserIdIndex));
                item.setToUserName(cursor.getString(toUserNameIndex));
                item.setFromUserId(cursor.getInt(fromUserIdIndex));
                item.setFromUserName(cursor.getString(fromUserNameIndex));
                
    
                String mediaFile = cursor.getString(mediaFileIdx);
                item.setLocalFilePath(mediaFile);
                int media = cursor.getInt(mediaIndex);
                item.setMediaFlag(media);
                item.setMessageStatus(MessageBo.MessageStatusEnum.valueOf(cursor.getInt(statusIndex)));
                item.setHtml(cursor.getInt(htmlFlagIndex) == 1);
                // Attachments are rebuilt only when FILEID is non-null and the media flag is
                // voice, picture, share or gift. Other flags, or a null file id, leave the message
                // object unset.
                if (cursor.getString(fileIdIndex) != null) {
                    if (media == MessageBo.MESSAGEFALG_VOICE) {
                        item.setMessageObject(new MessageBo.MessageVoice(cursor.getString(fileIdIndex), cursor.getInt(durationIndex)));
                    } else if (media == MessageBo.MESSAGEFALG_PICTURE) {
                        int messageType = cursor.getInt(messageTypeIndex);
                        // Service pictures keep their URLs in FILENAME. The object starts with
                        // empty strings, so missing parts stay empty: "a;b" sets small "a" and
                        // middle "b", and large stays "".
                        if (messageType == MessageBo.TYPE_KEFU) {
                            MessageBo.MessageServicePicture messageServicePicture = new MessageBo.MessageServicePicture("", "", "", "");
                            String[] files = cursor.getString(fileNameIndex).split(";");
                            if (files.length > 0) {
                                messageServicePicture.setSmallUrl(files[0]);
                            }
                            if (files.length > 1) {
                                messageServicePicture.setMiddleUrl(files[1]);
                            }
                            if (files.length > 2) {
                                messageServicePicture.setLargeUrl(files[2]);
                            }
                            item.setMessageObject(messageServicePicture);
                        } else {
                            item.setMessageObject(new MessageBo.MessagePicture(cursor.getString(fileIdIndex), cursor
                                .getString(fileNameIndex), cursor.getString(fileExtnameIndex)));
                        }
                    } else if (media == MessageBo.MESSAGEFALG_SHARE) {
                        item.setMessageObject(new MessageBo.MessageShare(cursor.getString(fileIdIndex), cursor.getString(fileNameIndex)));
                    }
                    else if (media == MessageBo.MESSAGEFALG_GIFT) {
                        item.setMessageObject(new MessageBo.MessageGift(cursor.getString(fileIdIndex), cursor.getString(giftMoneyIndex),cursor.getString(giftNameIndex), cursor.getString(giftUnitIndex),cursor.getString(giftNumberIndex),cursor.getString(giftTypeIndex)));
                    }
                }

                // Detail id, advisory id and notify type are restored only for TYPE_KEFU rows,
                // mirroring the columns that insertServiceMessageList writes.
                int messageType = cursor.getInt(messageTypeIndex);
                if (messageType == MessageBo.TYPE_KEFU) {
                    item.setDetailId(cursor.getString(cursor.getColumnIndex("EXTCOLUMN1")));
                    item.setAdvisoryId(cursor.getString(cursor.getColumnIndex("EXTCOLUMN2")));
                    item.setNotifyType(cursor.getInt(messageTypeIndex));
                }

                messageList.add(item);
            }
            while (cursor.moveToNext());
        }
        return messageList;
    }

	/**
	 * 更新IM联系人列表
	 * 
	 * @param type 联系人类型（IMCONTACT_FRIEND / IMCONTACT_STRANGER）
	 */
	public static boolean updateIMContactList(Context context, int userId, int type, List<Entity> imContacts) {
		Cursor cursor = null;
		SparseIntArray otherUidIndexMap = null;
		SparseIntArray otherUidIndexFrMap = null;
		try {
			if (imContacts == null || imContacts.size() == 0) {
				return false;
			}

			ContentAdapter contentAdapter = new IMContactContentAdapter();
			Uri uri = contentAdapter.getContentUri(context);
			cursor = context.getContentResolver().query(uri, CONTENT_PROJECTION, "USERID" + "=?",
					new String[] { String.valueOf(userId) }, null);
			if (cursor == null) {
				return false;
			}

			otherUidIndexMap = new SparseIntArray();
			otherUidIndexFrMap = new SparseIntArray();
			if (cursor.moveToFirst()) {
				int idIndex = cursor.getColumnIndex("_id");
				int otherUserIdIndex = cursor.getColumnIndex("OTHERUSERID");
				int typeIndex = cursor.getColumnIndex("EXTCOLUMN1");
				do {
					// If two rows share an OTHERUSERID, the later row in the cursor wins in the
					// map.
					otherUidIndexMap.put(cursor.getInt(otherUserIdIndex), cursor.getInt(idIndex));

					if (cursor.getInt(typeIndex) == IMCONTACT_FRIEND) {
						otherUidIndexFrMap.put(cursor.getInt(otherUserIdIndex), cursor.getInt(idIndex));
					}
				} while (cursor.moveToNext());
			}

			cursor.close();

			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			for (int i = 0; i < imContacts.size(); i++) {
				// Each entity is cast to MessageUserBo, so the list must hold only that type.
				MessageUserBo messageUser = (MessageUserBo) imContacts.get(i);
				ContentValues values = new ContentValues();
				values.put("EXTCOLUMN1", type);
				values.put("CONTENT", messageUser.getContent());
				values.put("UNREADCOUNT", messageUser.getUnreadCount());
				Date createDate = DateUtils.parseFullDate(messageUser.getCreateDate());
				if (createDate != null) {
					values.put("LASTMESSAGETIME", createDate.getTime());
				}

				if (type == IMCONTACT_FRIEND) {
					// Removing the id from the friend map marks that friend as still present;
					// deleting a key that is not there does nothing.
					otherUidIndexFrMap.delete(messageUser.getOtherUserId());
				}

				if (otherUidIndexMap.indexOfKey(messageUser.getOtherUserId()) >= 0) {
					ContentProviderOperation operation = ContentProviderOperation.newUpdate(uri).withValues(values)
							.withSelection("_id" + "=?",
									new String[] { String.valueOf(otherUidIndexMap.get(messageUser.getOtherUserId())) })
							.build();
					operations.add(operation);
				} else {
					values.put("USERID", userId);
					values.put("OTHERUSERID", messageUser.getOtherUserId());
					values.put("OTHERUSERNAME", messageUser.getOtherUserName());

					ContentProviderOperation operation = ContentProviderOperation.newInsert(uri).withValues(values)
							.build();
					operations.add(operation);
				}
			}

			// 不在新好友列表中的原好友改为陌生人
			if (type == IMCONTACT_FRIEND && otherUidIndexFrMap.size() > 0) {
				// Only the leftover friend rows are demoted, and only their EXTCOLUMN1 changes,
				// matched by the row _id kept in the map.
				for (int i = 0; i < otherUidIndexFrMap.size(); i++) {
					ContentValues values = new ContentValues();
					values.put("EXTCOLUMN1", IMCONTACT_STRANGER);
					ContentProviderOperation operation = ContentProviderOperation.newUpdate(uri).withValues(values)
							.withSelection(
									"_id" + "=?",
									new String[] { String.valueOf(otherUidIndexFrMap.valueAt(i)) })
							.build();
					operations.add(operation);
				}
			}

			// The list is non-empty at this point, so there is always at least one operation to
			// apply.
			context.getContentResolver().applyBatch(contentAdapter.getAuthority(context), operations);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return false;
	}
	
    /**
     * 更新指定信息的内容
     */
	public static boolean updateMessage(Context context, int userId, MessageBo message) {
        try {
            if (message.getId() <= 0) {
                return false;
            }

            ContentAdapter contentAdapter = new IMContactMsgContentAdapter();
            ContentValues values = createInsertContentValues(message);
            String id =String.valueOf(message.getId());
            context.getContentResolver().update(contentAdapter.getContentUri(context), values, "_id" + "=?",
                new String[] { id });
            insertIMContact(context, userId, message, id);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
	
	
	  /**
     * 根据唯一消息标识更新消息
     */
    public static boolean updateMessageByMsgId(Context context,  MessageBo message) {
        try {
            ContentAdapter contentAdapter = new IMContactMsgContentAdapter();
            ContentValues values = new ContentValues();
            values.put("REDPACKET", JSONUtil.encrypToJsonStr(message.getRedpacketBo()));
            context.getContentResolver().update(contentAdapter.getContentUri(context),
                values, "SYSMESSAGEID" + "=?", new String[] { message.getMessageId()});
            
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 根据时间降序返回消息和咨询（分页查询）
     */
    public static List<MessageBo> getMessageList(Context context, int userId, int otherUserId, Date messageDate, int pageSize) {
        Cursor cursor = null;
        try {
            ContentAdapter contentAdapter = new IMContactMsgContentAdapter();
            StringBuilder sortOrder = new StringBuilder();
            sortOrder.append("MESSAGETIME" + " DESC LIMIT ").append(pageSize);

            StringBuilder selectionClauses = new StringBuilder();
            selectionClauses.append("USERID").append("=? AND ")
            .append("OTHERUSERID").append("=?");
            if (messageDate != null) {
            	// The boundary time is appended as a literal number; only the two user ids are
            	// bound as arguments.
            	selectionClauses.append(" AND ").append("MESSAGETIME").append("<")
                .append(messageDate.getTime());
            }

            cursor = context.getContentResolver().query(contentAdapter.getContentUri(context), null,
                    selectionClauses.toString(),
                new String[] { String.valueOf(userId), String.valueOf(otherUserId)
                }, sortOrder.toString());
            if (cursor == null) {
                return null;
            }
            List<MessageBo> messageList = parseMessageCursor(cursor);
            cursor.close();
            return messageList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return null;
    }
}
