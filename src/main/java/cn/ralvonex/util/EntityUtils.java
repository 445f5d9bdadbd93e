/*
 * Converts between content entities (forum notes, blogs, books, forum modules, columns) and stored
 * record objects (collection, history, offline, draft and download records) using an integer type
 * code plus a parameter string of "key=value" pairs joined by "&". getEntityUrl, buildNoteUrl and
 * the getXxxBoFromEntity methods write those strings, while the getEntityFromXxx, createNote and
 * getNoteFromOfflineBo methods split them on "&" and read each field by its position after
 * removing the known key prefix, so the order in which pairs are written must match the order in
 * which they are read. compareEntity combines getEntityType and getEntityUrl to decide equality.
 * The class holds no state and every method is static.
 */
package cn.ralvonex.util;

import android.text.TextUtils;

import cn.ralvonex.bo.Blog;
import cn.ralvonex.bo.Book;
import cn.ralvonex.bo.CMSArticleBo;
import cn.ralvonex.bo.Chapter;
import cn.ralvonex.bo.CollectBo;
import cn.ralvonex.bo.Column;
import cn.ralvonex.bo.CommonNoteBase;
import cn.ralvonex.bo.DownloadBo;
import cn.ralvonex.bo.Draft;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.ForumModule;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.HistoryBo;
import cn.ralvonex.bo.LaibaContentList;
import cn.ralvonex.bo.OfflineBo;

import java.util.Date;

/**
 * Entity的相关工具方法
 */
public class EntityUtils {

    /**
     * These codes are stored on records by the getXxxBoFromEntity methods and compared against
     * record types by the converters, so the value written for a kind must match the value read
     * back for it.
     */
    public static final int ENTITY_TYPE_FORUM = 0;
    public static final int ENTITY_TYPE_BLOG = 1;
    public static final int ENTITY_TYPE_BOOK = 2;
    public static final int ENTITY_TYPE_MODULE = 3;
    public static final int ENTITY_TYPE_LAIBA = 4;
    public static final int ENTITY_TYPE_COLUMN = 5;
    public static final int ENTITY_TYPE_FASTNOTE = 10;
    public static final int ENTITY_TYPE_DEHYDRATION_NOTE = 11;

    /**
     *  获取实体类型
     * 
     */
    public static int getEntityType(Entity entity) {
        // ForumNote and ForumNotePageList share code 0, and Book and Chapter share code 2. Any
        // other object gives -1, and so does null, because instanceof is false for null.
        if ((entity instanceof ForumNote) || (entity instanceof ForumNotePageList)) {
            return ENTITY_TYPE_FORUM;
        } else if (entity instanceof Blog) {
            return ENTITY_TYPE_BLOG;
        } else if ((entity instanceof Book) || (entity instanceof Chapter)) {
            return ENTITY_TYPE_BOOK;
        } else if (entity instanceof ForumModule) {
            return ENTITY_TYPE_MODULE;
        } else if (entity instanceof LaibaContentList) {
            return ENTITY_TYPE_LAIBA;
        } else if (entity instanceof Column) {
            return ENTITY_TYPE_COLUMN;
        } else {
            return -1;
        }
    }

    /**
     * 判断实体是相同
     * 
     * @param entity1 {@link Entity} 实体1
     * @param entity2 {@link Entity} 实体2
     * @return boolean 如果相同返回ture，否则返回false
     */
    public static boolean compareEntity(Entity entity1, Entity entity2) {
        // Covers the same instance, and also the case where both arguments are null.
        if (entity1 == entity2) {
            return true;
        }
        // Two entities of unknown type both get -1 and pass this check, so the key comparison
        // below decides the result.
        if (getEntityType(entity1) != getEntityType(entity2)) {
            return false;
        }
        String url1 = getEntityUrl(entity1);
        // Types without a branch in getEntityUrl (Chapter, LaibaContentList, unknown) give a null
        // key, so they never compare equal unless they are the same reference. For example, two
        // ForumNotes with category "a1", note 42 and no author both give "categoryId=a1&noteId=42"
        // and compare equal.
        if (url1 == null) {
            return false;
        }
        String url2 = getEntityUrl(entity2);
        if (url2 == null) {
            return false;
        }
        return url1.equals(url2);
    }

