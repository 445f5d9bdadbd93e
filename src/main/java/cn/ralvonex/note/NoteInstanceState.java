/*
 * Constant string keys, one for each piece of note list state: original and current entity lists,
 * page data, the filter and owner-only flags, the fixed position and whether it is needed, the
 * note id, the content list, page count, page index and step index. Each value must stay distinct
 * and unchanged for stored state to be read back under the same key.
 */
package cn.ralvonex.note;

class NoteInstanceState {
    final static String STATE_INIT = "state_init";
    final static String STATE_ORIGIN_LISTDATA = "state_originentitylistdata";
    final static String STATE_LISTDATA = "state_entitylistdata";
    final static String STATE_NOTEPAGEDATA = "state_notepagedata";
    final static String STATE_FILTERNOTE = "state_isFilterNote";
    final static String STATE_SHOWOWNERONLY = "state_IsShowOwnerOnly";
    final static String STATE_FIXEDPOSTION = "state_fixedPosition";
    final static String STATE_NEEDFIXEDPOSTION = "state_NeedFixedPosition";
    final static String STATE_NOTEID = "state_noteid";
    final static String STATE_NOTECONTENTLIST = "state_notecontentlist";
    final static String STATE_PAGECOUNT = "state_currentPageCount";
    final static String STATE_PAGEINDEX = "state_currentPageIndex";
    final static String STATE_STEPINDEX = "state_stepIndex";
}
