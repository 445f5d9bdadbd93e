/*
 * Orders user entries by their sort letters: equal letters give 0, "@" sorts before everything
 * else, "#" after everything else, and other letters compare as strings.
 */
package cn.ralvonex.light.profile;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.RalvonexUserBo;

import java.util.Comparator;

/**
 * 用户和字母进行比较
 *
 */
public class PinyinComparator implements Comparator<Entity> {

    @Override
    public int compare(Entity first, Entity second) {
        RalvonexUserBo user1 = (RalvonexUserBo) first;
        RalvonexUserBo user2 = (RalvonexUserBo) second;
        // If either argument is null, -1 is returned.
        if (first != null && second != null) {
            if (user1.getSortLetters().equals(user2.getSortLetters())) {
                return 0;
            }
            // "@" as first or "#" as second gives -1 before the checks that give 1.
            if (!user1.getSortLetters().equals("@") && !user2.getSortLetters().equals("#")) {
                if (!user1.getSortLetters().equals("#") && !user2.getSortLetters().equals("@")) {
                    return user1.getSortLetters().compareTo(user2.getSortLetters());
                } else {
                    return 1;
                }
            } else {
                return -1;
            }
        }
        return -1;
    }
}
