/*
 * Holds, alongside its image, a file URI, three URL strings, a note EditText, a row position and
 * an AbsListView. Each is set and read through plain accessors with no checks, and unset fields
 * stay null or 0.
 */
package cn.ralvonex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * 区别于imageview，用于保存写跟帖的时候插入的附件信息
 */
public class RalvonexPicture extends ImageView {

	/**
	 * The accessors use camel case (getSrcUrl, getMiddleUrl), while these fields are lowercase;
	 * each pair maps one to one.
	 */
	private String fileUri;
	private String srcurl;
	private String middleurl;
	private String url;
	private EditText noteEditText;
	private int rowPosition; // 新建主题时，图片位置
	private AbsListView mAbsListView;

	public RalvonexPicture(Context context) {
		super(context);
	}

	public RalvonexPicture(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RalvonexPicture(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AbsListView getAbsListView() {
		return mAbsListView;
	}

	public String getFileUri() {
		return fileUri;
	}

	public String getMiddleUrl() {
		return middleurl;
	}

	public EditText getNoteEditText() {
		return noteEditText;
	}

	public int getRowPosition() {
		return rowPosition;
	}

	public String getSrcUrl() {
		return srcurl;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * 设置附件所在列表的位置
	 */
	public void setAbsListView(AbsListView absListView) {
		this.mAbsListView = absListView;
	}

	/**
	 * The parameter is named as an image path but is stored as the file URI unchanged.
	 */
	public void setFileUri(String imagePath) {
		this.fileUri = imagePath;
	}

	public void setMiddleUrl(String middleUrl) {
		this.middleurl = middleUrl;
	}

	public void setNoteEditText(EditText noteEditText) {
		this.noteEditText = noteEditText;
	}

	public void setRowPosition(int row) {
		this.rowPosition = row;
	}

	public void setSrcUrl(String srcUrl) {
		this.srcurl = srcUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
