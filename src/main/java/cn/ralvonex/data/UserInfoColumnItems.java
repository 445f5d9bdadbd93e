/*
 * Column-name constants for a user profile table, with _ID from BaseColumns and a private
 * constructor so the class is used only statically. Each constant's value is spelled exactly like
 * its own name, so the constants serve directly as column names and ContentValues keys.
 */
package cn.ralvonex.data;

import android.provider.BaseColumns;

class UserInfoColumnItems implements BaseColumns {

	private UserInfoColumnItems() {
	}

	public static final String USERNAME = "USERNAME";
	public static final String USERID = "USERID";

	public static final String PROVINCE = "PROVINCE";
	public static final String CITY = "CITY";
	public static final String BIRTHDAY = "BIRTHDAY";
	public static final String SEX = "SEX";
	public static final String FANSCOUNT = "FANSCOUNT";
	public static final String FOLLOWCOUNT = "FOLLOWCOUNT";
	public static final String POSTCOUNT = "POSTCOUNT";
	public static final String REPLYCOUNT = "REPLYCOUNT";
	public static final String ABOUTME = "ABOUTME";
	public static final String MARKCOUNT = "MARKCOUNT";
	public static final String ARTICLECOUNT = "ARTICLECOUNT";
	public static final String REGISTERDATE = "REGISTERDATE";
	public static final String ADDRESS = "ADDRESS";
	public static final String COMMENTCOUNT = "COMMENTCOUNT";
	public static final String LIKECOUNT = "LIKECOUNT";
	public static final String VIP = "VIP";
	/**
	 * DESC is also an SQL keyword, so raw SQL that names this column has to quote it.
	 */
	public static final String DESC = "DESC";
	public static final String TIME_STAMP = "TIME_STAMP"; // 时间戳

	public static final String RANK_LEVEL = "RANK_LEVEL";

	public static final String FRIENDCOUNT = "FRIENDCOUNT";
	public static final String FREETEXT = "FREETEXT";

	public static final String TWEETCOUNT = "TWEETCOUNT";

	public static final String ATMECOUNT = "ATMECOUNT";

	public static final String VIP_DESCRIPTION = "VIP_DESCRIPTION";


}
