/*
 * Has only a private constructor, so no other class can create one.
 */
package cn.ralvonex.light.advertisement;

/**
 * Names the log tag of the note ad views.
 */
final class AdTagHolder {
    private AdTagHolder() {
    }
}
