/*
 * Orders SortModel items by their sort letter, with "@" always first, "#" always last, and every
 * other letter ordered by String.compareTo.
 */
package cn.ralvonex.light.ui.custom;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortModel> {

    public PinyinComparator() {
    }

    @Override
    public int compare(SortModel o1, SortModel o2) {
        // Equal letters are checked first, so two "@" or two "#" items compare as 0 instead of
        // falling into the -1 or 1 branches.
        if (o1.getSortLetters().equals(o2.getSortLetters())) {
            return 0;
        } else if (o1.getSortLetters().equals("@")
                || o2.getSortLetters().equals("#")) {
            return -1;
        } else if (o1.getSortLetters().equals("#")
                || o2.getSortLetters().equals("@")) {
            return 1;
        } else {
            return o1.getSortLetters().compareTo(o2.getSortLetters());
        }
    }

}
