/*
 * Stand-in for the app's server (see README): not the real service. Private messages between
 * users, system messages, the unread counters, and the push switches.
 */
package cn.ralvonex.stub.server;

import cn.ralvonex.stub.server.SocialStore.Counters;
import cn.ralvonex.stub.server.SocialStore.Message;
import cn.ralvonex.stub.server.SocialStore.SysMessage;
import cn.ralvonex.stub.server.UserStore.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every call needs the login cookie. Times go out as "yyyy-MM-dd HH:mm:ss"; "lastTime" is read the
 * same way (absent, blank or unreadable = now).
 * <ul>
 * <li>{@code q/msgStand/insertMessage} (POST; MessageConnector.sendMessage) form content,
 * receiveUserId | receiveUserName; {@code q/msg/insertMessage} (sendMessageNew) also mediaFlag,
 * [pictureId, fileExt, voiceId, voiceTime, payReadPrice] (mediaFlag 0 text, 2 picture, 4 voice, 66
 * pay-to-read; others refused): stores the message for both sides; data
 * {id, createDate} (MessageResult); refused when the receiver blacklisted the sender.
 * {@code proxy/mobile/shareMessage?receiveUserId&receiveUserName&type&…&item&articleId}
 * (sendMessageObject): sends a text message naming the shared thread or item.</li>
 * <li>{@code proxy/msg/selectmessage} and {@code q/msgStand/selectMessage} ?otherUserId&lastTime
 * &cursorType&pageSize (getImMessage, getMessageWithSb → MessageBo, data.list): the conversation
 * with otherUserId, newest first. cursorType 1: the pageSize messages before lastTime; 0: the
 * pageSize oldest after lastTime (the app reverses each batch). Items: id, fromUserId,
 * fromUserName, toUserId, toUserName, content, noHtml, mediaFlag, createDate, unreadCount, and
 * picture{pictureId, fileName, fileExt} / voice{voiceId, voiceTime} / payRead{payReadId, price}
 * (nothing is ever paid here, so a pay-to-read text is empty for its receiver). Reading marks what
 * the other side sent as read.</li>
 * <li>{@code q/msgStand/selectMessageSys?lastTime&cursorType&pageSize} (getSysMessage): the
 * system messages, same item shape (fromUserId 0, notifyType 1).</li>
 * <li>{@code proxy/usermsg/selectmessagelist?pageSize&lastTime&isFollow&cursorType}
 * (selectMessageList → MessageUserList): data {total, list[{userId, userName, otherUserId,
 * otherUserName, content, count, unreadCount, createDate, type, isFollow}]}, one row a
 * conversation, latest first, before lastTime. isFollow 0 lists the conversations with people the
 * user follows, 1 the others (the "strangers" list). {@code q/msgStand/selectMessageNew} (getMessage):
 * the same rows as data.list.</li>
 * <li>{@code proxy/usermsg/getUserUnReadCount} (UserUnreadCountBo): {followCount, unFollowCount},
 * the unread messages in both lists. {@code q/read/select?userId} (getNewMessageCount →
 * MessageCountBo): total, userCount, replyCount, inviteCount, fanCount, userId, msgNum,
 * liuyanCount, sysCount, requestCount, atMeCount, shareCount, weilunCount (circle requests), approveCount,
 * massCount, daShanfCount.</li>
 * <li>Clearing: {@code proxy/usermsg/cleanUnreadCount} (POST id: a system message read),
 * {@code proxy/usermsg/clearMessageNotice?userId} (a conversation read),
 * {@code proxy/usermsg/deleteAllMessageNotice?isFollow} (a whole list read),
 * {@code q/notice/updateUserCount} (all messages read), {@code q/notice/updateSysCount},
 * {@code q/notice/updateFan}, {@code q/notice/updateRequest}, {@code q/notice/updateReply},
 * {@code q/notice/updateShare} (those counters to 0).</li>
 * <li>Deleting (from the caller's view only): {@code q/msgStand/deleteMessage} (POST ids),
 * {@code q/msgStand/deleteMessageNew} (POST otherUserId | otherUserName: the conversation),
 * {@code q/msgStand/deleteMessageSys} (POST ids).</li>
 * <li>{@code remind/setRemind?type&pushChanel&pushUser&inviteMsg&applicationForum&newPosts&tribe
 * &site&friends&sys} (PushConnector.setPush): keeps the user's push switches; data echoes them.</li>
 * </ul>
 */
final class MessageEndpoints implements Routes.Feature {

    /** MessageBo's mediaFlag values the app sends: picture, voice, pay-to-read (text is 0). */
    private static final int MEDIA_PICTURE = 2;
    private static final int MEDIA_VOICE = 4;
    private static final int MEDIA_PAY = 66;

    private static final String[] PUSH_KEYS = {"type", "pushChanel", "pushUser", "inviteMsg",
            "applicationForum", "newPosts", "tribe", "site", "friends", "sys"};

    @Override
    public void register(Routes routes) {
        routes.add("q/msgStand/insertMessage", MessageEndpoints::send);
        routes.add("q/msg/insertMessage", MessageEndpoints::send);
        routes.add("proxy/mobile/shareMessage", MessageEndpoints::share);
        routes.add("proxy/msg/selectmessage", MessageEndpoints::conversation);
        routes.add("q/msgStand/selectMessage", MessageEndpoints::conversation);
        routes.add("q/msgStand/selectMessageSys", MessageEndpoints::sysMessages);
        routes.add("proxy/usermsg/selectmessagelist", ex -> contacts(ex, true));
        routes.add("q/msgStand/selectMessageNew", ex -> contacts(ex, false));
        routes.add("proxy/usermsg/getUserUnReadCount", MessageEndpoints::unreadCount);
        routes.add("q/read/select", MessageEndpoints::counts);
        routes.add("proxy/usermsg/cleanUnreadCount", MessageEndpoints::sysRead);
        routes.add("proxy/usermsg/clearMessageNotice", MessageEndpoints::conversationRead);
        routes.add("proxy/usermsg/deleteAllMessageNotice", MessageEndpoints::listRead);
        routes.add("q/notice/updateUserCount", ex -> clear(ex, "user"));
        routes.add("q/notice/updateSysCount", ex -> clear(ex, "sys"));
        routes.add("q/notice/updateFan", ex -> clear(ex, "fan"));
        routes.add("q/notice/updateRequest", ex -> clear(ex, "request"));
        routes.add("q/notice/updateReply", ex -> clear(ex, "reply"));
        routes.add("q/notice/updateShare", ex -> clear(ex, "share"));
        routes.add("q/msgStand/deleteMessage", MessageEndpoints::delete);
        routes.add("q/msgStand/deleteMessageNew", MessageEndpoints::deleteConversation);
        routes.add("q/msgStand/deleteMessageSys", MessageEndpoints::deleteSys);
        routes.add("remind/setRemind", MessageEndpoints::setRemind);
    }

    private static long parseTime(String text) {
        if (text == null || text.trim().isEmpty()) {
            return Long.MAX_VALUE;
        }
        try {
            return java.time.LocalDateTime.parse(text.trim().replace(' ', 'T'))
                    .atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return Long.MAX_VALUE;
        }
    }

    /** The time cut to whole seconds, as precise as the times the app sends back. */
    private static long sec(long millis) {
        return millis / 1000 * 1000;
    }

    private static User receiver(Exchange ex) {
        UserStore us = ex.state().users();
        int id = ex.intParam("receiveUserId", 0);
        return id > 0 ? us.byId(id) : us.byName(ex.param("receiveUserName", null));
    }

    private static Reply send(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        User to = receiver(ex);
        if (to == null) {
            return Reply.fail(Reply.NOT_FOUND, "收信人不存在");
        }
        if (to.id == me.id) {
            return Reply.fail(Reply.BAD_PARAMETER, "不能给自己发消息");
        }
        if (SocialStore.of(ex.state()).blacklisted(to.id, me.id)) {
            return Reply.fail(Reply.FORBIDDEN, "对方已将你加入黑名单，无法发送消息");
        }
        String content = ex.param("content") == null ? "" : ex.param("content");
        int mediaFlag = ex.intParam("mediaFlag", 0);
        if (content.trim().isEmpty() && ex.param("pictureId", null) == null && ex.param("voiceId", null) == null) {
            return Reply.fail(Reply.BAD_PARAMETER, "消息内容不能为空");
        }
        String pictureId = ex.param("pictureId", null);
        String voiceId = ex.param("voiceId", null);
        if ((mediaFlag == MEDIA_PICTURE && pictureId == null) || (mediaFlag == MEDIA_VOICE && voiceId == null)
                || (mediaFlag != 0 && mediaFlag != MEDIA_PICTURE && mediaFlag != MEDIA_VOICE && mediaFlag != MEDIA_PAY)) {
            return Reply.fail(Reply.BAD_PARAMETER, "不支持的消息类型");
        }
        Map<String, Object> media = new LinkedHashMap<>();
        if (mediaFlag == MEDIA_PICTURE) {
            String ext = ex.param("fileExt", "jpg");
            media.put("picture", Json.obj("pictureId", pictureId, "fileName", pictureId + "." + ext, "fileExt", ext));
        } else if (mediaFlag == MEDIA_VOICE) {
            media.put("voice", Json.obj("voiceId", voiceId, "voiceTime", ex.intParam("voiceTime", 0)));
        }
        SocialStore st = SocialStore.of(ex.state());
        Message m;
        synchronized (st) {
            m = st.addMessage(me, to, content, mediaFlag, System.currentTimeMillis(), media);
            if (mediaFlag == MEDIA_PAY) {
                m.media.put("payRead", Json.obj("payReadId", String.valueOf(m.id), "price", ex.param("payReadPrice", "0")));
            }
        }
        return Reply.ok("发送成功", Json.obj("id", String.valueOf(m.id), "createDate", ForumStore.time(m.time)));
    }

    private static Reply share(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        User to = receiver(ex);
        if (to == null) {
            return Reply.fail(Reply.NOT_FOUND, "收信人不存在");
        }
        if (SocialStore.of(ex.state()).blacklisted(to.id, me.id)) {
            return Reply.fail(Reply.FORBIDDEN, "对方已将你加入黑名单，无法发送消息");
        }
        String text;
        ForumStore.Note n = ex.state().forum().note(ex.intParam("articleId", 0));
        if (n != null) {
            text = "分享帖子：" + n.title;
        } else {
            text = "分享：" + ex.param("item", "") + " " + ex.param("articleId", ex.param("postId", ex.param("blogId", "")));
        }
        Message m = SocialStore.of(ex.state()).addMessage(me, to, text.trim(), 0, System.currentTimeMillis());
        return Reply.ok("分享成功", Json.obj("id", String.valueOf(m.id), "createDate", ForumStore.time(m.time)));
    }

    /** A message as MessageBo reads it; a pay-to-read text stays hidden from its (unpaid) receiver. */
    private static Map<String, Object> item(Message m, int unread, int viewerId) {
        String text = m.mediaFlag == MEDIA_PAY && viewerId != m.fromId ? "" : m.content;
        Map<String, Object> o = Json.obj(
                "id", String.valueOf(m.id),
                "fromUserId", m.fromId,
                "fromUserName", m.fromName,
                "toUserId", m.toId,
                "toUserName", m.toName,
                "content", text,
                "noHtml", text,
                "mediaFlag", m.mediaFlag,
                "notifyType", 1,
                "createDate", ForumStore.time(m.time),
                "unreadCount", unread);
        o.putAll(m.media);
        return o;
    }

    private static Reply conversation(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        int other = ex.intParam("otherUserId", 0);
        long lastTime = parseTime(ex.param("lastTime"));
        int cursorType = ex.intParam("cursorType", 1);
        int pageSize = ex.intParam("pageSize", 20);
        if (pageSize <= 0) {
            pageSize = 20;
        }
        SocialStore st = SocialStore.of(ex.state());
        List<Message> all = st.messages(m -> m.visibleTo(me.id) && m.otherOf(me.id) == other
                && (m.fromId == me.id || m.toId == me.id));
        List<Message> page = new ArrayList<>();
        if (cursorType == 0) {
            for (Message m : all) {
                if (sec(m.time) > lastTime && page.size() < pageSize) {
                    page.add(m);
                }
            }
            Collections.reverse(page);
        } else {
            for (int i = all.size() - 1; i >= 0 && page.size() < pageSize; i--) {
                if (sec(all.get(i).time) < lastTime) {
                    page.add(all.get(i));
                }
            }
        }
        List<Object> list = new ArrayList<>();
        for (Message m : page) {
            list.add(item(m, 0, me.id));
        }
        st.markRead(me.id, m -> m.fromId == other);
        return Reply.ok(Json.obj("list", list));
    }

    private static Reply sysMessages(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        long lastTime = parseTime(ex.param("lastTime"));
        int pageSize = ex.intParam("pageSize", 20);
        List<Object> list = new ArrayList<>();
        for (SysMessage m : SocialStore.of(ex.state()).sysMessages(me.id)) {
            if (list.size() >= (pageSize <= 0 ? 20 : pageSize)) {
                break;
            }
            if (sec(m.time) < lastTime) {
                list.add(Json.obj(
                        "id", String.valueOf(m.id),
                        "fromUserId", 0,
                        "fromUserName", "系统消息",
                        "toUserId", me.id,
                        "toUserName", me.name,
                        "content", m.content,
                        "noHtml", m.content,
                        "mediaFlag", 0,
                        "notifyType", m.notifyType,
                        "createDate", ForumStore.time(m.time),
                        "unreadCount", m.read ? 0 : 1));
            }
        }
        return Reply.ok(Json.obj("list", list));
    }

    /** The latest message of each of the user's conversations, latest first. */
    private static List<Message> latestByContact(SocialStore st, int userId) {
        Map<Integer, Message> latest = new LinkedHashMap<>();
        for (Message m : st.messages(m -> m.visibleTo(userId) && (m.fromId == userId || m.toId == userId))) {
            latest.put(m.otherOf(userId), m);
        }
        List<Message> l = new ArrayList<>(latest.values());
        l.sort((a, b) -> Long.compare(b.time, a.time));
        return l;
    }

    private static Reply contacts(Exchange ex, boolean withTotal) {
        User me = ex.user();
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        SocialStore st = SocialStore.of(ex.state());
        long lastTime = parseTime(ex.param("lastTime"));
        String isFollow = ex.param("isFollow", null);
        int pageSize = ex.intParam("pageSize", 20);
        List<Object> list = new ArrayList<>();
        int total = 0;
        for (Message m : latestByContact(st, me.id)) {
            int other = m.otherOf(me.id);
            boolean followed = st.follows(me.id, other);
            if (isFollow != null && followed != "0".equals(isFollow)) {
                continue;
            }
            if (sec(m.time) >= lastTime) {
                continue;
            }
            total++;
            if (list.size() >= (pageSize <= 0 ? 20 : pageSize)) {
                continue;
            }
            User o = ex.state().users().byId(other);
            List<Message> conv = st.messages(x -> x.visibleTo(me.id) && x.otherOf(me.id) == other
                    && (x.fromId == me.id || x.toId == me.id));
            int unread = 0;
            for (Message x : conv) {
                if (x.toId == me.id && !x.read) {
                    unread++;
                }
            }
            list.add(Json.obj(
                    "userId", me.id,
                    "userName", me.name,
                    "otherUserId", other,
                    "otherUserName", o == null ? "" : o.name,
                    "content", m.mediaFlag == MEDIA_PAY && m.fromId != me.id ? "" : m.content,
                    "count", conv.size(),
                    "unreadCount", unread,
                    "createDate", ForumStore.time(m.time),
                    "type", 0,
                    "isFollow", followed ? 1 : 0));
        }
        return Reply.ok(withTotal ? Json.obj("total", total, "list", list) : Json.obj("list", list));
    }

    private static int unreadMessages(SocialStore st, int userId, Boolean followed) {
        int n = 0;
        for (Message m : st.messages(m -> m.toId == userId && !m.read && m.visibleTo(userId))) {
            if (followed == null || st.follows(userId, m.fromId) == followed) {
                n++;
            }
        }
        return n;
    }

    private static Reply unreadCount(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        SocialStore st = SocialStore.of(ex.state());
        return Reply.ok(Json.obj(
                "followCount", unreadMessages(st, me.id, Boolean.TRUE),
                "unFollowCount", unreadMessages(st, me.id, Boolean.FALSE)));
    }

    private static Reply counts(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        SocialStore st = SocialStore.of(ex.state());
        Counters c = st.counters(me.id);
        int user = unreadMessages(st, me.id, null);
        int sys = 0;
        for (SysMessage m : st.sysMessages(me.id)) {
            if (!m.read) {
                sys++;
            }
        }
        int fans;
        int requests;
        int replies;
        int shares;
        synchronized (st) {
            fans = c.newFans;
            requests = c.newRequests;
            replies = c.newReplies;
            shares = c.newShares;
        }
        return Reply.ok(Json.obj(
                "total", user + sys + fans + requests + replies + shares,
                "userCount", user,
                "replyCount", replies,
                "inviteCount", requests,
                "fanCount", fans,
                "userId", me.id,
                "msgNum", user,
                "liuyanCount", 0,
                "sysCount", sys,
                "requestCount", requests,
                "atMeCount", 0,
                "shareCount", shares,
                "weilunCount", MicrobbsEndpoints.pendingRequests(ex.state(), me),
                "approveCount", 0,
                "massCount", 0,
                "daShanfCount", 0));
    }

    private static Reply sysRead(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        int id = ex.intParam("id", 0);
        for (SysMessage m : SocialStore.of(ex.state()).sysMessages(me.id)) {
            if (m.id == id) {
                m.read = true;
            }
        }
        return Reply.ok(Json.obj());
    }

    private static Reply conversationRead(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        int other = ex.intParam("userId", 0);
        int n = SocialStore.of(ex.state()).markRead(me.id, m -> m.fromId == other);
        return Reply.ok(Json.obj("count", n));
    }

    private static Reply listRead(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        SocialStore st = SocialStore.of(ex.state());
        String isFollow = ex.param("isFollow", null);
        int n = st.markRead(me.id, m -> isFollow == null || st.follows(me.id, m.fromId) == "0".equals(isFollow));
        return Reply.ok(Json.obj("count", n));
    }

    private static Reply clear(Exchange ex, String what) {
        User me = ex.user();
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        SocialStore st = SocialStore.of(ex.state());
        Counters c = st.counters(me.id);
        switch (what) {
            case "user":
                st.markRead(me.id, m -> true);
                break;
            case "sys":
                for (SysMessage m : st.sysMessages(me.id)) {
                    m.read = true;
                }
                break;
            default:
                synchronized (st) {
                    if ("fan".equals(what)) {
                        c.newFans = 0;
                    } else if ("request".equals(what)) {
                        c.newRequests = 0;
                    } else if ("reply".equals(what)) {
                        c.newReplies = 0;
                    } else {
                        c.newShares = 0;
                    }
                }
        }
        return Reply.ok(Json.obj());
    }

    private static Reply delete(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        int n = SocialStore.of(ex.state()).hideMessages(me.id, SocialStore.ids(ex.param("ids")));
        return Reply.ok("删除成功", Json.obj("count", n));
    }

    private static Reply deleteConversation(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        UserStore us = ex.state().users();
        int otherId = ex.intParam("otherUserId", 0);
        User other = otherId > 0 ? us.byId(otherId) : us.byName(ex.param("otherUserName", null));
        if (other == null) {
            return Reply.fail(Reply.NOT_FOUND, "删除用户新消息列表失败！");
        }
        int n = SocialStore.of(ex.state()).hideConversation(me.id, other.id);
        return Reply.ok("删除成功", Json.obj("count", n));
    }

    private static Reply deleteSys(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        int n = SocialStore.of(ex.state()).removeSysMessages(me.id, SocialStore.ids(ex.param("ids")));
        return Reply.ok("删除成功", Json.obj("count", n));
    }

    private static Reply setRemind(Exchange ex) {
        User me = ex.user();
        if (me == null) {
            return FriendEndpoints.notLoggedIn();
        }
        Map<String, String> settings = new LinkedHashMap<>();
        for (String k : PUSH_KEYS) {
            if (ex.param(k) != null) {
                settings.put(k, ex.param(k));
            }
        }
        SocialStore st = SocialStore.of(ex.state());
        st.setPush(me.id, settings);
        return Reply.ok(new LinkedHashMap<String, Object>(st.push(me.id)));
    }
}