    /**
     * 获取帖子地址参数
     * 
     * @param entity
     * @return
     */
    public static String getEntityUrl(Entity entity) {
        // Stays null for any entity without a branch below, including Chapter, LaibaContentList
        // and null.
        String url = null;
        if (entity instanceof ForumNote) {
            ForumNote forumNote = (ForumNote) entity;
            // TextUtils.isEmpty treats both null and "" as empty. The author pair is appended only
            // when an author is set, so the same note gets a different key with an author filter
            // than without one.
            if (TextUtils.isEmpty(forumNote.getAuthor())) {
                url = "categoryId=" + forumNote.getCategoryId() + "&noteId=" + forumNote.getNoteId();
            } else {
                url = "categoryId=" + forumNote.getCategoryId() + "&noteId=" + forumNote.getNoteId() + "&author="
                        + forumNote.getAuthor();
            }
        } else if (entity instanceof ForumNotePageList) {
            // Unlike ForumNote, the author pair is always appended. A null author is concatenated
            // as the text "null", so this key never matches a ForumNote's authorless key.
            ForumNotePageList forumNote = (ForumNotePageList) entity;
            url = "categoryId=" + forumNote.getCategoryId() + "&noteId=" + forumNote.getNoteId() + "&author="
                    + forumNote.getAuthor();
        } else if (entity instanceof Blog) {
            Blog bo = (Blog) entity;
            url = "blogId=" + bo.getBlogid() + "&articleId=" + bo.getArticleid();
        } else if (entity instanceof Book) {
            url = "bookId=" + ((Book) entity).getBookid();
        } else if (entity instanceof ForumModule) {
            ForumModule module = (ForumModule) entity;
            url = "moduleId=" + module.getId();
        } else if (entity instanceof Column) {
            Column bo = (Column) entity;
            // The seven pairs are written in a fixed order that the column readers below index as
            // positions 0 to 6. A value containing "&" would add split parts and shift every later
            // position.
            url = "sectionId=" + bo.getSectionId() + "&articleId=" + bo.getArticleId() + "&honor=" + bo.getHonor()
                    + "&headPic=" + bo.getHeaderPic() + "&author=" + bo.getAuthorName() + "&time=" + bo.getPublishTime()
                    + "&url=" + bo.getUrl();
        }
        return url;
    }

