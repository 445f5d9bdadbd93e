/*
 * Mutable holder for a single int theme value, which is zero until assigned.
 */
package cn.ralvonex.light.reader.model.bean.support;

public class ReadTheme {
    public int theme;
}
