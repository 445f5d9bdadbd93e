/*
 * Empty Entity subtype that adds no fields or behaviour of its own.
 */
package cn.ralvonex.bo;

public final class NoteContentNull extends Entity {

}