    /**
     * 收藏转换成实体类
     * 
     * @param bo {@link CollectBo} 收藏记录
     * @return Entity 实体类
     */
    public static Entity getEntityFromCollectBo(CollectBo bo) {
        //贴子。
        if (bo.getCollectType() == ENTITY_TYPE_FORUM) {
            String title = bo.getTitle();
            ForumNote forumNote = new ForumNote();
            forumNote.setTitle(title);
            // A null parameter string throws NullPointerException at the split below.
            String url = bo.getCategoryUrl();
            // Requires at least "categoryId=...&noteId=..." in that order; only the first two
            // parts are read, so any author pair is ignored.
            String[] urls = url.split("&");
            String categoryId = urls[0].replace("categoryId=", "");
            String noteId = urls[1].replace("noteId=", "");
            forumNote.setCategoryId(categoryId);
            forumNote.setNoteId(IntegerUtils.parseInt(noteId));
            forumNote.setNeedtoCheckNote(true);
            return forumNote;
        } else if (bo.getCollectType() == ENTITY_TYPE_BLOG) {
            String title = bo.getTitle();
            Blog blog = new Blog();
            blog.setTitle(title);
            String url = bo.getCategoryUrl();
            // Expects "blogId=" first and "articleId=" second, which is the order getEntityUrl
            // writes.
            String urls[] = url.split("&");
            String blogid = urls[0].replace("blogId=", "");
            String noteid = urls[1].replace("articleId=", "");
            blog.setBlogid(IntegerUtils.parseInt(blogid));
            blog.setArticleid(IntegerUtils.parseInt(noteid));
            return blog;
        } else if (bo.getCollectType() == ENTITY_TYPE_MODULE) {
            ForumModule forumModule = new ForumModule();
            // String.replace removes the prefix wherever it appears, and the whole remainder
            // becomes the id, so the stored string must hold only the single moduleId pair.
            String id = bo.getCategoryUrl().replace("moduleId=", "");
            forumModule.setId(id);
            forumModule.setName(bo.getTitle());
            return forumModule;
        } else if (bo.getCollectType() == ENTITY_TYPE_BOOK) {
            Book book = new Book();
            String id = bo.getCategoryUrl().replace("bookId=", "");
            book.setBookid(IntegerUtils.parseInt(id));
            book.setTitle(bo.getTitle());
            book.setNoFullData(true);
            return book;
        } else if (bo.getCollectType() == ENTITY_TYPE_COLUMN) {
            Column column = new Column();
            column.setTitle(bo.getTitle());
            String urlParent = bo.getCategoryUrl();
            // Needs at least seven parts, or ArrayIndexOutOfBoundsException is thrown. For
            // "sectionId=3&articleId=9&honor=h&headPic=p&author=a&time=t&url=u", part 6 is "url=u"
            // and the column url becomes "u". If the url value contains "&", only the text before
            // its first "&" is kept.
            String urls[] = urlParent.split("&");
            String sectionId = urls[0].replace("sectionId=", "");
            String articleId = urls[1].replace("articleId=", "");
            String honor = urls[2].replace("honor=", "");
            String header = urls[3].replace("headPic=", "");
            String author = urls[4].replace("author=", "");
            String time = urls[5].replace("time=", "");
            String url = urls[6].replace("url=", "");
            column.setSectionId(IntegerUtils.parseInt(sectionId));
            column.setArticleId(IntegerUtils.parseInt(articleId));
            column.setHonor(honor);
            column.setHeaderPic(header);
            column.setAuthorName(author);
            column.setPublishTime(time);
            column.setUrl(url);
            return column;
        } else {
            // Laiba (4) and any unknown code have no conversion, so callers must handle a null
            // result.
            return null;
        }
    }

