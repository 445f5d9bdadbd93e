/*
 * Records the read mode chosen for one note of an item, keyed by item id and note id; the
 * constructor fills those three values while the id stays unset.
 */
package cn.ralvonex.light.bo;

import cn.ralvonex.bo.Entity;

public class UserActionForNote extends Entity {
	private static final long serialVersionUID = 1790169330450211688L;
	public static final int OWNERALL_READ_MODE = 0; // 圈主全文模式
	public static final int OWNERALL_ONLY = 1; // 圈主查看模式
	/**
	 * Stays -1 until setId is called, since the constructor never assigns it.
	 */
	private int id = -1;
	private String itemId;
	private int noteId;
	private int readMode;

	public UserActionForNote(String itemId, int noteId, int readMode) {
		this.itemId = itemId;
		this.noteId = noteId;
		this.readMode = readMode;
	}

	public int getId() {
		return id;
	}

	public String getItemId() {
		return itemId;
	}

	public int getNoteId() {
		return noteId;
	}

	public int getReadMode() {
		return readMode;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setNoteId(int noteId) {
		this.noteId = noteId;
	}

	public void setReadMode(int readMode) {
		this.readMode = readMode;
	}

}
