/*
 * Models one reply floor of a thread built from server JSON, with a way to write it back out and
 * to rebuild it from a stored JSON string. parse is the main path: it accepts several alternative
 * keys for id, author, time, floor and body, normalizes the body text, and fills user lists and
 * voice and payment extras from a nested extend object. It then splits a quoted original section
 * off the body at the last separator line and works out which part holds images. parseBlog is a
 * lighter variant with no splitting, depersist repeats the parse steps for a stored string with
 * the floor offset by page, and toJson writes a subset of the fields under the keys parse checks
 * first. equals and hashCode use the reply id alone.
 */
package cn.ralvonex.bo;

import android.text.TextUtils;

import cn.ralvonex.util.DateUtils;
import cn.ralvonex.util.JSONUtil;
import cn.ralvonex.util.NoteContentUtils;
import cn.ralvonex.util.StringUtils;
import cn.ralvonex.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NoteContent extends Entity implements JsonParsable {

    private static final long serialVersionUID = 4;

    /**
     * Values for mPayContentLoadState; parse overwrites the field with the payContentLoadState key
     * or 0, so only the no-argument constructor keeps the initial LOADING value.
     */
    public static final int LOADING = 1;
    public static final int LOADSUCESS = 3;
    public static final int LOADFAILED = -1;
    public static final int PAYING = 2;
    public static final int DEFAULT = 0;

    /**
     * isHardcoreFan() is true only when the stored int equals this value, so 1 means yes and any
     * other number means no.
     */
    private static final int HARDCOREFAN = 1;

    private static final String TAG = NoteContent.class.getSimpleName();

    /**
     * Raw floor number set only by the typed constructor or its setter; stepNumber is the position
     * the rest of the class reads and writes.
     */
    private int floorNum;
    private int _replyId;
    private int _authorId;
    private String _author;
    private String originContent;
    private String _content;
    private Date _time;
    private Date _fulltime;
    private int stepNumber;
    /**
     * Length of the normalized body taken before the quoted original part is split off, so it
     * counts the quote and the separator too.
     */
    private int wordCount;
    private int rankLevel;
    private int isHardcoreFan;
    private List<SimpleUser> mUserList;
    private List<ShangUser> mShangList;
    private String voiceId;
    private int voiceTime;
    private int shangCount;
    private List<Entity> mCommentList;

    /**
     * Stays null unless the extend object carries user_wenda_reward; toJson joins it back with the
     * same separator used to split it.
     */
    private String[] wendaPaidInfo = null;
    private int lotteryId;
    /**
     * Filled lazily by getUUID and never written by toJson, so an instance rebuilt from JSON gets
     * a new value.
     */
    private String uuid = null;
    private int littlePageCount;
    private int commentCount;

    private double shang;
    private int replyPayment;
    private int artGuard;
    private boolean hasOriginPicture;
    private boolean hasPicture;
    private boolean isMainCotent;
    private boolean isHotReplyFloor;
    private BigFanNoteContent.BigFanNotContentMode bigFanNotContentMode;
    private BigFanNoteContent bigFanNoteContent;
    private boolean isBigFanReplied;
    private ReplyPayInfo replyPayInfo;
    private int playState;
    private List<GeniusInfo> geniusInfoList;
    private CharSequence praiseText;
    private boolean isAnonymous;
    private Entity cyAdvertisement;
    private boolean isHaveAd;
    private boolean haveFixAd;
    private boolean mPermission;
    private int mPayContentLoadState = NoteContent.LOADING;
    private int isVar;
    private int upCount;
    private double tyf;
    private String writer = null;
    private int writerId = 0;

    /**
     * Builds the whole object in one step; any JSONException from a required-typed read in parse
     * reaches the caller and no instance is returned.
     */
    public NoteContent(JSONObject jsonObj) throws JSONException {
        parse(jsonObj);
    }

    /**
     * Fields guarded only by has() keep their previous value when the key is missing, so calling
     * parse again on an existing instance can mix old and new data for shang, rankLevel, upCount,
     * littlePageCount and most extend values.
     */
    @Override
    public void parse(JSONObject jsonObj) throws JSONException {
        isVar = jsonObj.optInt("isVas");

        // A replyId of 0, whether the key is missing or holds 0, falls back to the id key, so both
        // reply and generic item payloads give the same identity.
        _replyId = jsonObj.optInt("replyId");
        mPermission = jsonObj.optBoolean("permission");
        if (_replyId == 0) {
            _replyId = jsonObj.optInt("id");
        }
        // authorId wins over userId when both are present; when neither is present the previous
        // value is kept.
        if (jsonObj.has("authorId")) {
            _authorId = jsonObj.optInt("authorId");
        } else if (jsonObj.has("userId")) {
            _authorId = jsonObj.optInt("userId");
        }

        if (jsonObj.has("author")) {
            _author = jsonObj.getString("author");
        } else if (jsonObj.has("userName")) {
            _author = jsonObj.getString("userName");
        }

        if (jsonObj.has("littlePageCount")) {
            littlePageCount = jsonObj.getInt("littlePageCount");
        }
        // The first present key of replyTime, time and createTime gives the timestamp, and the
        // same string is parsed twice to fill the short and full dates.
        String time = null;
        if (jsonObj.has("replyTime")) {
            time = jsonObj.getString("replyTime");
        } else if (jsonObj.has("time")) {
            time = jsonObj.getString("time");
        } else if (jsonObj.has("createTime")) {
            time = jsonObj.getString("createTime");
        }

        if (!TextUtils.isEmpty(time)) {
            _time = DateUtils.parseDate(time);
            _fulltime = DateUtils.parseFullDate(time);
        } else {
            _time = null;
            _fulltime = null;
        }

        // Floor position comes from the first present key in this order, and getInt throws if that
        // value is not numeric; with none present the floor is 0.
        if (jsonObj.has("stepNumber")) {
            stepNumber = jsonObj.getInt("stepNumber");
        } else if (jsonObj.has("floorNum")) {
            stepNumber = jsonObj.getInt("floorNum");
        } else if (jsonObj.has("floor")) {
            stepNumber = jsonObj.getInt("floor");
        } else if (jsonObj.has("floorNo")) {
            stepNumber = jsonObj.getInt("floorNo");
        } else {
            stepNumber = 0;
        }

        jsonObj.has("contentVersion");

        if (jsonObj.has("con")) {
            _content = jsonObj.getString("con");
        } else if (jsonObj.has("content")) {
            _content = jsonObj.getString("content");
        } else {
            _content = null;
        }
        // Drops a trailing BadTail sequence before trimming so the four characters do not survive
        // as a stray line ending.
        if (_content != null && _content.endsWith(BadTail)) {
            _content = _content.substring(0, _content.length() - BadTail.length());
        }
        if (_content != null) {
            _content = _content.trim();
            // Each newline together with any following whitespace-only lines and leading indent
            // becomes exactly one blank line; for example "a\n  \n\n  b" becomes "a\n\nb", and a
            // single "a\nb" also becomes "a\n\nb".
            _content = _content.replaceAll("(\n(\\s*\n)*\\s*)", wrap);
            // A body that trims to nothing is shown as six dots rather than empty, which also
            // keeps it from taking the null branch of the separator split below.
            if (TextUtils.isEmpty(_content)) {
                _content = "......";
            }
        }
        // Both user lists are dropped first, so a payload without extend or without the matching
        // key leaves them null rather than holding entries from an earlier parse.
        mUserList = null;
        mShangList = null;
        if (jsonObj.has("extend")) {
            JSONObject jsonObject = jsonObj.optJSONObject("extend");
            if (jsonObject != null && jsonObject.has("zan")) {
                if (mUserList == null) {
                    mUserList = new ArrayList<SimpleUser>();
                } else {
                    mUserList.clear();
                }
                JSONArray jsonArray = jsonObject.optJSONArray("zan");
                // An empty or non-array zan value leaves an empty list, which toJson still writes
                // as an empty array.
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int index = 0; index < jsonArray.length(); index++) {
                        JSONObject object = jsonArray.getJSONObject(index);
                        SimpleUser user = new SimpleUser();
                        user.setUserId(object.getInt("userId"));
                        user.setUserName(object.getString("name"));
                        mUserList.add(user);
                    }
                }
            }
            if (jsonObject != null && jsonObject.has("latestDoUserList")) {
                if (mShangList == null) {
                    mShangList = new ArrayList<ShangUser>();
                } else {
                    mShangList.clear();
                }
                JSONArray jsonArray = jsonObject.optJSONArray("latestDoUserList");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int index = 0; index < jsonArray.length(); index++) {
                        JSONObject object = jsonArray.getJSONObject(index);
                        ShangUser user = new ShangUser();
                        user.setDoUserId(object.getInt("doUserId"));
                        user.setDoUserName(object.getString("doUserName"));
                        user.setShang(object.getDouble("shang"));
                        mShangList.add(user);
                    }
                }

            }
            // Voice fields change only when their keys exist inside extend; they are reset to null
            // and 0 only when extend itself is missing.
            if (jsonObject != null && jsonObject.has("voiceId")) {
                voiceId = JSONUtil.getString(jsonObject, "voiceId", null);
            }
            if (jsonObject != null && jsonObject.has("voiceTime")) {
                voiceTime = JSONUtil.getInt(jsonObject, "voiceTime", 0);
            }
            if (jsonObject != null && jsonObject.has("replyPayment")) {
                replyPayment = jsonObject.optInt("replyPayment", 0);
            }
            if (jsonObject != null && (jsonObject.has("art_guard") || jsonObject.has("artGuard"))) {
                // The snake-case key is read first, and the camel-case key supplies the fallback
                // when art_guard is absent or not numeric.
                artGuard = jsonObject.optInt("art_guard", jsonObject.optInt("artGuard", 0));
            }
            if (jsonObject != null && jsonObject.has("user_wenda_reward")) {
                // The value is URL-decoded and then split on the platform file separator, so a/b/c
                // yields three elements.
                wendaPaidInfo = Utils.decodeURL(jsonObject.optString("user_wenda_reward")).split(File.separator);
            }
            if (jsonObject != null && jsonObject.has("shangCount")) {
                shangCount = jsonObject.optInt("shangCount", 0);
            }
            if (jsonObject != null && jsonObject.has("lottery_id")) {
                lotteryId = jsonObject.optInt("lottery_id");
            }
        } else {
            voiceId = null;
            voiceTime = 0;
        }
        // Missing key gives 0, the DEFAULT state, not LOADING.
        mPayContentLoadState = jsonObj.optInt("payContentLoadState", 0);
        if (jsonObj.has("replyPayInfo")) {
            JSONObject replyPayObj = jsonObj.optJSONObject("replyPayInfo");
            if (replyPayObj != null) {
                // A replyPayInfo key holding a non-object value leaves any earlier replyPayInfo in
                // place.
                replyPayInfo = (ReplyPayInfo) ReplyPayInfo.ENTITY_CREATOR.createFromJSONObject(replyPayObj);
            }
        }
        // Every parse resets playback to stopped, so a reparsed floor never reports it is still
        // playing.
        playState = STOP_STATE;

        wordCount = _content == null ? 0 : _content.length();

        // A payload carrying originContent has already been split, for example output of toJson,
        // so its flags are read as given and the separator search is skipped; both boolean keys
        // must then be present or getBoolean throws.
        if (jsonObj.has("originContent")) {
            originContent = jsonObj.getString("originContent");
            hasPicture = jsonObj.getBoolean("hasPicture");
            hasOriginPicture = jsonObj.getBoolean("hasOriginPicture");
        } else {
            // Whole-body image check; images are normalized before the split so the separator
            // search sees the cleaned text.
            hasPicture = NoteContentUtils.hasContentImage(_content);
            if (!(_content == null) && hasPicture) {
                filterContent();
            }
            if (TextUtils.isEmpty(_content)) {
                originContent = null;
            } else {
                // Quoted original text precedes the last dash separator line
                int spaceAndLineBreakIndex = _content.lastIndexOf("\n\u3000\u3000\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014 \n");
                int lineBreakIndex = _content.lastIndexOf("\n\u3000\u3000\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\n");
                int separatorLength;
                // The later of the two indented markers wins; with neither found, the unindented
                // marker is tried. separatorLength matches each marker's character count, 22 for
                // the indented one with a space before its closing newline, 21 for the indented
                // one without, and 19 for the unindented one, so the substring below starts just
                // after the marker.
                if (spaceAndLineBreakIndex < 0) {
                    if (lineBreakIndex < 0) {
                        spaceAndLineBreakIndex = _content.lastIndexOf("\n\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\n");
                        separatorLength = 19;
                    } else {
                        spaceAndLineBreakIndex = lineBreakIndex;
                        separatorLength = 21;
                    }
                } else if (lineBreakIndex > spaceAndLineBreakIndex) {
                    spaceAndLineBreakIndex = lineBreakIndex;
                    separatorLength = 21;
                } else {
                    separatorLength = 22;
                }
                // For "quote" followed by a 21-character marker and "reply", originContent is
                // "quote" and the body becomes "reply"; a marker at index 0 strips it and leaves
                // no quote; no marker leaves the body unchanged.
                if (spaceAndLineBreakIndex > 0) {
                    originContent = _content.substring(0, spaceAndLineBreakIndex);
                    _content = _content.substring(spaceAndLineBreakIndex + separatorLength);
                } else if (spaceAndLineBreakIndex == 0) {
                    originContent = null;
                    _content = _content.substring(separatorLength);
                } else {
                    originContent = null;
                }
            }
            // Each part is checked separately only when the whole body had an image; otherwise
            // both flags are forced false without scanning.
            if (hasPicture) {
                hasPicture = NoteContentUtils.hasContentImage(_content);
                hasOriginPicture = NoteContentUtils.hasContentImage(originContent);
            } else {
                hasPicture = false;
                hasOriginPicture = false;
            }
        }

        // A present commentList key reuses the existing list object after clearing it; an empty
        // array leaves a null list null, and a missing key drops the list entirely.
        commentCount = JSONUtil.getInt(jsonObj, "commentCount", 0);
        if (jsonObj.has("commentList")) {
            JSONArray jsonArray = jsonObj.getJSONArray("commentList");
            if (mCommentList != null) {
                mCommentList.clear();
            }
            if (jsonArray.length() > 0) {
                if (mCommentList == null)
                    mCommentList = new ArrayList<Entity>();
                for (int index = 0; index < jsonArray.length(); index++) {
                    // Each element is built as a NoteComment, which toJson relies on when it casts
                    // the entries back.
                    mCommentList.add(new NoteComment(jsonArray.getJSONObject(index)));
                }
            }
        } else {
            mCommentList = null;
        }

        isAnonymous = JSONUtil.getBoolean(jsonObj, "anonymous", false);

        // Genius info is replaced on every parse with whatever the helper returns for this
        // payload.
        geniusInfoList = RalvonexUserBo.getGeniusInfoList(jsonObj);

        if (jsonObj.has("shang")) {
            shang = jsonObj.optDouble("shang");
        }
        if (jsonObj.has("isHardcoreFan")) {
            isHardcoreFan = JSONUtil.getInt(jsonObj, "isHardcoreFan", 0);
        }
        if (jsonObj.has("rankLevel")) {
            rankLevel = JSONUtil.getInt(jsonObj, "rankLevel", 0);
        }
        if (jsonObj.has("upCount")) {
            upCount = jsonObj.optInt("upCount", 0);
        }
        // tyf, writer and writerId are always overwritten; org.json gives 0.0, an empty string and
        // 0 when the keys are missing.
        tyf = jsonObj.optDouble("tyf", 0d);
        writer = jsonObj.optString("writer");
        writerId = jsonObj.optInt("writerId");
    }

    /**
     * Lighter parse for blog-style payloads: only id, author, body, time, floor and picture state
     * are set, with no body normalization, origin split, user lists or comments, so other fields
     * keep whatever they held.
     */
    public void parseBlog(JSONObject jsonObj) throws JSONException {
        if (jsonObj.has("replyId")) {
            _replyId = jsonObj.optInt("replyId");
        } else if (jsonObj.has("id")) {
            _replyId = jsonObj.optInt("id");
        }

        // Unlike parse, there is no userId fallback here; a missing authorId gives 0.
        _authorId = jsonObj.optInt("authorId");

        _author = JSONUtil.getString(jsonObj, "author", "");
        if (jsonObj.has("con")) {
            _content = JSONUtil.getString(jsonObj, "con", "");
        } else if (jsonObj.has("content")) {
            _content = JSONUtil.getString(jsonObj, "content", "");
        } else {
            _content = null;
        }
        String time = null;
        if (jsonObj.has("replyTime")) {
            time = JSONUtil.getString(jsonObj, "replyTime", "");
        } else if (jsonObj.has("time")) {
            time = JSONUtil.getString(jsonObj, "time", "");
        }

        if (!TextUtils.isEmpty(time)) {
            _time = DateUtils.parseDate(time);
            _fulltime = DateUtils.parseFullDate(time);
        } else {
            _time = null;
            _fulltime = null;
        }

        // Only stepNumber is read for the floor; the floorNum, floor and floorNo keys used by
        // parse are ignored.
        stepNumber = jsonObj.has("stepNumber") ? jsonObj.optInt("stepNumber") : 0;

        wordCount = _content == null ? 0 : _content.length();

        // A server-supplied hasPicture overrides scanning, and image spacing is normalized only
        // when that flag is true.
        if (jsonObj.has("hasPicture")) {
            hasPicture = jsonObj.getBoolean("hasPicture");
        } else {
            hasPicture = NoteContentUtils.hasContentImage(_content);
        }

        if (!(_content == null) && hasPicture) {
            filterContent();
        }
    }

    /**
     * Four-character tail removed from the end of bodies in parse and depersist before any other
     * cleanup.
     */
    private static final String BadTail = new String(new char[] { ' ', '\n', '\u3000', '\u3000' });
    private static final String wrap = "\n\n";

    /**
     * Does nothing unless the body is non-null and hasPicture is already true, so callers set the
     * flag first.
     */
    public void filterContent() {
        if (_content != null && hasPicture) {
            // Removes spaces and tabs, but not newlines, right after each [imgend] tag; "[imgend]
            // text" becomes "[imgend]text".
            _content = _content.replaceAll("((?<=\\[imgend\\])[^\\S\\n]*)", "");
            // Replaces at most one preceding newline and any spaces before [imgstart] with a
            // single newline, so "text  [imgstart]" becomes "text\n[imgstart]" while
            // "\n\n[imgstart]" keeps its extra newline.
            _content = _content.replaceAll("(\\n?[^\\S\\n]*\\[imgstart\\])", "\n[imgstart]");
        }
    }

    NoteContent(int type, JSONObject jsonObj) throws JSONException {
        parse(type, jsonObj);
    }

    /**
     * Runs the full parse first and then, when floorNum is present, records it and, for a positive
     * type, turns it into a global position of (type - 1) * 100 + floorNum; type 3 with floorNum 7
     * gives 207. A type of 0 or less keeps the stepNumber from parse.
     */
    private void parse(int type, JSONObject jsonObj) throws JSONException {
        this.parse(jsonObj);
        if (jsonObj.has("floorNum")) {
            floorNum = jsonObj.getInt("floorNum");
            if (type > 0) {
                stepNumber = (type - 1) * 100 + jsonObj.getInt("floorNum");
            }
        }
    }

    public NoteContent() {
    }

    public int getFloorNum() {
        return floorNum;
    }

    public int getStepNumber() {
        return stepNumber;
    }

    public Date getFullTime() {
        return _fulltime;
    }

    /**
     * Two floors are equal whenever their reply ids match, whatever their content; two unparsed
     * instances with id 0 are also equal.
     */
    @Override
    public boolean equals(Object obj) {
        return (obj instanceof NoteContent) && (_replyId == ((NoteContent) obj).getReplyId());
    }

    /**
     * Consistent with equals because both use only the reply id.
     */
    public int hashCode() {
        return _replyId;
    }

    public int getReplyId() {
        return _replyId;
    }

    public int getAuthorId() {
        return _authorId;
    }

    public String getAuthor() {
        return _author;
    }

    public Date getTime() {
        return _time;
    }

    public String getContent() {
        return _content;
    }

    public void setStepNumber(int stepNumber) {
        this.stepNumber = stepNumber;
    }

    public void setFloorNum(int floorNum) {
        this.floorNum = floorNum;
    }

    public void setReplyId(int contentId) {
        this._replyId = contentId;
    }

    public void setAuthorId(int userId) {
        this._authorId = userId;
    }

    public void setAuthor(String userScreenName) {
        this._author = userScreenName;
    }

    public void setTime(Date createdAt) {
        this._time = createdAt;
    }

    /**
     * Recomputes hasPicture from the new text but leaves wordCount, originContent and
     * hasOriginPicture as they were.
     */
    public void setContent(String text) {
        this._content = text;
        hasPicture = NoteContentUtils.hasContentImage(text);
    }

    public int getWordCount() {
        return wordCount;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    public boolean getHasPicture() {
        return hasPicture;
    }

    public void setHasPicture(boolean hasPicture) {
        this.hasPicture = hasPicture;
    }

    public String getOriginContent() {
        return originContent;
    }

    public void setOriginContent(String originContent) {
        this.originContent = originContent;
    }

    /**
     * Factory for generic code that builds entities from JSON; each call runs the public
     * constructor and therefore the full parse.
     */
    public static final JsonCreator.EntityJsonCreator ENTITY_CREATOR = new JsonCreator.EntityJsonCreator() {
        @Override
        public Entity createFromJSONObject(JSONObject jsonObject) throws JSONException {
            return new NoteContent(jsonObject);
        }
    };

    /**
     * Writes under the first key names parse looks for, so parse reads them back; because
     * originContent is written, a later parse skips the separator split when that key is present.
     */
    @Override
    public void toJson(JSONObject jsonObj) throws JSONException {
        jsonObj.put("isVas", isVar);
        jsonObj.put("replyId", _replyId);
        jsonObj.put("authorId", _authorId);
        jsonObj.put("author", _author);
        jsonObj.put("con", _content);
        // The full date is written back, so the round trip keeps seconds that the short date may
        // lose.
        jsonObj.put("replyTime", DateUtils.convertDateToFullString(_fulltime));
        jsonObj.put("stepNumber", stepNumber);
        jsonObj.put("wordCount", wordCount);
        jsonObj.put("hasPicture", hasPicture);
        jsonObj.put("hasOriginPicture", hasOriginPicture);
        jsonObj.put("originContent", originContent);

        JSONObject jsonObject = new JSONObject();
        // Only a non-null like list is written; each entry keeps the userId and name keys that
        // parse reads.
        if (mUserList != null) {
            JSONArray jsonArray = new JSONArray();
            for (int index = 0; index < mUserList.size(); index++) {
                SimpleUser user = mUserList.get(index);
                JSONObject object = new JSONObject();
                object.put("userId", user.getUserId());
                object.put("name", user.getUserName());
                jsonArray.put(index, object);
            }
            jsonObject.put("zan", jsonArray);
        }
        if (voiceId != null) {
            jsonObject.put("voiceId", voiceId);
            jsonObject.put("voiceTime", voiceTime);
        }
        // replyPayment is written only when positive and artGuard only when non-zero, so parse
        // restores 0 for the missing cases through its has() guards.
        if (replyPayment > 0) {
            jsonObject.put("replyPayment", replyPayment);
        }
        if (artGuard != 0) {
            jsonObject.put("artGuard", artGuard);
        }
        // The load state is written at the top level, not inside extend, matching where parse
        // reads it.
        jsonObj.put("payContentLoadState", mPayContentLoadState);
        if (replyPayInfo != null) {
            JSONObject paidObject = new JSONObject();
            replyPayInfo.toJson(paidObject);
            jsonObj.put("replyPayInfo", paidObject);
        }

        // Joins the parts with the same separator parse split on, so a three-element array becomes
        // "a/b/c" again on a platform that uses a slash.
        if (wendaPaidInfo != null) {
            StringBuilder paidInfo = new StringBuilder();
            for (int index = 0; index < wendaPaidInfo.length; index++) {
                paidInfo.append(wendaPaidInfo[index]);
                if (index != wendaPaidInfo.length - 1) {
                    paidInfo.append(File.separator);
                }
            }
            jsonObject.put("user_wenda_reward", paidInfo.toString());
        }
        // extend is always written, even when empty, so parse treats the result as having an
        // extend object.
        jsonObj.put("extend", jsonObject);

        jsonObj.put("commentCount", commentCount);
        if (mCommentList != null) {
            JSONArray jsonArray = new JSONArray();
            for (int index = 0; index < mCommentList.size(); index++) {
                // Every element of the comment list must be a NoteComment or the cast throws;
                // lists built by parse or depersist hold only NoteComment.
                NoteComment comment = (NoteComment) mCommentList.get(index);
                JSONObject object = new JSONObject();
                comment.toJson(object);
                jsonArray.put(index, object);
            }
            jsonObj.put("commentList", jsonArray);
        }
        jsonObj.put("shang", shang);

        jsonObj.put("rankLevel", rankLevel);
        jsonObj.put("isHardcoreFan", isHardcoreFan);
        jsonObj.put("upCount", upCount);
        jsonObj.put("tyf", tyf);
    }

    /**
     * Rebuilds a floor from a stored JSON string; replyId, author, con, replyTime and floorNum are
     * required and getInt or getString throws JSONException without them.
     */
    public void depersist(int page, String jsonString) throws JSONException {
        final JSONObject jsonObj = new JSONObject(jsonString);
        _replyId = jsonObj.getInt("replyId");
        _authorId = jsonObj.has("authorId") ? jsonObj.getInt("authorId") : 0;
        _author = jsonObj.getString("author");
        _content = jsonObj.getString("con");
        if (_content != null && _content.endsWith(BadTail)) {
            _content = _content.substring(0, _content.length() - BadTail.length());
        }

        String time = jsonObj.getString("replyTime");
        if (!TextUtils.isEmpty(time)) {
            _time = DateUtils.parseDate(time);
            _fulltime = DateUtils.parseFullDate(time);
        } else {
            _time = null;
            _fulltime = null;
        }

        // Same page offset as the typed parse: page 2 with floorNum 15 gives stepNumber 115.
        stepNumber = (page - 1) * 100 + jsonObj.getInt("floorNum");

        // Counted before image cleanup and the separator split, so the figure includes any quoted
        // section.
        wordCount = _content == null ? 0 : _content.length();

        // Image detection here is a plain search for the image prefix rather than the helper used
        // by parse.
        if (!TextUtils.isEmpty(_content)) {
            hasPicture = _content.indexOf(NoteContentUtils.IMG_PREFIX) >= 0;
        } else {
            hasPicture = false;
        }
        // Only the like list is reset; the list read under latestDoUserList in parse is left
        // untouched here.
        mUserList = null;
        if (jsonObj.has("extend")) {
            JSONObject jsonObject = jsonObj.optJSONObject("extend");
            if (jsonObject != null && jsonObject.has("zan")) {
                if (mUserList == null) {
                    mUserList = new ArrayList<SimpleUser>();
                } else {
                    mUserList.clear();
                }
                JSONArray jsonArray = jsonObject.optJSONArray("zan");

                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int index = 0; index < jsonArray.length(); index++) {
                        JSONObject object = jsonArray.getJSONObject(index);
                        SimpleUser user = new SimpleUser();
                        user.setUserId(object.getInt("userId"));
                        user.setUserName(object.getString("name"));
                        mUserList.add(user);
                    }
                }
            }
            if (jsonObject != null && jsonObject.has("voiceId")) {
                voiceId = JSONUtil.getString(jsonObject, "voiceId", null);
            }
            if (jsonObject != null && jsonObject.has("voiceTime")) {
                voiceTime = JSONUtil.getInt(jsonObject, "voiceTime", 0);
            }
            // Playback is reset only when extend is present, unlike parse, which resets it every
            // time.
            playState = STOP_STATE;
        }

        if (_content != null && hasPicture) {
            filterContent();
        }

        if (TextUtils.isEmpty(_content)) {
            originContent = null;
        } else {
            // Quoted original text precedes the last dash separator line
            int spaceAndLineBreakIndex = _content.lastIndexOf("\n\u3000\u3000\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014 \n");
            int lineBreakIndex = _content.lastIndexOf("\n\u3000\u3000\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\n");
            // Starts at the 21-character length so only the unindented and the
            // space-before-newline cases need to change it; the choice of marker matches parse.
            int separatorLength = 21;
            if (spaceAndLineBreakIndex < 0) {
                if (lineBreakIndex < 0) {
                    spaceAndLineBreakIndex = _content.lastIndexOf("\n\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\n");
                    separatorLength = 19;
                } else {
                    spaceAndLineBreakIndex = lineBreakIndex;
                }
            } else {
                if (lineBreakIndex > spaceAndLineBreakIndex) {
                    spaceAndLineBreakIndex = lineBreakIndex;
                } else {
                    separatorLength = 22;
                }
            }
            // A split at index 0 strips the marker and leaves no quote; with no marker the body
            // stays whole and originContent is null.
            if (spaceAndLineBreakIndex > 0) {
                originContent = _content.substring(0, spaceAndLineBreakIndex);
                _content = _content.substring(spaceAndLineBreakIndex + separatorLength);
            } else if (spaceAndLineBreakIndex == 0) {
                originContent = null;
                _content = _content.substring(separatorLength);
            } else {
                originContent = null;
            }
        }
        // Per-part image flags are computed only when the whole body was flagged, as in parse.
        if (hasPicture) {
            hasPicture = NoteContentUtils.hasContentImage(_content);
            hasOriginPicture = NoteContentUtils.hasContentImage(originContent);
        } else {
            hasPicture = false;
            hasOriginPicture = false;
        }
        // Comment handling matches parse: a present key reuses and refills the existing list, and
        // a missing key sets it to null.
        commentCount = JSONUtil.getInt(jsonObj, "commentCount", 0);
        if (jsonObj.has("commentList")) {
            JSONArray jsonArray = jsonObj.getJSONArray("commentList");
            if (mCommentList != null) {
                mCommentList.clear();
            }
            if (jsonArray.length() > 0) {
                if (mCommentList == null) {
                    mCommentList = new ArrayList<Entity>();
                }
                for (int index = 0; index < jsonArray.length(); index++) {
                    mCommentList.add(new NoteComment(jsonArray.getJSONObject(index)));
                }
            }
        } else {
            mCommentList = null;
        }
    }

    public String getWriter() {
        return writer;
    }

    public void setWriter(String writer) {
        this.writer = writer;
    }

    public int getWriterId() {
        return writerId;
    }

    public void setWriterId(int writerId) {
        this.writerId = writerId;
    }

    public String getVoiceId() {
        return voiceId;
    }

    public void setVoiceId(String voiceId) {
        this.voiceId = voiceId;
    }

    public int getVoiceTime() {
        return voiceTime;
    }

    public void setVoiceTime(int voiceTime) {
        this.voiceTime = voiceTime;
    }

    public List<SimpleUser> getUserList() {
        return mUserList;
    }

    public void setUserList(List<SimpleUser> mUserList) {
        this.mUserList = mUserList;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public List<Entity> getCommentList() {
        return mCommentList;
    }

    public void setCommentList(List<Entity> mCommentList) {
        this.mCommentList = mCommentList;
    }

    public int getRankLevel() {
        return rankLevel;
    }

    public void setRankLevel(int rankLevel) {
        this.rankLevel = rankLevel;
    }

    /**
     * Compares against HARDCOREFAN, so values such as 2 or -1 read as false.
     */
    public boolean isHardcoreFan() {
        return (isHardcoreFan == HARDCOREFAN);
    }

    public void setHardcoreFan(int isHardcoreFan) {
        this.isHardcoreFan = isHardcoreFan;
    }

    public boolean isMainCotent() {
        return isMainCotent;
    }

    public void setMainCotent(boolean isMainCotent) {
        this.isMainCotent = isMainCotent;
    }

    public boolean hasOriginPicture() {
        return hasOriginPicture;
    }

    public void setHasOriginPicture(boolean hasOriginPicture) {
        this.hasOriginPicture = hasOriginPicture;
    }

    public List<ShangUser> getShangList() {
        return mShangList;
    }

    public void setmShangList(List<ShangUser> mShangList) {
        this.mShangList = mShangList;
    }

    public int getShangCount() {
        return shangCount;
    }

    public void setShangCount(int shangCount) {
        this.shangCount = shangCount;
    }

    public boolean isBigFanReplied() {
        return isBigFanReplied;
    }

    public void setBigFanReplied(boolean isBigFanReplied) {
        this.isBigFanReplied = isBigFanReplied;
    }

    public int getReplyPayment() {
        return replyPayment;
    }

    public void setReplyPayment(int replyPayment) {
        this.replyPayment = replyPayment;
    }

    public int getArtGuard() {
        return artGuard;
    }

    public void setArtGuard(int artGuard) {
        this.artGuard = artGuard;
    }

    public BigFanNoteContent.BigFanNotContentMode getBigFanNotContentMode() {
        return bigFanNotContentMode;
    }

    public void setBigFanNotContentMode(BigFanNoteContent.BigFanNotContentMode bigFanNotContentMode) {
        this.bigFanNotContentMode = bigFanNotContentMode;
    }

    public BigFanNoteContent getBigFanNoteContent() {
        return bigFanNoteContent;
    }

    public void setBigFanNoteContent(BigFanNoteContent bigFanNoteContent) {
        this.bigFanNoteContent = bigFanNoteContent;
    }

    public ReplyPayInfo getReplyPayInfo() {
        return replyPayInfo;
    }

    /**
     * Copies the voice and message from the pay info into this floor; setContent then recomputes
     * hasPicture. A null argument throws NullPointerException on the first getter call.
     */
    public void setReplyPayInfo(ReplyPayInfo replyPayInfo) {
        this.replyPayInfo = replyPayInfo;
        this.voiceId = replyPayInfo.getVoiceId();
        this.voiceTime = replyPayInfo.getVoiceTime();
        this.setContent(replyPayInfo.getMsgContent());
    }

    public boolean isHotReplyFloor() {
        return isHotReplyFloor;
    }

    public void setHotReplyFloor(boolean isHotReplyFloor) {
        this.isHotReplyFloor = isHotReplyFloor;
    }

    public int getPlayState() {
        return playState;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    /**
     * Play state values; parse and depersist set STOP_STATE, and setPlayState is the only way to
     * store another value.
     */
    public static int STOP_STATE = 0;

    public static int PLAY_STATE = 1;

    public void setShang(int shang) {
        this.shang = shang;
    }

    public double getShang() {
        return shang;
    }

    public int getLotteryId() {
        return lotteryId;
    }

    public void setLotteryId(int LotteryId) {
        this.lotteryId = LotteryId;
    }

    public String[] getWendaPaidInfo() {
        return wendaPaidInfo;
    }
    public int getPayContentLoadState() {
        return mPayContentLoadState;
    }

    public void setPayContentLoadState(int mLoadState) {
        this.mPayContentLoadState = mLoadState;
    }

    public boolean isAnonymous() {
        return isAnonymous;
    }

    public void setAnonymous(boolean isAnonymous) {
        this.isAnonymous = isAnonymous;
    }

    /**
     * The cast holds only when the stored list is an ArrayList or null; any other List
     * implementation causes a ClassCastException here.
     */
    public ArrayList<GeniusInfo> getGeniusInfoList() {
        return (ArrayList<GeniusInfo>) geniusInfoList;
    }

    public void setGeniusInfoList(ArrayList<GeniusInfo> geniusInfoList) {
        this.geniusInfoList = geniusInfoList;
    }

    public CharSequence getPraiseText() {
        return praiseText;
    }

    public void setPraiseText(CharSequence praiseText) {
        this.praiseText = praiseText;
    }

    public int getUpCount() {
        return upCount;
    }

    public boolean isHaveFixAd() {
        return haveFixAd;
    }

    public void setHaveFixAd(boolean haveFixAd) {
    }

    public void setUpCount(int upCount) {
        this.upCount = upCount;
    }

    public double getTyf() {
        return tyf;
    }

    public void setTyf(double tyf) {
        this.tyf = tyf;
    }

    public Entity getCyAdvertisement() {
        return cyAdvertisement;
    }

    public void setCyAdvertisement(Entity cyAdvertisement) {
        this.cyAdvertisement = cyAdvertisement;
    }

    public boolean isHaveAd() {
        return isHaveAd;
    }

    public void setHaveAd(boolean isHaveAd) {
        this.isHaveAd = isHaveAd;
    }
    
    public int getLittlePageCount() {
        return littlePageCount;
    }

    public void setLittlePageCount(int littlePageCount) {
        this.littlePageCount = littlePageCount;
    }

    /**
     * Created on the first call and then reused, so repeated calls on one instance return the same
     * string.
     */
    public String getUUID() {
        if (StringUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
        }
        return uuid;
    }

    public int getIsVar() {
        return isVar;
    }

    public void setIsVar(int isVar) {
        this.isVar = isVar;
    }

    /**
     * True only when the isVas value read into isVar is exactly 1.
     */
    public boolean hasVipFlag() {
        return isVar == 1;
    }
    public boolean ismPermission() {
        return mPermission;
    }

    public void setmPermission(boolean mPermission) {
        this.mPermission = mPermission;
    }

}
