/*
 * Collects int identifiers for attribute names: one group with the font prefix, one with the
 * layout_ prefix, and a few single ones. Every field is a static constant, the class is final and
 * its constructor private, so nothing holds state and no order of calls applies; code simply reads
 * the values.
 */
package com.renvavan.mediaplayer.sdk;

public final class R$attr {
    /**
     * Values ascend in declaration order in this file, from 2130968637 for alpha to 2130969567 for
     * ttcIndex, and no two are equal.
     */
    public static final int alpha = 2130968637;
    public static final int coordinatorLayoutStyle = 2130968806;
    public static final int font = 2130968897;
    /**
     * The six fontProvider fields sit together with consecutive values 2130968899 to 2130968904,
     * and font comes just before them at 2130968897.
     */
    public static final int fontProviderAuthority = 2130968899;
    public static final int fontProviderCerts = 2130968900;
    public static final int fontProviderFetchStrategy = 2130968901;
    public static final int fontProviderFetchTimeout = 2130968902;
    public static final int fontProviderPackage = 2130968903;
    public static final int fontProviderQuery = 2130968904;
    public static final int fontStyle = 2130968905;
    public static final int fontVariationSettings = 2130968906;
    public static final int fontWeight = 2130968907;
    public static final int keylines = 2130969001;
    /**
     * layout_anchor, layout_anchorGravity and layout_behavior take three consecutive values,
     * 2130969104 to 2130969106, while the remaining layout_ fields are spaced further apart.
     */
    public static final int layout_anchor = 2130969104;
    public static final int layout_anchorGravity = 2130969105;
    public static final int layout_behavior = 2130969106;
    public static final int layout_dodgeInsetEdges = 2130969150;
    public static final int layout_insetEdge = 2130969159;
    public static final int layout_keyline = 2130969160;
    public static final int statusBarBackground = 2130969396;
    public static final int ttcIndex = 2130969567;

    /**
     * The private constructor keeps the class from being instantiated, so its constants are read
     * as R$attr.name.
     */
    private R$attr() {
    }
}
