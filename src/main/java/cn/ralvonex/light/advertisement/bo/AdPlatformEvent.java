/*
 * Declares an empty class with no fields or methods of its own.
 */
package cn.ralvonex.light.advertisement.bo;

public class AdPlatformEvent {
}
