/*
 * Contract for one diagnosis step: append output to the given builder and return a boolean.
 */
package cn.ralvonex.light.network.diagnosis;

public interface Task {

    boolean exec(StringBuilder sb);

}