    /**
     * 历史记录转换成实体类
     * 
     * @param bo {@link HistoryBo} 历史记录
     * @return Entity 实体类
     */
    public static Entity getEntityFromHistoryBo(HistoryBo bo) {
        //贴子。
        if (bo.getType() == ENTITY_TYPE_FORUM) {
            String title = bo.getTitle();
            ForumNote forumNote = new ForumNote();
            forumNote.setTitle(title);
            // A value starting with "http" is treated as a full address and kept as the forward
            // URL. In that case the category, note id and category name are left unset.
            if (bo.getUrl().startsWith("http")) {
                forumNote.setForwardURL(bo.getUrl());
            } else {
                String url = bo.getUrl();
                String[] urls = url.split("&");
                String categoryId = urls[0].replace("categoryId=", "");
                String noteId = urls[1].replace("noteId=", "");
                forumNote.setCategoryId(categoryId);
                forumNote.setNoteId(IntegerUtils.parseInt(noteId));
                // The third part exists only when getEntityUrl wrote the author form, so both the
                // two-part and the three-part layouts are accepted.
                if (urls.length > 2) {
                    String author = urls[2].replace("author=", "");
                    forumNote.setAuthor(author);
                }
                // The category name is filled only on this parameter-string path, not on the
                // "http" path above.
                forumNote.setCategoryName(bo.getCategoryName());
            }
            return forumNote;
        } else if (bo.getType() == ENTITY_TYPE_BLOG) {
            String title = bo.getTitle();
            Blog blog = new Blog();
            blog.setTitle(title);
            String url = bo.getUrl();
            String urls[] = url.split("&");
            String blogid = urls[0].replace("blogId=", "");
            String noteid = urls[1].replace("articleId=", "");
            blog.setBlogid(IntegerUtils.parseInt(blogid));
            blog.setArticleid(IntegerUtils.parseInt(noteid));
            // The author comes from the record's writer field, because the blog key has no author
            // pair.
            String writer = bo.getWriter();
            blog.setAuthor(writer);
            return blog;
        } else if (bo.getType() == ENTITY_TYPE_MODULE) {
            ForumModule forumModule = new ForumModule();
            String id = bo.getUrl().replace("moduleId=", "");
            forumModule.setId(id);
            forumModule.setName(bo.getTitle());
            return forumModule;
        } else if (bo.getType() == ENTITY_TYPE_BOOK) {
            Book book = new Book();
            String id = bo.getUrl().replace("bookId=", "");
            book.setBookid(IntegerUtils.parseInt(id));
            book.setTitle(bo.getTitle());
            book.setNoFullData(true);
            book.setAuthor(bo.getWriter());
            return book;
        } else if (bo.getType() == ENTITY_TYPE_COLUMN) {
            Column column = new Column();
            column.setTitle(bo.getTitle());
            // Uses the same seven-part layout as getEntityUrl and getHistoryBoFromEntity for
            // columns, with the same positional requirements as the collection branch.
            String urlParent = bo.getUrl();
            String urls[] = urlParent.split("&");
            String sectionId = urls[0].replace("sectionId=", "");
            String articleId = urls[1].replace("articleId=", "");
            String honor = urls[2].replace("honor=", "");
            String header = urls[3].replace("headPic=", "");
            String author = urls[4].replace("author=", "");
            String time = urls[5].replace("time=", "");
            String url = urls[6].replace("url=", "");
            column.setSectionId(IntegerUtils.parseInt(sectionId));
            column.setArticleId(IntegerUtils.parseInt(articleId));
            column.setHonor(honor);
            column.setHeaderPic(header);
            column.setAuthorName(author);
            column.setPublishTime(time);
            column.setUrl(url);
            return column;
        } else {
            return null;
        }
    }

    /**
     * 构建帖子地址参数
     * 
     * 
     * @param categoryId
     * @param noteId
     * @return
     */
    public static String buildNoteUrl(String categoryId, int noteId) {
        // Matches the authorless ForumNote form of getEntityUrl; for example, category "a1" and
        // note 42 give "categoryId=a1&noteId=42".
        return "categoryId=" + categoryId + "&noteId=" + noteId;
    }

    /**
     * 根据参数构建帖子
     * 
     * 
     * @param type
     * @param title
     * @param url
     * @return
     */
    public static CommonNoteBase createNote(int type, String title, String auther, String url) {
        // Handles codes 0, 1, 2 and 5, the same set that isNoteEntity accepts. A module code or
        // any other code returns null.
        if (type == ENTITY_TYPE_FORUM) {
            ForumNote forumNote = new ForumNote();
            forumNote.setTitle(title);
            // Only the first two parts are read. Any author pair inside url is ignored, and the
            // auther argument is used instead.
            String categoryId = url.split("&")[0].replace("categoryId=", "");
            String noteId = url.split("&")[1].replace("noteId=", "");
            forumNote.setCategoryId(categoryId);
            forumNote.setNoteId(IntegerUtils.parseInt(noteId));
            forumNote.setAuthor(auther);
            return forumNote;
        } else if (type == ENTITY_TYPE_BLOG) {
            Blog blog = new Blog();
            blog.setTitle(title);
            String categoryId = url.split("&")[0].replace("blogId=", "");
            String noteId = url.split("&")[1].replace("articleId=", "");
            blog.setBlogid(IntegerUtils.parseInt(categoryId));
            blog.setArticleid(IntegerUtils.parseInt(noteId));
            blog.setAuthor(auther);
            return blog;
        } else if (type == ENTITY_TYPE_BOOK) {
            Book book = new Book();
            // The entire remainder after removing "bookId=" is parsed as the id.
            String categoryId = url.replace("bookId=", "");
            book.setBookid(IntegerUtils.parseInt(categoryId));
            book.setTitle(title);
            book.setNoFullData(true);
            book.setAuthor(auther);
            return book;
        } else if (type == ENTITY_TYPE_COLUMN) {
            Column column = new Column();
            column.setTitle(title);
            // Part 4, the author pair, is skipped in favour of the auther argument, but part 6 is
            // still read, so the string must have all seven parts.
            String urlS[] = url.split("&");
            String sectionId = urlS[0].replace("sectionId=", "");
            String articleId = urlS[1].replace("articleId=", "");
            String honor = urlS[2].replace("honor=", "");
            String header = urlS[3].replace("headPic=", "");
            String time = urlS[5].replace("time=", "");
            String urlStr = urlS[6].replace("url=", "");
            column.setSectionId(IntegerUtils.parseInt(sectionId));
            column.setArticleId(IntegerUtils.parseInt(articleId));
            column.setHonor(honor);
            column.setHeaderPic(header);
            column.setAuthorName(auther);
            column.setPublishTime(time);
            column.setUrl(urlStr);
            return column;
        } else {
            return null;
        }
    }

