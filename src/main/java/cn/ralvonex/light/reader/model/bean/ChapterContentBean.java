/*
 * Models the reply for reading one chapter: a top-level message, a string code and an int success
 * wrap a data object. That data object nests book and chapter details in BookinfoBean and the
 * reader's amounts in UserinfoBean. MOCK_JSON holds a sample of that reply whose keys match the
 * field names. Every nested value is reached through getData() and then getBookinfo() or
 * getUserinfo(), and each of these may be null when the payload leaves its key out.
 */
package cn.ralvonex.light.reader.model.bean;

import java.util.List;

public class ChapterContentBean {
    /**
     * Sample reply in which code is the string "1" and success the number 1, userinfo is an empty
     * object and workType an empty array. The ids, click and charge are quoted strings, and the
     * ids land in int fields, so the JSON reader used must convert numeric strings. author_say is
     * absent, so it stays null after parsing.
     */
    public static String MOCK_JSON =
            "{\"message\":\"操作成功\",\"data\":{\"bookinfo\":{\"charge\":\"1\",\"workType\":[],\"bookName\":\"秘密恋情100天\",\"volumeName\":" + "\"\"," +
                    "\"lastChapterid\":\"9617276\",\"curChapterid\": \"9617276\", \"curChapterName\":\"第一章 既然走了，为什么要回来？\"," +
                    "\"nextChapterid\":\"9617277\",\"chapterTime\":\"2017-09-30 18:10:19.66\",\"click\":\"0\",\"chapterContent\":\"　　尧州酒店就坐立在自己的眼前，黎曼深深吸了一口气，整了整身上的嫩紫色的礼服，手里挎着手提包走了进去。\n　　薄氏庆功宴在11楼举行，这场庆功宴，是她从美国专门赶回来代表父亲出席来的。\n　　薄氏现在的掌门人是薄璟言，离开五年，再这样毫无征兆的出现在他面前，不知道他是不是还在恨她……\n　　黎曼自嘲的笑了笑，收起了心下的五味杂陈，坐上电梯，按下了11层的电梯。\n　　电梯门一开，有服务生引导着她注入庆功宴场地。\n　　橘黄色的灯晃下，衣香鬓影，越是害怕再见，却越发一眼看到了他，场地中央，那个被众人众星捧月的男人，眼角眉梢具是风华，五年的时间，岁月将他打造的越发清俊，对待旁人，一贯的温和有礼，眸底却仍蕴满猖獗不屑。\n　　不再在梦中出现，他就这么真实的站在她的视线之内，她隐匿在内心深处的记忆就像脱缰的野马一样肆无忌惮的涌现出来。\n　　似乎是觉察到了有人在偷窥他，就在男人转头看过来之前，她想也不想的收回了窥探的视线，逃一般的闪进入人群。\n　　避开人群，黎曼直接去了洗手间。\n　　趴在盥洗台上，她愣愣的看着盥洗盆，脑海里一直盘旋着刚才见到薄璟言的那一幕。\n　　她不明白为什么五年过去了，\",\"chapter_letters\":2448,\"book_letters\":878750,\"showtype\":0,\"page_count\":5,\"book_page_count\":1816,\"cur_page\":1}," +
                    "\"userinfo\":{}},\"code\":\"1\", \"success\":1}";

    /**
     * message : 操作成功
     * code : 1
     */

