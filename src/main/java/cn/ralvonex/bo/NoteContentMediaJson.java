/*
 * Declares an empty public class with no fields, methods or supertype beyond Object.
 */
package cn.ralvonex.bo;

public class NoteContentMediaJson {
}
