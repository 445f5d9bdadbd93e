/*
 * Holds partner code and name constants, plus a lookup from a partner code to its name through two
 * parallel arrays matched by position.
 */
package cn.ralvonex.ad.common;

/**
 * 广告合作商名称与对应的编号
 */
public class AdPartner {
    public static final String AD_TYPE_DSP_KEY = "dsp";
    public static final String AD_TYPE_THIRD_KEY = "thirdAdType";
    public static final int NON = -1;
    /**
     * Splash types use a numbering separate from partner codes: SPLASH_AD_TYPE_MIX and
     * PARTNER_CODE_GDT are both 4, so a value must be read against the set it belongs to.
     */
    public static final int SPLASH_AD_TYPE_CY = 0;
    public static final int SPLASH_AD_TYPE_GDT = 1;
    public static final int SPLASH_AD_TYPE_TT = 2;
    public static final int SPLASH_AD_TYPE_BZ = 8;
    public static final int PARTNER_CODE_CY = 0;
    public static final int PARTNER_CODE_KS = 1;
    public static final int PARTNER_CODE_TT = 2;
    public static final int PARTNER_CODE_GDT = 4;
    public static final int PARTNER_CODE_BZ = 8;
    public static final int SPLASH_AD_TYPE_MIX = 4;
    public static final String PARTNER_NAME_KS = "kuaishou";
    public static final String PARTNER_NAME_TT = "toutiao";
    public static final String PARTNER_NAME_GDT = "guangdiantong";
    public static final String PARTNER_NAME_BZ = "beizis";
    public static final String PARTNER_NAME_CY = "chuanyang";
    // 编号与名称按下标一一对应
    private static final int[] COMPETITOR_CODE =
            new int[]{PARTNER_CODE_KS, PARTNER_CODE_TT, PARTNER_CODE_GDT, PARTNER_CODE_BZ};
    private static final String[] COMPETITOR_NAME =
            new String[]{PARTNER_NAME_KS, PARTNER_NAME_TT, PARTNER_NAME_GDT, PARTNER_NAME_BZ};

    /**
     * Scans the code table and returns the name at the same index; for example, 4 matches index 2
     * and returns "guangdiantong". Codes not in the table, including PARTNER_CODE_CY (0) and NON
     * (-1), return null.
     */
    public static String getPartnerName(int partnerCode) {
        for (int i = 0; i < COMPETITOR_CODE.length; i++) {
            if (partnerCode == COMPETITOR_CODE[i]) {
                return COMPETITOR_NAME[i];
            }
        }
        return null;
    }

}
