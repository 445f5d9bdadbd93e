/*
 * A collapsible question-and-answer row: tapping the title row shows or hides the answer area and
 * swaps the arrow icon between two drawables. bindView fills the title and answer from a
 * CommonProblemBo and applies the current style colours and backgrounds. The isFolded flag is the
 * only state shared between init and onClick, and the answer starts hidden.
 */
package cn.ralvonex.light.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.CommonProblemBo;
import cn.ralvonex.light.util.StyleUtils;
import cn.ralvonex.note.view.NoteEditText;

/**
 * 可以折叠的TextView
 */
public class FoldedTextView extends LinearLayout implements
		View.OnClickListener {

	/**
	 * True while the answer area is GONE. onClick flips it together with the visibility, so the
	 * two always agree.
	 */
	private boolean isFolded;
	private Context mContext;
	private View contentView;
	private View titleView;
	private TextView titleTv;
	private NoteEditText contentTv;
	private View mainView;
	private ImageView iv;
	private View divider0;
	private View divider1;

	public FoldedTextView(Context context) {
		super(context);
		init(context);
	}

	public FoldedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FoldedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.mContext = context;
		View view = LinearLayout.inflate(getContext(),
				R.layout.layout_expand_textview, this);

		mainView = view.findViewById(R.id.main);
		titleTv = (TextView) view.findViewById(R.id.title_tv);
		contentTv = (NoteEditText) view.findViewById(R.id.content_tv);
		titleView = view.findViewById(R.id.title_layout);
		titleView.setOnClickListener(this);
		contentView = view.findViewById(R.id.content_linearlayout);
		iv = (ImageView) view.findViewById(R.id.arrow_iv);
		divider0 = view.findViewById(R.id.divider0);
		divider1 = view.findViewById(R.id.divider1);

		// Every instance starts folded, so the check below always hides the answer after
		// inflation.
		isFolded = true;

		if (isFolded) {
			contentView.setVisibility(View.GONE);
		}
	}

	private void setContent(String content) {
		contentTv.setText(content);
	}

	private void setTitle(String title) {
		titleTv.setText(title);
	}

	/**
	 * Does nothing for any entity other than CommonProblemBo. sequence is zero-based and shown
	 * one-based, so sequence 0 with question "Q" gives the title "1.Q". The fold state is left as
	 * it is.
	 */
	public void bindView(Entity entity, int sequence) {

		if (entity instanceof CommonProblemBo) {
			CommonProblemBo problemBo = (CommonProblemBo) entity;
			setTitle((sequence + 1) + "." + problemBo.getCommonProblem());
			setContent(problemBo.getAnswer());
			// The bound object is kept on the answer view, so code that gets it through
			// getContentTv can read it back.
			contentTv.setTag(problemBo);

			// Colours are read from StyleUtils on each bind, so rebinding picks up the current
			// style.
			this.mainView.setBackgroundResource(StyleUtils
					.getListItemBgRes(this.mContext));
			this.contentView.setBackgroundResource(StyleUtils
					.getListItemBgRes(this.mContext));
			this.titleTv.setTextColor(this.mContext.getResources().getColor(StyleUtils.getMainColorRes(this.mContext)));
			this.contentTv.setTextColor(this.mContext.getResources().getColor(StyleUtils
					.getNoteContentTextColor(this.mContext)));
			this.contentTv.setBackgroundResource(StyleUtils.getListItemBgRes(this.mContext));
			this.divider0.setBackgroundResource(StyleUtils.getSectionLine(this.mContext));
			this.divider1.setBackgroundResource(StyleUtils.getSectionLine(this.mContext));
		}
	}

	public NoteEditText getContentTv() {
		return contentTv;
	}

	@Override
	public void onClick(View v) {
		// Only the title row has this listener, but the id check keeps other views from toggling
		// the fold state.
		if (v.getId() == R.id.title_layout) {
			if (isFolded) { // 展开
				iv.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.problem_expansion_icon));
				contentView.setVisibility(View.VISIBLE);
				isFolded = false;
			} else { // 收起
				iv.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.problem_collapse_icon));
				contentView.setVisibility(View.GONE);
				isFolded = true;
			}
		}
	}
}