    /**
     * 判断内容是否超过限制
     * 
     * 
     * @param content
     * @param limit
     * @return
     */
    public static boolean isContentOverCount(String content, int limit) {
        // If the raw length is at most limit, the method returns false without stripping anything,
        // and null or empty content is never over the limit.
        if (!TextUtils.isEmpty(content) && content.length() > limit) {
            // Ordinary spaces, full-width spaces and newlines are removed before the second length
            // check, while tabs and carriage returns still count. For example, "ab c" with limit 3
            // has raw length 4, which goes past the first check, but stripping gives "abc" of
            // length 3, so the result is false.
            String temp = content.replace(" ", "");
            temp = temp.replace("　", "");
            temp = temp.replace("\n", "");
            return temp.length() > limit;
        } else {
            return false;
        }
    }

    /**
     * 是不是论贴实体
     * 
     * @param type
     * @return
     */
    public static boolean isNoteEntity(int type) {
        // These are exactly the four codes that createNote and getNoteFromOfflineBo can build.
        // Module (3), laiba (4) and any other code give false.
        return type == ENTITY_TYPE_FORUM || type == ENTITY_TYPE_BLOG || type == ENTITY_TYPE_BOOK
                || type == ENTITY_TYPE_COLUMN;
    }

    /**
     * 离线记录转换成实体类
     * 
     * @param offlineBo {@link OfflineBo} 离线记录
     * @return CommonNoteBase 实体类
     */
    public static CommonNoteBase getNoteFromOfflineBo(OfflineBo offlineBo) {
        //贴子。
        if (offlineBo.getType() == ENTITY_TYPE_FORUM) {
            String title = offlineBo.getTitle();
            ForumNote forumNote = new ForumNote();
            forumNote.setTitle(title);
            String url = offlineBo.getUrl();
            // Reads only the category and note id from the string. The author comes from the
            // record's writer field, so an author pair in the string has no effect.
            String[] urls = url.split("&");
            String categoryId = urls[0].replace("categoryId=", "");
            String noteId = urls[1].replace("noteId=", "");
            forumNote.setCategoryId(categoryId);
            forumNote.setNoteId(IntegerUtils.parseInt(noteId));
            forumNote.setAuthor(offlineBo.getWriter());
            forumNote.setCategoryName(offlineBo.getCategoryName());
            // The note type is copied only for forum notes, since the other branches have no such
            // field.
            forumNote.setNoteType(offlineBo.getNoteType());
            return forumNote;
        } else if (offlineBo.getType() == ENTITY_TYPE_BLOG) {
            String title = offlineBo.getTitle();
            Blog blog = new Blog();
            blog.setTitle(title);
            String url = offlineBo.getUrl();
            String urls[] = url.split("&");
            String blogid = urls[0].replace("blogId=", "");
            String noteid = urls[1].replace("articleId=", "");
            blog.setBlogid(IntegerUtils.parseInt(blogid));
            blog.setArticleid(IntegerUtils.parseInt(noteid));
            blog.setAuthor(offlineBo.getWriter());
            return blog;
        } else if (offlineBo.getType() == ENTITY_TYPE_BOOK) {
            Book book = new Book();
            String id = offlineBo.getUrl().replace("bookId=", "");
            book.setBookid(IntegerUtils.parseInt(id));
            book.setTitle(offlineBo.getTitle());
            book.setNoFullData(true);
            book.setAuthor(offlineBo.getWriter());
            return book;
        } else if (offlineBo.getType() == ENTITY_TYPE_COLUMN) {
            Column column = new Column();
            column.setTitle(offlineBo.getTitle());
            String urlParent = offlineBo.getUrl();
            // As in createNote, part 4 is skipped and the author is taken from the writer field,
            // but the string still needs seven parts because part 6 is read.
            String urls[] = urlParent.split("&");
            String sectionId = urls[0].replace("sectionId=", "");
            String articleId = urls[1].replace("articleId=", "");
            String honor = urls[2].replace("honor=", "");
            String header = urls[3].replace("headPic=", "");
            String time = urls[5].replace("time=", "");
            String url = urls[6].replace("url=", "");
            column.setSectionId(IntegerUtils.parseInt(sectionId));
            column.setArticleId(IntegerUtils.parseInt(articleId));
            column.setHonor(honor);
            column.setHeaderPic(header);
            column.setAuthorName(offlineBo.getWriter());
            column.setPublishTime(time);
            column.setUrl(url);
            return column;
        } else {
            return null;
        }
    }

