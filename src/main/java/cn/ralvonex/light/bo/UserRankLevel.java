/*
 * Maps a numeric user level to the drawable icon and color resources that show its rank. A static
 * block fills the shared map sUserRankLeves when the class loads, with one entry per band of six
 * levels, keyed by the name constants. getUserRankLevel picks the key by range. The two highest
 * band pairs use the three-argument constructor to add an end color; the rest leave it at 0.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.light.R;

import java.util.HashMap;

public class UserRankLevel {

	/**
	 * Drawable resource for the rank icon.
	 */
	private int iconResId;
	/**
	 * Color resource for the rank background.
	 */
	private int backgroundResId;
	/**
	 * Second background color; it is set only for levels 85 and up and stays 0 for entries built
	 * with the two-argument constructor.
	 */
	private int backgroundEndResId;

	/**
	 * Keys into sUserRankLeves, each covering the band of levels tested in getUserRankLevel. The
	 * 1–6 and 7–12 keys are spelled differently, so they are two distinct map entries.
	 */
	public static final String LEVE_0_NAME = "zero";
	public static final String LEVE_1_TO_6_NAME = "pinmin";
	public static final String LEVE_7_TO_12_NAME = "pingmin";
	public static final String LEVE_13_TO_18_NAME = "fumin";
	public static final String LEVE_19_TO_24_NAME = "shenshi";
	public static final String LEVE_25_TO_30_NAME = "congqishi";
	public static final String LEVE_31_TO_36_NAME = "qishi";
	public static final String LEVE_37_TO_42_NAME = "congnanjue";
	public static final String LEVE_43_TO_48_NAME = "nanjue";
	public static final String LEVE_49_TO_54_NAME = "zijue";
	public static final String LEVE_55_TO_60_NAME = "bojue";
	public static final String LEVE_61_TO_66_NAME = "houjue";
	public static final String LEVE_67_TO_72_NAME = "gongjue";
	public static final String LEVE_73_TO_78_NAME = "qinwang";
	public static final String LEVE_79_TO_84_NAME = "xuanhou";
	public static final String LEVE_85_TO_90_NAME = "dagong";
	public static final String LEVE_91_TO_96_NAME = "guowang";
	public static final String LEVE_97_TO_102_NAME = "huangdi";
	public static final String LEVE_103_TO_108_NAME = "dadi";

	/**
	 * Filled by the static block before any call to getUserRankLevel can run, so lookups with the
	 * name constants always find an entry.
	 */
	public static final HashMap<String, UserRankLevel> sUserRankLeves = new HashMap<String, UserRankLevel>();

	public int getBackgroundEndResId() {
		return backgroundEndResId;
	}

	public int getBackgroundResId() {
		return backgroundResId;
	}

	static {
		// Bands come in pairs that share one background color but have different icons. For
		// example, 13–18 and 19–24 both use color_6ed3c4.
		sUserRankLeves.put(LEVE_0_NAME, new UserRankLevel(R.drawable.rank_level_0_ic, R.color.color_b5b5b5));

		sUserRankLeves.put(LEVE_1_TO_6_NAME, new UserRankLevel(R.drawable.rank_level_1_6_ic, R.color.color_bfb08e));
		sUserRankLeves.put(LEVE_7_TO_12_NAME, new UserRankLevel(R.drawable.rank_level_7_12_ic, R.color.color_bfb08e));

		sUserRankLeves.put(LEVE_13_TO_18_NAME, new UserRankLevel(R.drawable.rank_level_13_18_ic, R.color.color_6ed3c4));
		sUserRankLeves.put(LEVE_19_TO_24_NAME, new UserRankLevel(R.drawable.rank_level_19_24_ic, R.color.color_6ed3c4));

		sUserRankLeves.put(LEVE_25_TO_30_NAME, new UserRankLevel(R.drawable.rank_level_25_30_ic, R.color.color_58ace0));
		sUserRankLeves.put(LEVE_31_TO_36_NAME, new UserRankLevel(R.drawable.rank_level_31_36_ic, R.color.color_58ace0));

		sUserRankLeves.put(LEVE_37_TO_42_NAME, new UserRankLevel(R.drawable.rank_level_37_42_ic, R.color.color_5177e5));
		sUserRankLeves.put(LEVE_43_TO_48_NAME, new UserRankLevel(R.drawable.rank_level_43_48_ic, R.color.color_5177e5));

		sUserRankLeves.put(LEVE_49_TO_54_NAME, new UserRankLevel(R.drawable.rank_level_49_54_ic, R.color.color_8158db));
		sUserRankLeves.put(LEVE_55_TO_60_NAME, new UserRankLevel(R.drawable.rank_level_55_60_ic, R.color.color_8158db));

		sUserRankLeves.put(LEVE_61_TO_66_NAME, new UserRankLevel(R.drawable.rank_level_61_66_ic, R.color.color_ffa071));
		sUserRankLeves.put(LEVE_67_TO_72_NAME, new UserRankLevel(R.drawable.rank_level_67_72_ic, R.color.color_ffa071));
		
		sUserRankLeves.put(LEVE_73_TO_78_NAME, new UserRankLevel(R.drawable.rank_level_73_78_ic, R.color.color_ef6662));
		sUserRankLeves.put(LEVE_79_TO_84_NAME, new UserRankLevel(R.drawable.rank_level_79_84_ic, R.color.color_ef6662));
		
		// From here on, the three-argument constructor adds an end color, so getBackgroundEndResId
		// is non-zero only for levels 85 and up.
		sUserRankLeves.put(LEVE_85_TO_90_NAME, new UserRankLevel(R.drawable.rank_level_85_90_ic, R.color.color_c9a063 , R.color.color_7f4f21));
		sUserRankLeves.put(LEVE_91_TO_96_NAME, new UserRankLevel(R.drawable.rank_level_91_95_ic, R.color.color_c9a063 , R.color.color_7f4f21));
		
		sUserRankLeves.put(LEVE_97_TO_102_NAME, new UserRankLevel(R.drawable.rank_level_97_102_ic, R.color.color_ffd53d , R.color.color_f39800));
		sUserRankLeves.put(LEVE_103_TO_108_NAME, new UserRankLevel(R.drawable.rank_level_103_108_ic, R.color.color_ffd53d , R.color.color_f39800));
	}

	public UserRankLevel(int iconResId, int backgroundResId) {
		this.iconResId = iconResId;
		this.backgroundResId = backgroundResId;
	}

	/**
	 * Tests the ranges in ascending order and returns the first match. Level 0 gives the "zero"
	 * entry, 13 gives "fumin", 102 gives "huangdi", and 500 gives "dadi" because the last band has
	 * no upper bound.
	 */
	public static UserRankLevel getUserRankLevel(int level) {
		if (level == 0)
			return sUserRankLeves.get(LEVE_0_NAME);

		if (level >= 1 && level <= 6)
			return sUserRankLeves.get(LEVE_1_TO_6_NAME);

		if (level >= 7 && level <= 12)
			return sUserRankLeves.get(LEVE_7_TO_12_NAME);

		if (level >= 13 && level <= 18)
			return sUserRankLeves.get(LEVE_13_TO_18_NAME);

		if (level >= 19 && level <= 24)
			return sUserRankLeves.get(LEVE_19_TO_24_NAME);

		if (level >= 25 && level <= 30)
			return sUserRankLeves.get(LEVE_25_TO_30_NAME);

		if (level >= 31 && level <= 36)
			return sUserRankLeves.get(LEVE_31_TO_36_NAME);

		if (level >= 37 && level <= 42)
			return sUserRankLeves.get(LEVE_37_TO_42_NAME);

		if (level >= 43 && level <= 48)
			return sUserRankLeves.get(LEVE_43_TO_48_NAME);

		if (level >= 49 && level <= 54)
			return sUserRankLeves.get(LEVE_49_TO_54_NAME);

		if (level >= 55 && level <= 60)
			return sUserRankLeves.get(LEVE_55_TO_60_NAME);

		if (level >= 61 && level <= 66)
			return sUserRankLeves.get(LEVE_61_TO_66_NAME);

		if (level >= 67 && level <= 72)
			return sUserRankLeves.get(LEVE_67_TO_72_NAME);
		
		if (level >= 73 && level <= 78)
			return sUserRankLeves.get(LEVE_73_TO_78_NAME);
		
		if (level >= 79 && level <= 84)
			return sUserRankLeves.get(LEVE_79_TO_84_NAME);
		
		if (level >= 85 && level <= 90)
			return sUserRankLeves.get(LEVE_85_TO_90_NAME);
		
		if (level >= 91 && level <= 96)
			return sUserRankLeves.get(LEVE_91_TO_96_NAME);
		
		if (level >= 97 && level <= 102)
			return sUserRankLeves.get(LEVE_97_TO_102_NAME);
		
		// No upper limit: every level from 103 upward maps to this entry.
		if (level >= 103 )
			return sUserRankLeves.get(LEVE_103_TO_108_NAME);

		// Reached only for negative levels, which fall back to the level 0 entry.
		return sUserRankLeves.get(LEVE_0_NAME);
	}

	public int getIconResId() {
		return iconResId;
	}

	public UserRankLevel(int iconResId, int backgroundResId, int backgroundEndResId) {
		super();
		this.backgroundEndResId = backgroundEndResId;
		this.backgroundResId = backgroundResId;
		this.iconResId = iconResId;
	}

}