    private String code;
    /**
     * Null when the reply has no data key; bookinfo and userinfo are reachable only through it.
     */
    private DataBean data;
    private String message;
    /**
     * Numeric status kept beside the string code; this class never compares either one, leaving
     * their meaning to callers.
     */
    private int success;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getSuccess() {
        return success;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    /**
     * Payload wrapper with two independent parts, book info and user info; either may be null if
     * its key is missing.
     */
    public static class DataBean {
        private BookinfoBean bookinfo;
        private UserinfoBean userinfo;

        public BookinfoBean getBookinfo() {
            return bookinfo;
        }

        public UserinfoBean getUserinfo() {
            return userinfo;
        }

        public void setBookinfo(BookinfoBean bookinfo) {
            this.bookinfo = bookinfo;
        }

        public void setUserinfo(UserinfoBean userinfo) {
            this.userinfo = userinfo;
        }

        /**
         * Price and Yabi amounts plus idwriter. In the mock, userinfo is {}, so every field keeps
         * its default of 0, and a zero here cannot be told apart from a missing value.
         */
        public static class UserinfoBean {
            /**
             * Amounts are floats, so sums and comparisons carry binary rounding error.
             */
            private float cost_price;
            private float curChapterYabi;
            private float user_ebookYabi;
            private float user_tianYabi;
            private int idwriter;

            public float getCost_price() {
                return cost_price;
            }

            public float getCurChapterYabi() {
                return curChapterYabi;
            }

            public int getIdwriter() {
                return idwriter;
            }

            public float getUser_ebookYabi() {
                return user_ebookYabi;
            }

            public float getUser_tianYabi() {
                return user_tianYabi;
            }

            public void setCost_price(float cost_price) {
                this.cost_price = cost_price;
            }

            public void setCurChapterYabi(float curChapterYabi) {
                this.curChapterYabi = curChapterYabi;
            }

            public void setIdwriter(int idwriter) {
                this.idwriter = idwriter;
            }

            public void setUser_ebookYabi(float user_ebookYabi) {
                this.user_ebookYabi = user_ebookYabi;
            }

            public void setUser_tianYabi(float user_tianYabi) {
                this.user_tianYabi = user_tianYabi;
            }
        }

        /**
         * Book and chapter details for the chapter being read, including its text, neighbouring
         * chapter ids, letter counts and page position. Field names mix camelCase and snake_case
         * exactly as the JSON keys do, so the mapping from the reply depends on these exact names.
         */
        public static class BookinfoBean {
            /**
             * charge : 1
             * workType : []
             * bookName : 秘密恋情100天
             * volumeName :
             * lastChapterid : 9617276
             * curChapterid : 9617276
             * curChapterName : 第一章 既然走了，为什么要回来？
             * nextChapterid : 9617277
             * chapterTime : 2017-09-30 18:10:19.66
             * click : 0
             * chapterContent : 　　尧州酒店就坐立在自己的眼前，黎曼深深吸了一口气，整了整身上的嫩紫色的礼服，手里挎着手提包走了进去。
             　　薄氏庆功宴在11楼举行，这场庆功宴，是她从美国专门赶回来代表父亲出席来的。
             　　薄氏现在的掌门人是薄璟言，离开五年，再这样毫无征兆的出现在他面前，不知道他是不是还在恨她……
             　　黎曼自嘲的笑了笑，收起了心下的五味杂陈，坐上电梯，按下了11层的电梯。
             　　电梯门一开，有服务生引导着她注入庆功宴场地。
             　　橘黄色的灯晃下，衣香鬓影，越是害怕再见，却越发一眼看到了他，场地中央，那个被众人众星捧月的男人，眼角眉梢具是风华，五年的时间，岁月将他打造的越发清俊，对待旁人，一贯的温和有礼，眸底却仍蕴满猖獗不屑。
             　　不再在梦中出现，他就这么真实的站在她的视线之内，她隐匿在内心深处的记忆就像脱缰的野马一样肆无忌惮的涌现出来。
             　　似乎是觉察到了有人在偷窥他，就在男人转头看过来之前，她想也不想的收回了窥探的视线，逃一般的闪进入人群。
             　　避开人群，黎曼直接去了洗手间。
             　　趴在盥洗台上，她愣愣的看着盥洗盆，脑海里一直盘旋着刚才见到薄璟言的那一幕。
             　　她不明白为什么五年过去了，
             * chapter_letters : 2448
             * book_letters : 878750
             * showtype : 0
             * page_count : 5
             * book_page_count : 1816
             * cur_page : 1
             */

            private String charge;
            private String bookName;
            private String volumeName;
            /**
             * Chapter ids are ints, though the mock sends them as quoted strings. In the mock,
             * lastChapterid equals curChapterid (9617276) and nextChapterid is one higher
             * (9617277).
             */
            private int lastChapterid;
            private int curChapterid;
            private String curChapterName;
            private int nextChapterid;
            /**
             * Kept as raw timestamp text with fractional seconds; nothing here parses it into a
             * date.
             */
            private String chapterTime;
            /**
             * A count kept as a String ("0" in the mock), so any numeric use needs parsing.
             */
            private String click;
            /**
             * Chapter text arrives with line breaks between paragraphs, and each paragraph is led
             * by two full-width spaces, as the mock shows.
             */
            private String chapterContent;
            private int chapter_letters;
            private int book_letters;
            /**
             * An int code, unlike the showtypestr text in BookSummary; it is 0 in the mock, and no
             * value is interpreted here.
             */
            private int showtype;
            /**
             * The mock sets cur_page 1, page_count 5 and book_page_count 1816; this class does no
             * check that cur_page stays within page_count.
             */
            private int page_count;
            private int book_page_count;
            private int cur_page;
            /**
             * Not listed in the field Javadoc above and absent from the mock, so it stays null
             * unless a reply supplies it.
             */
            private String author_say;
            /**
             * An untyped list; the mock sends an empty array and the element type is left open, so
             * callers must cast whatever items arrive.
             */
            private List<?> workType;

            public String getAuthor_say() {
                return author_say;
            }

            public String getBookName() {
                return bookName;
            }

            public int getBook_letters() {
                return book_letters;
            }

            public int getBook_page_count() {
                return book_page_count;
            }

            public String getChapterContent() {
                return chapterContent;
            }

            public String getChapterTime() {
                return chapterTime;
            }

            public int getChapter_letters() {
                return chapter_letters;
            }

            public String getCharge() {
                return charge;
            }

            public String getClick() {
                return click;
            }

            public String getCurChapterName() {
                return curChapterName;
            }

            public int getCurChapterid() {
                return curChapterid;
            }

            public int getCur_page() {
                return cur_page;
            }

            public int getLastChapterid() {
                return lastChapterid;
            }

            public int getNextChapterid() {
                return nextChapterid;
            }

            public int getPage_count() {
                return page_count;
            }

            public int getShowtype() {
                return showtype;
            }

            public String getVolumeName() {
                return volumeName;
            }

            public List<?> getWorkType() {
                return workType;
            }

            public void setAuthor_say(String author_say) {
                this.author_say = author_say;
            }

            public void setBookName(String bookName) {
                this.bookName = bookName;
            }

            public void setBook_letters(int book_letters) {
                this.book_letters = book_letters;
            }

            public void setBook_page_count(int book_page_count) {
                this.book_page_count = book_page_count;
            }

            public void setChapterContent(String chapterContent) {
                this.chapterContent = chapterContent;
            }

            public void setChapterTime(String chapterTime) {
                this.chapterTime = chapterTime;
            }

            public void setChapter_letters(int chapter_letters) {
                this.chapter_letters = chapter_letters;
            }

            public void setCharge(String charge) {
                this.charge = charge;
            }

            public void setClick(String click) {
                this.click = click;
            }

            public void setCurChapterName(String curChapterName) {
                this.curChapterName = curChapterName;
            }

            public void setCurChapterid(int curChapterid) {
                this.curChapterid = curChapterid;
            }

            public void setCur_page(int cur_page) {
                this.cur_page = cur_page;
            }

            public void setLastChapterid(int lastChapterid) {
                this.lastChapterid = lastChapterid;
            }

            public void setNextChapterid(int nextChapterid) {
                this.nextChapterid = nextChapterid;
            }

            public void setPage_count(int page_count) {
                this.page_count = page_count;
            }

            public void setShowtype(int showtype) {
                this.showtype = showtype;
            }

            public void setVolumeName(String volumeName) {
                this.volumeName = volumeName;
            }

            public void setWorkType(List<?> workType) {
                this.workType = workType;
            }
        }
    }
}