    /**
     * 草稿转换成实体类
     * 
     * @param draft {@link Draft} 草稿
     * @return Entity 实体类
     */
    public static Entity getEntityFromDraft(Draft draft) {
        ForumNote entity = new ForumNote();
        entity.setTitle(draft.getTitle());
        String category = draft.getCategory();
        // The note id comes from draft.getCategory() through Integer.valueOf, which throws
        // NumberFormatException if that value is null or not a decimal integer. The Integer result
        // is auto-unboxed into buildNoteUrl's int parameter.
        String url = EntityUtils.buildNoteUrl(draft.getCategoryid(), Integer.valueOf(category));
        // The string built just above has exactly two parts unless the category id itself contains
        // "&", so the author branch below only runs in that case.
        String[] urls = url.split("&");
        entity.setCategoryId(urls[0].replace("categoryId=", ""));
        entity.setNoteId(IntegerUtils.parseInt(urls[1].replace("noteId=", "")));
        if (urls.length > 2) {
            entity.setAuthor(urls[2].replace("author=", ""));
        }
        // The draft's name is used as the category name, and the title comes from the draft as
        // well.
        entity.setCategoryName(draft.getName());
        return entity;
    }

    /**
     * 创建实体类
     * 
     * @param bo
     * @return
     */
    public static CommonNoteBase createNoteFromBo(HistoryBo bo) {
        int type = bo.getType();
        String auther = bo.getWriter();
        String title = bo.getTitle();
        String url = bo.getUrl();
        if (type == ENTITY_TYPE_FORUM) {
            ForumNote entity = new ForumNote();
            entity.setTitle(title);

            // The author is taken from the record's writer field rather than from a third url
            // part.
            String[] urls = url.split("&");
            entity.setCategoryId(urls[0].replace("categoryId=", ""));
            entity.setNoteId(IntegerUtils.parseInt(urls[1].replace("noteId=", "")));
            entity.setAuthor(auther);
            return entity;
        } else if (type == ENTITY_TYPE_BLOG) {
            Blog blog = new Blog();
            blog.setTitle(title);
            String urlS[] = url.split("&");
            String blogid = urlS[0].replace("blogId=", "");
            String noteid = urlS[1].replace("articleId=", "");

            blog.setBlogid(IntegerUtils.parseInt(blogid));
            blog.setArticleid(IntegerUtils.parseInt(noteid));
            blog.setAuthor(auther);
            return blog;
        } else if (type == ENTITY_TYPE_BOOK) {
            Book book = new Book();
            // The entire remainder after removing "bookId=" is parsed as the id.
            String categoryId = url.replace("bookId=", "");
            book.setBookid(IntegerUtils.parseInt(categoryId));
            book.setTitle(title);
            book.setNoFullData(true);
            book.setAuthor(auther);
            return book;
        } else if (type == ENTITY_TYPE_COLUMN) {
            Column column = new Column();
            column.setTitle(title);
            // Only the first four parts are read, so a four-part string is enough here. Publish
            // time and column url are left unset, unlike getEntityFromHistoryBo, which fills all
            // seven fields.
            String urlS[] = url.split("&");
            String sectionId = urlS[0].replace("sectionId=", "");
            String articleId = urlS[1].replace("articleId=", "");
            String honor = urlS[2].replace("honor=", "");
            String header = urlS[3].replace("headPic=", "");
            column.setSectionId(IntegerUtils.parseInt(sectionId));
            column.setArticleId(IntegerUtils.parseInt(articleId));
            column.setHonor(honor);
            column.setHeaderPic(header);
            column.setAuthorName(auther);
            return column;
        } else {
            // A module record returns null here, whereas getEntityFromHistoryBo builds a
            // ForumModule for the same code.
            return null;
        }
    }

