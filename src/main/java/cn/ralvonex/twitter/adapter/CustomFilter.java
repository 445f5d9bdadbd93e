/*
 * Pluggable match test that ArrayAdapterEx's filter uses to accept a value for a constraint.
 */
package cn.ralvonex.twitter.adapter;

public abstract class CustomFilter {
    public abstract boolean isMatch(String constraint, String valueText,  Object value);

}
