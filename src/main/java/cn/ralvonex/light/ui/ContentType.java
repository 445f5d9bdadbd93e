/*
 * Declares the content kinds as an enum whose only constant is VIDEO.
 */
package cn.ralvonex.light.ui;

/**
 * The kind of content a link opens (ModuleNavigator.openContent).
 */
public enum ContentType {
    VIDEO
}
