/*
 * Groups a list of note content entities under an id and a display mode. Equality and hashing use
 * the id alone, so a set or map keeps one group per id. getNoteContentListInMode stamps the
 * current mode onto every entry before returning them.
 */
package cn.ralvonex.bo;

import java.util.ArrayList;

public class BigFanNoteContent extends Entity{
	private static final long serialVersionUID = 1L;
	public enum BigFanNotContentMode{LOUZHU_NOTE_MODE, LOUZHU_NOTE_MODE_1, LOUZHU_NOTE_MODE_2, LOUZHU_NOTE_MODE_ONLY1, NOT_LOUZHU_NOTE_MODE_ONLY1, NOT_LOUZHU_NOTE_MODE} 
	
	private ArrayList<Entity>  noteContentList;
	private int 	id;
	private BigFanNotContentMode mode;
	private boolean isAdded; //是否通过楼主的条件
	private boolean isAddedOwnerOnly;  //是否只看楼主的
	
	public BigFanNoteContent()
	{
		
	}
	
	
	public int getId() {
		return id;
	}

	public BigFanNotContentMode getMode() {
		return mode;
	}


	public boolean isAdded() {
		return isAdded;
	}


	public boolean isAddedOwnerOnly() {
		return isAddedOwnerOnly;
	}


	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Returns the id, which matches equals: two groups with the same id give the same hash.
	 */
	@Override
	public int hashCode() {
		return id;
	}
	
	@Override
	public boolean equals(Object o) {
		// Any BigFanNoteContent, subclasses included, equals this one when the ids match; the
		// list, mode and flags are ignored.
		if (o instanceof BigFanNoteContent) { //instanceof先判断类型
			BigFanNoteContent bc = (BigFanNoteContent)o;
			return id == bc.getId();   //帖子ID相同
		}
		return false;
	}


	public void setMode(BigFanNotContentMode mode) {
		this.mode = mode;
	}
	
	public ArrayList<Entity> getNoteContentList() {
		return noteContentList;
	}

	public void setNoteContentList(ArrayList<Entity>  noteContentList) {
		this.noteContentList = noteContentList;
	}

	/**
	 * noteContentList must be non-null and hold only NoteContent items, or the loop throws. The
	 * returned list is new but holds the same objects, so their mode is changed in place. For
	 * example, if mode is LOUZHU_NOTE_MODE_1, every stored item carries that mode afterwards.
	 */
	public ArrayList<Entity> getNoteContentListInMode()
	{
		ArrayList<Entity> retContentList = new ArrayList<Entity>();
		for (Entity content : noteContentList)
		{
			NoteContent noteContent = (NoteContent)content;
			noteContent.setBigFanNotContentMode(mode);
			retContentList.add(noteContent);
		}
		
		return retContentList;
	}

	public void setAdded(boolean isAdded) {
		this.isAdded = isAdded;
	}


	public void setAddedOwnerOnly(boolean isAddedOwnerOnly) {
		this.isAddedOwnerOnly = isAddedOwnerOnly;
	}

}