    /**
     * 实体类转换成历史记录
     * 
     * @param entity {@link Entity} 实体类
     * @return HistoryBo 历史记录
     */
    public static HistoryBo getHistoryBoFromEntity(Entity entity) {
        HistoryBo bo = new HistoryBo();
        // The timestamp is set before the type is checked, so every record returned carries the
        // current time.
        bo.setTimestamp(new Date());
        if (entity instanceof ForumNote) {
            ForumNote note = (ForumNote) entity;
            bo.setType(ENTITY_TYPE_FORUM);
            bo.setTitle(note.getTitle());
            // buildNoteUrl drops the author, so a ForumNote's history key never has the author
            // pair that getEntityUrl may add. For example, category "a1", note 42 and author "x"
            // are stored as "categoryId=a1&noteId=42".
            bo.setUrl(buildNoteUrl(note.getCategoryId(), note.getNoteId()));
            return bo;
        } else if (entity instanceof Blog) {
            Blog note = (Blog) entity;
            bo.setType(ENTITY_TYPE_BLOG);
            bo.setTitle(note.getTitle());
            // Same two-pair layout that getEntityFromHistoryBo splits back into blog id and
            // article id.
            bo.setUrl("blogId=" + note.getBlogid() + "&articleId=" + note.getArticleid());
            return bo;
        } else if (entity instanceof Book) {
            Book note = (Book) entity;
            bo.setType(ENTITY_TYPE_BOOK);
            bo.setTitle(note.getTitle());
            bo.setUrl("bookId=" + note.getBookid());
            return bo;
        } else if (entity instanceof ForumModule) {
            ForumModule note = (ForumModule) entity;
            bo.setType(ENTITY_TYPE_MODULE);
            bo.setTitle(note.getName());
            bo.setUrl("moduleId=" + note.getId());
            return bo;
        } else if (entity instanceof Column) {
            Column note = (Column) entity;
            bo.setType(ENTITY_TYPE_COLUMN);
            bo.setTitle(note.getTitle());
            // Same seven-pair order as getEntityUrl, so getEntityFromHistoryBo and
            // createNoteFromBo can read the result back by position.
            bo.setUrl("sectionId=" + note.getSectionId() + "&articleId=" + note.getArticleId() + "&honor="
                    + note.getHonor() + "&headPic=" + note.getHeaderPic() + "&author=" + note.getAuthorName()
                    + "&time=" + note.getPublishTime() + "&url=" + note.getUrl());
            return bo;
        }
        // ForumNotePageList, Chapter, LaibaContentList, null and any other type give null rather
        // than a record.
        return null;
    }

