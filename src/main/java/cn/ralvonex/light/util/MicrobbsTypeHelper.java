/*
 * Maps a topic id string to the drawable used as its category icon. The lookup table is filled
 * once when the class loads, and ids not in it fall back to a shared default icon.
 */
package cn.ralvonex.light.util;

import cn.ralvonex.light.R;

import java.util.HashMap;

public class MicrobbsTypeHelper {

    /**
     * Keys are the ids as decimal strings, so callers must pass "4150", not the number 4150; the
     * map is only read after the static block.
     */
    private final static HashMap<String, Integer> sMicrobbsType = new HashMap<>();

    static {
        sMicrobbsType.put("-2", R.drawable.microbbs_type_jctj);
        sMicrobbsType.put("-1", R.drawable.microbbs_type_fjm);
        sMicrobbsType.put("13195", R.drawable.microbbs_type_ggbl);
        sMicrobbsType.put("4154", R.drawable.microbbs_type_shsh);
        sMicrobbsType.put("4150", R.drawable.microbbs_type_ylmx);
        sMicrobbsType.put("4152", R.drawable.microbbs_type_shxf);
        sMicrobbsType.put("4151", R.drawable.microbbs_type_qgjy);
        sMicrobbsType.put("4153", R.drawable.microbbs_type_xqzy);
        sMicrobbsType.put("4155", R.drawable.microbbs_type_rwsx);
        sMicrobbsType.put("8182", R.drawable.microbbs_type_xxly);
        sMicrobbsType.put("4157", R.drawable.microbbs_type_qc);
        sMicrobbsType.put("4156", R.drawable.microbbs_type_smkj);
        sMicrobbsType.put("4158", R.drawable.microbbs_type_tyzb);
        sMicrobbsType.put("8180", R.drawable.more_mgc);
        sMicrobbsType.put("8181", R.drawable.microbbs_type_cjjr);
        sMicrobbsType.put("8183", R.drawable.microbbs_type_qcxy);
        sMicrobbsType.put("4159", R.drawable.microbbs_type_qtpp);
        sMicrobbsType.put("10189", R.drawable.microbbs_type_zsdx);
    }

    /**
     * For "4150" this returns microbbs_type_ylmx; for "999" or null the lookup yields null and the
     * method returns microbbs_type_qtpp, the same icon "4159" maps to.
     */
    public static int getIconResId(String topicId) {
        Integer iconRedId = sMicrobbsType.get(topicId);
        if (iconRedId == null) {
            return R.drawable.microbbs_type_qtpp;
        }
        return iconRedId;
    }
}
