/*
 * Ties each forum section constant to a text key and a drawable resource id, and turns a key given
 * as a string back into its constant. from() tests the key against the constants one at a time
 * with exact, case-sensitive equals, in its own fixed order rather than declaration order. When
 * nothing matches, it returns DEFAULT_MODULE, so a non-null key always yields a constant with a
 * usable drawable id. Callers read getImageNormalId() for the icon and getKey() for the key.
 */
package cn.ralvonex.light.module;

import cn.ralvonex.light.R;

public enum StateListDrawableEnum {
    /**
     * The key here is null and from() has no test for this constant, so from() never returns
     * CHENGSHIQUYU; it can be reached only by naming the constant directly or through values().
     */
    CHENGSHIQUYU(null,R.drawable.forum_city_normal),
    IT_SHIJIE("itinfo",R.drawable.forum_itsj_normal),
    TIANYAZATAN("free",R.drawable.forum_tyzt_normal),
    LIAOWANGTIANYA("lookout",R.drawable.forum_lwty_normal),
    /**
     * Several keys are digit strings compared as text, so a key such as "01089", or "1089" with a
     * trailing space, does not match and falls through to DEFAULT_MODULE.
     */
    YAZHOULUNTAN("1089",R.drawable.forum_yzlt_normal),
    FAZHILUNTAN("law",R.drawable.forum_fzlt_normal),
    CHAOJIXIUCHANG("funstribe",R.drawable.forum_cjxc_normal),
    QINGCHUNNADIANSHI("1095",R.drawable.forum_qcnds_normal),
    WODEDAXUE("university",R.drawable.forum_wddx_normal),
    BAIXINGSHENGYIN("828",R.drawable.forum_bxsy_normal),
    JINGJILUNTAN("develop",R.drawable.forum_jjlt_normal),
    TIANTIAN315("837",R.drawable.forum_tt315_normal),
    XIAOFEIZHEBAODAO("consumer",R.drawable.forum_xfzbd_normal),
    WUWENNONGMO("culture",R.drawable.forum_wwnm_normal),
    SHIPINZHUANQU("665",R.drawable.forum_spzq_normal),
    QINGGANTIANDI("feeling",R.drawable.forum_qgtd_normal),
    SHISHANGZIXUN("no11",R.drawable.forum_sszx_normal),
    YOUXIDIDAI("play",R.drawable.forum_yxdd_normal),
    ZHUJIULUNSHI("no05",R.drawable.forum_zjls_normal),
    XIANXIANSHUHUA("books",R.drawable.forum_xxsh_normal),
    SANWENTIANXIA("no16",R.drawable.forum_swtx_normal),
    TIANYASHIHUI("poem",R.drawable.forum_tysh_normal),
    SHICIBIXING("no02",R.drawable.forum_scbx_normal),
    JINSHISHUHUA("169",R.drawable.forum_jssh_normal),
    ZHANGJIANTIANYA("no17",R.drawable.forum_zjty_normal),
    LIANPENGGUIHUA("16",R.drawable.forum_lpgh_normal),
    FANGCHANGUANLAN("house",R.drawable.forum_fcgl_normal),
    GUSHILUNTAN("stocks",R.drawable.forum_gslt_normal),
    LICAIQIANXIAN("no22",R.drawable.forum_lcqx_normal),
    ZHICHANGTIANDI("no20",R.drawable.forum_zctd_normal),
    CHUANGYEJIAYUAN("enterprise",R.drawable.forum_cyjy_normal),
    GUANLIQIANXIAN("no100",R.drawable.forum_glqx_normal),
    QICHESHIDAI("cars",R.drawable.forum_qcsd_normal),
    GOUCHEZIXUN("944",R.drawable.forum_gczx_normal),
    HUAWEI("516",R.drawable.forum_hw_normal),
    SHOUJIDIDAI("numtechnoloy",R.drawable.forum_sjdd_normal),
    DIANNAOWANGLUO("it",R.drawable.forum_dnwl_normal),
    CHUANMEIJIANGHU("no06",R.drawable.forum_cmjh_normal),
    XINWENZHONGPING("news",R.drawable.forum_xwzp_normal),
    GUOJIGUANCHA("worldlook",R.drawable.forum_gjgc_normal),
    WANGSHANGTIANBING("20",R.drawable.forum_wstb_normal),
    GUANTIANCHASHE("",R.drawable.forum_gtcs_normal),
    QIUMIYIJIA("fans",R.drawable.forum_qmyj_normal),
    TIYUJUJIAO("sport",R.drawable.forum_tyjj_normal),
    LANQIUGONGYUAN("basketball",R.drawable.forum_lqgy_normal),
    LVYOUXIUXIAN("travel",R.drawable.forum_lyxx_normal),
    BANLANMEIGUO("1092",R.drawable.forum_blmg_normal),
    JIEBANTONGYOU("685",R.drawable.forum_jbty_normal),
    YINSHINANNV("96",R.drawable.forum_ysnn_normal),
    QINZIZHNVXIONGXIN("98",R.drawable.forum_qzzx_normal),
    NVXISHIZU("female",R.drawable.forum_nxsz_normal),
    HAIWAIHUAREN("outseachina",R.drawable.forum_hwhr_normal),
    TIANYAYIYUAN("100",R.drawable.forum_tyyy_normal),
    XINLINGREXIAN("spirit",R.drawable.forum_xlrx_normal),
    YILUTONGXING("motss",R.drawable.forum_yltx_normal),
    GUANSHUIZHUANQU("water",R.drawable.forum_gszq_normal),
    YULEBAGUA("funinfo",R.drawable.forum_ylbg_normal),
    TIANYAZHENWO("tianyameself",R.drawable.forum_tyzw_normal),
    YINGSHIPINGLUN("filmtv",R.drawable.forum_yspl_normal),
    YINYUETIANDI("music",R.drawable.forum_yltd_normal),
    KAIXINLEYUAN("14",R.drawable.forum_kxly_normal),
    TIETUZHUANQU("no04",R.drawable.forum_ttzq_normal),
    TIANYASHEYING("tianyaphoto",R.drawable.forum_tysy_normal),
    YINGYUZATAN("english",R.drawable.forum_yyzt_normal),
    MOSHOUSHIJIE("936",R.drawable.forum_mssj_normal),
    WENNUANJIYI("1013",R.drawable.forum_wnjy_normal),
    /**
     * DEFAULT_MODULE is the fallback of from(). Its own key has no dedicated test, so
     * from("default") reaches it only after failing every comparison.
     */
    DEFAULT_MODULE("default",R.drawable.forum_default_normal),
    /**
     * MORE_MODULE uses the same drawable as DEFAULT_MODULE and, like CHENGSHIQUYU, has a null key
     * that from() never matches.
     */
    MORE_MODULE(null, R.drawable.forum_default_normal);

