/*
 * Serializable entity base; compareTo returns 0 only for the same instance, otherwise -1.
 */
package cn.ralvonex.bo;

import java.io.Serializable;

public abstract class Entity implements Comparable, Serializable {

    @Override
    public int compareTo(Object o) {
        return this == o ? 0 : -1;
    }
}
