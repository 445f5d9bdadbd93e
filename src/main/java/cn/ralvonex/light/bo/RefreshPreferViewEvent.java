/*
 * Declares an empty class with no fields, methods or explicit supertype.
 */
package cn.ralvonex.light.bo;

public class RefreshPreferViewEvent {

}