    /**
     * Set once in the constructor and never reassigned in this enum; from() compares incoming keys
     * against it.
     */
    private String key;
    /**
     * Resource id of the drawable as generated in R, usable with setImageResource or getDrawable.
     */
    private int imageNormalId;

    /**
     * Enum constructors are implicitly private; each constant passes its key, which may be null,
     * and its drawable id.
     */
    private StateListDrawableEnum(String key, int imageNormal) {
        this.key = key;
        this.imageNormalId = imageNormal;
    }

    /**
     * The key must not be null: the first step calls key.equals(...), so a null key throws
     * NullPointerException. The tests run top to bottom and stop at the first hit, and every key
     * tested here is distinct, so the order affects only how many comparisons are made, not the
     * result. For example, from("law") matches FAZHILUNTAN on the fourth test, while from("Law")
     * fails every test and returns DEFAULT_MODULE.
     */
    public static StateListDrawableEnum from(String key) {
        // TIANYAZATAN is tested first, so its key costs one comparison; a key near the end of the
        // chain, or an unknown key, costs one comparison per test.
        if(key.equals(TIANYAZATAN.key)){
            return TIANYAZATAN;
        }

        if(key.equals(LIAOWANGTIANYA.key)){
            return LIAOWANGTIANYA;
        }

        if(key.equals(YAZHOULUNTAN.key)){
            return YAZHOULUNTAN;
        }

        if(key.equals(FAZHILUNTAN.key)){
            return FAZHILUNTAN;
        }

        if(key.equals(CHAOJIXIUCHANG.key)){
            return CHAOJIXIUCHANG;
        }

        if(key.equals(QINGCHUNNADIANSHI.key)){
            return QINGCHUNNADIANSHI;
        }

        if(key.equals(WODEDAXUE.key)){
            return WODEDAXUE;
        }

        if(key.equals(BAIXINGSHENGYIN.key)){
            return BAIXINGSHENGYIN;
        }

        if(key.equals(JINGJILUNTAN.key)){
            return JINGJILUNTAN;
        }

        if(key.equals(TIANTIAN315.key)){
            return TIANTIAN315;
        }

        if(key.equals(XIAOFEIZHEBAODAO.key)){
            return XIAOFEIZHEBAODAO;
        }

        if(key.equals(WUWENNONGMO.key)){
            return WUWENNONGMO;
        }

        if(key.equals(SHIPINZHUANQU.key)){
            return SHIPINZHUANQU;
        }

        if(key.equals(QINGGANTIANDI.key)){
            return QINGGANTIANDI;
        }

        if(key.equals(SHISHANGZIXUN.key)){
            return SHISHANGZIXUN;
        }

        if(key.equals(YOUXIDIDAI.key)){
            return YOUXIDIDAI;
        }

        if(key.equals(ZHUJIULUNSHI.key)){
            return ZHUJIULUNSHI;
        }

        if(key.equals(XIANXIANSHUHUA.key)){
            return XIANXIANSHUHUA;
        }

        if(key.equals(SANWENTIANXIA.key)){
            return SANWENTIANXIA;
        }

        if(key.equals(TIANYASHIHUI.key)){
            return TIANYASHIHUI;
        }

        if(key.equals(SHICIBIXING.key)){
            return SHICIBIXING;
        }

        if(key.equals(ZHANGJIANTIANYA.key)){
            return ZHANGJIANTIANYA;
        }

        if(key.equals(JINSHISHUHUA.key)){
            return JINSHISHUHUA;
        }

        if(key.equals(LIANPENGGUIHUA.key)){
            return LIANPENGGUIHUA;
        }

        if(key.equals(FANGCHANGUANLAN.key)){
            return FANGCHANGUANLAN;
        }

        if(key.equals(GUSHILUNTAN.key)){
            return GUSHILUNTAN;
        }

        if(key.equals(LICAIQIANXIAN.key)){
            return LICAIQIANXIAN;
        }

        if(key.equals(ZHICHANGTIANDI.key)){
            return ZHICHANGTIANDI;
        }

        if(key.equals(CHUANGYEJIAYUAN.key)){
            return CHUANGYEJIAYUAN;
        }

        if(key.equals(GUANLIQIANXIAN.key)){
            return GUANLIQIANXIAN;
        }

        if(key.equals(QICHESHIDAI.key)){
            return QICHESHIDAI;
        }

        if(key.equals(GOUCHEZIXUN.key)){
            return GOUCHEZIXUN;
        }

        // IT_SHIJIE is declared second but tested here. Moving the test would not change any
        // result, because equals needs the whole string to match and "itinfo" differs from every
        // other tested key.
        if(key.equals(IT_SHIJIE.key)){
            return IT_SHIJIE;
        }

        if(key.equals(HUAWEI.key)){
            return HUAWEI;
        }

        if(key.equals(SHOUJIDIDAI.key)){
            return SHOUJIDIDAI;
        }

        // "it" matches only exactly; equals does no prefix matching, so "itinfo" is caught by the
        // IT_SHIJIE test and never lands here.
        if(key.equals(DIANNAOWANGLUO.key)){
            return DIANNAOWANGLUO;
        }

        if(key.equals(CHUANMEIJIANGHU.key)){
            return CHUANMEIJIANGHU;
        }

        if(key.equals(XINWENZHONGPING.key)){
            return XINWENZHONGPING;
        }

        if(key.equals(GUOJIGUANCHA.key)){
            return GUOJIGUANCHA;
        }

        if(key.equals(WANGSHANGTIANBING.key)){
            return WANGSHANGTIANBING;
        }

        if(key.equals(GUANTIANCHASHE.key)){
            return GUANTIANCHASHE;
        }

        if(key.equals(QIUMIYIJIA.key)){
            return QIUMIYIJIA;
        }

        if(key.equals(TIYUJUJIAO.key)){
            return TIYUJUJIAO;
        }

        if(key.equals(LANQIUGONGYUAN.key)){
            return LANQIUGONGYUAN;
        }

        if(key.equals(LVYOUXIUXIAN.key)){
            return LVYOUXIUXIAN;
        }

        if(key.equals(BANLANMEIGUO.key)){
            return BANLANMEIGUO;
        }

        if(key.equals(JIEBANTONGYOU.key)){
            return JIEBANTONGYOU;
        }

        if(key.equals(YINSHINANNV.key)){
            return YINSHINANNV;
        }

        if(key.equals(QINZIZHNVXIONGXIN.key)){
            return QINZIZHNVXIONGXIN;
        }

        if(key.equals(NVXISHIZU.key)){
            return NVXISHIZU;
        }

        if(key.equals(HAIWAIHUAREN.key)){
            return HAIWAIHUAREN;
        }

        if(key.equals(TIANYAYIYUAN.key)){
            return TIANYAYIYUAN;
        }

        if(key.equals(XINLINGREXIAN.key)){
            return XINLINGREXIAN;
        }

        if(key.equals(YILUTONGXING.key)){
            return YILUTONGXING;
        }

        if(key.equals(GUANSHUIZHUANQU.key)){
            return GUANSHUIZHUANQU;
        }

        if(key.equals(YULEBAGUA.key)){
            return YULEBAGUA;
        }

        if(key.equals(TIANYAZHENWO.key)){
            return TIANYAZHENWO;
        }

        if(key.equals(YINGSHIPINGLUN.key)){
            return YINGSHIPINGLUN;
        }

        if(key.equals(YINYUETIANDI.key)){
            return YINYUETIANDI;
        }

        if(key.equals(KAIXINLEYUAN.key)){
            return KAIXINLEYUAN;
        }

        if(key.equals(TIETUZHUANQU.key)){
            return TIETUZHUANQU;
        }

        if(key.equals(TIANYASHEYING.key)){
            return TIANYASHEYING;
        }

        if(key.equals(YINGYUZATAN.key)){
            return YINGYUZATAN;
        }

        if(key.equals(MOSHOUSHIJIE.key)){
            return MOSHOUSHIJIE;
        }

        // Last explicit test. A constant becomes reachable through from() only once a test like
        // this one exists for its key; without one, its key maps to DEFAULT_MODULE.
        if(key.equals(WENNUANJIYI.key)){
            return WENNUANJIYI;
        }

        // Fallback for any unmatched key, including "default" itself and keys that differ from a
        // known key only in case or whitespace.
        return DEFAULT_MODULE;
    }

    
    /**
     * Returns the drawable id given to the constructor; DEFAULT_MODULE and MORE_MODULE return the
     * same resource.
     */
    public int getImageNormalId() {
        return imageNormalId;
    }

    /**
     * Returns null for CHENGSHIQUYU and MORE_MODULE, so callers that compare or format the key
     * must handle null.
     */
    public String getKey() {
        return key;
    }
}