    /**
     * 实体类转换成下载记录
     * 
     * @param entity {@link Entity} 实体类
     * @return DownloadBo 下载记录
     */
    public static DownloadBo getDownloadBoFromEntity(Entity entity) {
        DownloadBo bo = new DownloadBo();
        // This timestamp is kept only by the branches that return this object.
        bo.setTimestamp(new Date());
        if (entity instanceof ForumNote) {
            ForumNote note = (ForumNote) entity;
            // Returns a new record from getDownloadBoFromNote, which sets no timestamp, so the
            // object prepared above is not used for forum notes.
            return getDownloadBoFromNote(note);
        } else if (entity instanceof CMSArticleBo) {
            CMSArticleBo note = (CMSArticleBo) entity;
            // A CMSArticleBo is stored under the forum code 0 with the same categoryId and noteId
            // layout as buildNoteUrl, so readers that branch on code 0 rebuild it as a ForumNote.
            bo.setType(ENTITY_TYPE_FORUM);
            bo.setTitle(note.getTitle());
            bo.setWriter(note.getAuthor());
            bo.setWriterId(note.getAuthorId());
            bo.setCategoryName(note.getCategoryName());
            bo.setUrl("categoryId=" + note.getCategoryId() + "&noteId=" + note.getNoteId());
            return bo;
        } else if (entity instanceof Blog) {
            Blog note = (Blog) entity;
            bo.setType(ENTITY_TYPE_BLOG);
            bo.setTitle(note.getTitle());
            // Blog and book records carry writer and writer id from the entity, so readers can
            // restore the author, which is not part of the key.
            bo.setUrl("blogId=" + note.getBlogid() + "&articleId=" + note.getArticleid());
            bo.setWriter(note.getAuthor());
            bo.setWriterId(note.getAuthorId());
            return bo;
        } else if (entity instanceof Book) {
            Book note = (Book) entity;
            bo.setType(ENTITY_TYPE_BOOK);
            bo.setTitle(note.getTitle());
            String url = "bookId=" + note.getBookid();
            bo.setWriter(note.getAuthor());
            bo.setWriterId(note.getAuthorId());
            bo.setUrl(url);
            return bo;
        } else if (entity instanceof ForumModule) {
            ForumModule note = (ForumModule) entity;
            bo.setType(ENTITY_TYPE_MODULE);
            bo.setTitle(note.getName());
            // No writer is recorded for modules, since only the id pair and the name are stored.
            bo.setUrl("moduleId=" + note.getId());
            return bo;
        } else if (entity instanceof Column) {
            Column note = (Column) entity;
            bo.setType(ENTITY_TYPE_COLUMN);
            bo.setTitle(note.getTitle());
            // Column keys keep the author inside the string and also copy it to the writer field
            // below.
            bo.setUrl("sectionId=" + note.getSectionId() + "&articleId=" + note.getArticleId() + "&honor="
                    + note.getHonor() + "&headPic=" + note.getHeaderPic() + "&author=" + note.getAuthorName()
                    + "&time=" + note.getPublishTime() + "&url=" + note.getUrl());
            bo.setWriter(note.getAuthorName());
            return bo;
        } else {
            // Any entity without a branch, including null, throws here instead of returning null
            // as getHistoryBoFromEntity does.
            throw new IllegalArgumentException("entity is not a DownloadBo");
        }
    }

    /**
     * 帖子转换成下载记录
     * 
     * @param note {@link ForumNote} 帖子
     * @return DownloadBo 下载记录
     */
    public static DownloadBo getDownloadBoFromNote(ForumNote note) {
        // Builds a fresh record with no timestamp set. The key has no author pair, so the author
        // and author id are stored separately in the writer fields.
        DownloadBo bo = new DownloadBo();
        bo.setType(ENTITY_TYPE_FORUM);
        bo.setTitle(note.getTitle());
        bo.setWriter(note.getAuthor());
        bo.setWriterId(note.getAuthorId());
        bo.setUrl(buildNoteUrl(note.getCategoryId(), note.getNoteId()));
        bo.setCategoryName(note.getCategoryName());
        return bo;
    }

}
