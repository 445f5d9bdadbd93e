/*
 * Builds a symbol-entry keyboard as a plain view tree: a title bar above four rows of keys, sized
 * from the screen width. Each key view carries an Integer tag that is either a character code from
 * specialCodes or one of the negative function codes. styleKeys walks the tree and applies colors
 * and touch listeners according to each tag, and every touch listener sends a finished press
 * (ACTION_UP) to onClick, which forwards the tag to the registered KeyboardEventListener. The
 * constructor must tag every key before calling styleKeys, because styling reads the tags.
 * setTheme restyles the same tree, and show, hide and getView expose the root layout to the host.
 */
package com.android.thinkive.framework.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.thinkive.framework.util.ResourceUtil;
import com.android.thinkive.framework.util.ScreenUtil;
import com.android.thinkive.framework.view.RoundedCornerImageView;
import com.android.thinkive.framework.view.RoundedCornerTextView;

import java.util.ArrayList;
import java.util.List;

public class IOSSignKeyboard extends IOSBaseKeyboard implements View.OnClickListener {
	/**
	 * Negative codes mark function keys, and setKeyState uses that sign to pick function-key
	 * colors. The space code is positive, so the space key is colored like a character key.
	 */
	private static final int KEYCODE_SPACE = 32;
	private static final int KEYCODE_DONE = -3;
	private static final int KEYCODE_DELETE = -5;
	private static final int KEYCODE_SHIFT = -15;
	private static final int KEYCODE_ABC_MODE = -16;
	private static final int KEYCODE_LOCK = -17;
	private static final int KEYCODE_NUM_MODE = -18;

	/**
	 * Horizontal margin on each side of every key, converted from 2dp; the keyWidth formula
	 * assumes this same 2dp per side.
	 */
	private int keyMargin;
	/**
	 * Top padding of each row, which gives the vertical gap between rows.
	 */
	private int rowPadding;
	private LinearLayout keyboardLayout;

	private RelativeLayout titleBar;
	private LinearLayout row1;
	private RoundedCornerTextView row1Key0;
	private RoundedCornerTextView row1Key1;
	private RoundedCornerTextView row1Key2;
	private RoundedCornerTextView row1Key3;
	private RoundedCornerTextView row1Key4;
	private RoundedCornerTextView row1Key5;
	private RoundedCornerTextView row1Key6;
	private RoundedCornerTextView row1Key7;
	private RoundedCornerTextView row1Key8;
	private RoundedCornerTextView row1Key9;

	private LinearLayout row2;
	private RoundedCornerTextView row2Key0;
	private RoundedCornerTextView row2Key1;
	private RoundedCornerTextView row2Key2;
	private RoundedCornerTextView row2Key3;
	private RoundedCornerTextView row2Key4;
	private RoundedCornerTextView row2Key5;
	private RoundedCornerTextView row2Key6;
	private RoundedCornerTextView row2Key7;
	private RoundedCornerTextView row2Key8;
	private RoundedCornerTextView row2Key9;

	private LinearLayout row3;
	private RoundedCornerTextView row3Key0;
	private RoundedCornerTextView row3Key1;
	private RoundedCornerTextView row3Key2;
	private RoundedCornerTextView row3Key3;
	private RoundedCornerTextView row3Key4;
	private RoundedCornerTextView row3Key5;
	private RoundedCornerImageView row3Key6;

	private LinearLayout row4;
	private RoundedCornerTextView row4Key0;
	private RoundedCornerImageView row4Key1;
	private RoundedCornerTextView row4Key2;
	private RoundedCornerTextView row4Key4;
	/**
	 * Character codes for the 25 symbol keys, in order: indices 0-9 fill row 1, 10-19 fill row 2,
	 * and 20-24 fill the five middle keys of row 3. The constructor indexes these positions
	 * directly, so adding or removing entries means changing the tagging code too.
	 */
	private int[] specialCodes = {
			'[', ']', '{', '}',
			'#', '%', '^', '*', '+', '=',
			'_', '\\', '|', '~', '<', '>',
			'¥', '\u20ac', '£', '·',
			'.', ',', '?', '!', '\''
	};
	/**
	 * Boxed copy of specialCodes, filled in the constructor and read by index when tagging keys.
	 */
	private List<Integer> keyCodes;

	Context context;

	/**
	 * Estimated pixel width of one key in a full ten-key row, used to size the fixed-width keys of
	 * rows 3 and 4.
	 */
	private int keyWidth;

	/**
	 * Builds the whole view tree, then assigns tags and labels, then styles it. styleKeys must
	 * come last because it reads each key's tag and cannot handle an untagged key.
	 */
	public IOSSignKeyboard(Context context){
		this.context = context;
		keyCodes = new ArrayList<Integer>();
		keyMargin = toPx(2);
		rowPadding = toPx(8);
		// Screen width minus the left and right 2dp margins of ten keys, split ten ways. If
		// dpToPx(2) returns 6 on a 1080-pixel screen, keyWidth is (1080 - 120) / 10 = 96.
		keyWidth = (int)((ScreenUtil.getScreenWidth(context) - 20* ScreenUtil.dpToPx(this.context , 2) )/10);


		//初始化标题栏
		titleBar = new RelativeLayout(this.context);
		titleBar.setBackgroundColor(sIOSColorCMBBg);
		// Fixed 30dp title bar; a centered horizontal group inside it holds the logo and the
		// caption text.
		RelativeLayout.LayoutParams titleBarLParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, toPx(30));
		titleBar.setLayoutParams(titleBarLParams);

		LinearLayout title = new LinearLayout(this.context);
		title.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams titleLParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		title.setLayoutParams(titleLParams);

		ImageView logo = new ImageView(this.context);
		logo.setImageResource(ResourceUtil.getResourceID(this.context, "drawable", "ic_keyboard_ios_cmb_logo"));
		logo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		LinearLayout.LayoutParams imageLParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
		title.addView(logo, imageLParams );


		TextView tVlogo = new TextView(this.context);
		tVlogo.setText("示例公司安全键盘");
		tVlogo.setTextColor(sIOSColorCMBFont);
		tVlogo.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams textLParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
		textLParams.leftMargin = (int)ScreenUtil.dpToPx(this.context , 8);
		title.addView(tVlogo, textLParams);

		RelativeLayout.LayoutParams titleRuleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		titleRuleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleBar.addView(title, titleRuleParams);

		row1 = new LinearLayout(this.context);
		row1.setOrientation(LinearLayout.HORIZONTAL);
		// This zero height is replaced when the row is added to keyboardLayout with weighted
		// params.
		LinearLayout.LayoutParams row1LParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		row1.setLayoutParams(row1LParams);
		row1.setPadding(0, rowPadding, 0, 0);

		row1Key0 = new RoundedCornerTextView(this.context);
		row1Key1 = new RoundedCornerTextView(this.context);
		row1Key2 = new RoundedCornerTextView(this.context);
		row1Key3 = new RoundedCornerTextView(this.context);
		row1Key4 = new RoundedCornerTextView(this.context);
		row1Key5 = new RoundedCornerTextView(this.context);
		row1Key6 = new RoundedCornerTextView(this.context);
		row1Key7 = new RoundedCornerTextView(this.context);
		row1Key8 = new RoundedCornerTextView(this.context);
		row1Key9 = new RoundedCornerTextView(this.context);
		// One params object is shared by all ten keys; zero width with weight 1 splits the row
		// equally after the margins.
		LinearLayout.LayoutParams row1Key0LParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		row1Key0LParams.weight = 1;
		row1Key0LParams.leftMargin = keyMargin;
		row1Key0LParams.rightMargin = keyMargin;
		row1.addView(row1Key0, row1Key0LParams);
		row1.addView(row1Key1, row1Key0LParams);
		row1.addView(row1Key2, row1Key0LParams);
		row1.addView(row1Key3, row1Key0LParams);
		row1.addView(row1Key4, row1Key0LParams);
		row1.addView(row1Key5, row1Key0LParams);
		row1.addView(row1Key6, row1Key0LParams);
		row1.addView(row1Key7, row1Key0LParams);
		row1.addView(row1Key8, row1Key0LParams);
		row1.addView(row1Key9, row1Key0LParams);

		row2 = new LinearLayout(this.context);
		row2.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams row2Lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		row2.setLayoutParams(row2Lp);
		row2.setPadding(0, rowPadding, 0, 0);

		row2Key0 = new RoundedCornerTextView(this.context);
		row2Key1 = new RoundedCornerTextView(this.context);
		row2Key2 = new RoundedCornerTextView(this.context);
		row2Key3 = new RoundedCornerTextView(this.context);
		row2Key4 = new RoundedCornerTextView(this.context);
		row2Key5 = new RoundedCornerTextView(this.context);
		row2Key6 = new RoundedCornerTextView(this.context);
		row2Key7 = new RoundedCornerTextView(this.context);
		row2Key8 = new RoundedCornerTextView(this.context);
		row2Key9 = new RoundedCornerTextView(this.context);
		LinearLayout.LayoutParams row2Key0LParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		row2Key0LParams.weight = 1;
		row2Key0LParams.leftMargin = keyMargin;
		row2Key0LParams.rightMargin = keyMargin;
		row2.addView(row2Key0, row2Key0LParams);
		row2.addView(row2Key1, row2Key0LParams);
		row2.addView(row2Key2, row2Key0LParams);
		row2.addView(row2Key3, row2Key0LParams);
		row2.addView(row2Key4, row2Key0LParams);
		row2.addView(row2Key5, row2Key0LParams);
		row2.addView(row2Key6, row2Key0LParams);
		row2.addView(row2Key7, row2Key0LParams);
		row2.addView(row2Key8, row2Key0LParams);
		row2.addView(row2Key9, row2Key0LParams);

		row3 = new LinearLayout(this.context);
		row3.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams row3LP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		row3.setLayoutParams(row3LP);
		row3.setPadding(0, rowPadding, 0, 0);

		row3Key0 = new RoundedCornerTextView(this.context);
		row3Key6 = new RoundedCornerImageView(this.context);
		row3Key1 = new RoundedCornerTextView(this.context);
		row3Key2 = new RoundedCornerTextView(this.context);
		row3Key3 = new RoundedCornerTextView(this.context);
		row3Key4 = new RoundedCornerTextView(this.context);
		row3Key5 = new RoundedCornerTextView(this.context);

		// The mode key on the left and the delete key on the right get a fixed width of 1.25 keys
		// plus half a margin. With keyWidth 96 and keyMargin 6 that is 120 + 3 = 123 pixels.
		LinearLayout.LayoutParams row3Key0LP = new LinearLayout.LayoutParams(keyWidth*5/4 + keyMargin /2,LayoutParams.MATCH_PARENT);
		row3Key0LP.leftMargin = keyMargin;
		// This large inner margin pushes the five weighted symbol keys toward the center: 96*3/4 +
		// 54/10 = 72 + 5 = 77 pixels with the numbers above. The delete key's left margin mirrors
		// it.
		row3Key0LP.rightMargin = keyWidth*3/4 + (keyMargin * 9) / 10;
		LinearLayout.LayoutParams row3Key6LP = new LinearLayout.LayoutParams(keyWidth*5/4 + keyMargin /2,LayoutParams.MATCH_PARENT);
		row3Key6LP.leftMargin = keyWidth*3/4 + (keyMargin * 9) / 10;
		row3Key6LP.rightMargin = keyMargin;
		LinearLayout.LayoutParams row3KeyLP = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		row3KeyLP.weight = 1;
		row3KeyLP.leftMargin = keyMargin;
		row3KeyLP.rightMargin = keyMargin;
		row3.addView(row3Key0, row3Key0LP);
		row3.addView(row3Key1, row3KeyLP);
		row3.addView(row3Key2, row3KeyLP);
		row3.addView(row3Key3, row3KeyLP);
		row3.addView(row3Key4, row3KeyLP);
		row3.addView(row3Key5, row3KeyLP);
		row3.addView(row3Key6, row3Key6LP);

		row4 = new LinearLayout(this.context);
		row4.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams row4LP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		row4.setLayoutParams(row4LP);
		row4.setPadding(0, rowPadding, 0, 0);

		row4Key0 = new RoundedCornerTextView(this.context);
		row4Key1 = new RoundedCornerImageView(this.context);
		row4Key4 = new RoundedCornerTextView(this.context);
		row4Key2 = new RoundedCornerTextView(this.context);

		// The mode key and the shift image share this fixed width, 123 pixels in the example; the
		// space key after them takes whatever width remains, by weight.
		LinearLayout.LayoutParams row4Key2LP = new LinearLayout.LayoutParams(keyWidth*5/4 + keyMargin /2,LayoutParams.MATCH_PARENT);
		row4Key2LP.leftMargin = keyMargin;
		row4Key2LP.rightMargin = keyMargin;
		row4.addView(row4Key0, row4Key2LP);
		row4.addView(row4Key1, row4Key2LP);
		LinearLayout.LayoutParams row4Key3LP = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		row4Key3LP.weight = 1;
		row4Key3LP.leftMargin = keyMargin;
		row4Key3LP.rightMargin = keyMargin;
		row4.addView(row4Key2, row4Key3LP);
		// Confirm key width is 2.5 keys plus three margins: 240 + 18 = 258 pixels with keyWidth 96
		// and keyMargin 6.
		LinearLayout.LayoutParams row4Key4LP = new LinearLayout.LayoutParams(keyWidth*5/2 + keyMargin *3,LayoutParams.MATCH_PARENT);
		row4Key4LP.leftMargin = keyMargin;
		row4Key4LP.rightMargin = keyMargin;
		row4.addView(row4Key4, row4Key4LP);

		keyboardLayout = new LinearLayout(this.context);
		keyboardLayout.setOrientation(LinearLayout.VERTICAL);
		keyboardLayout.setBackgroundColor(sIOSColorKeyboardBg);
		// Overall height comes from KeyboardManager.KEYBOARD_HEIGHT, converted from dp.
		LinearLayout.LayoutParams kLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				(int) ScreenUtil.dpToPx(this.context, KeyboardManager.KEYBOARD_HEIGHT));
		keyboardLayout.setLayoutParams(kLP);
		keyboardLayout.setPadding(0, 0, 0, 8);

		// The title bar keeps its own 30dp height, and the four rows use zero height with weight
		// 1, so they split the remaining height equally.
		LinearLayout.LayoutParams row1LP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		row1LP.weight = 1;
		keyboardLayout.addView(titleBar);
		keyboardLayout.addView(row1, row1LP);
		keyboardLayout.addView(row2, row1LP);
		keyboardLayout.addView(row3, row1LP);
		keyboardLayout.addView(row4, row1LP);

		// Boxes each symbol code once, so the tags set below are Integer objects; setKeyState and
		// onClick cast them back with (Integer).
		for (int i = 0; i < specialCodes.length; i++) {
			keyCodes.add(specialCodes[i]);
		}
		row1Key0.setTag(keyCodes.get(0));
		row1Key1.setTag(keyCodes.get(1));
		row1Key2.setTag(keyCodes.get(2));
		row1Key3.setTag(keyCodes.get(3));
		row1Key4.setTag(keyCodes.get(4));
		row1Key5.setTag(keyCodes.get(5));
		row1Key6.setTag(keyCodes.get(6));
		row1Key7.setTag(keyCodes.get(7));
		row1Key8.setTag(keyCodes.get(8));
		row1Key9.setTag(keyCodes.get(9));

		// Labels each symbol key with the character of its code, so the label shown and the code
		// sent on press always match.
		row1Key0.setText(String.valueOf((char)(int) keyCodes.get(0)));
		row1Key1.setText(String.valueOf((char)(int) keyCodes.get(1)));
		row1Key2.setText(String.valueOf((char)(int) keyCodes.get(2)));
		row1Key3.setText(String.valueOf((char)(int) keyCodes.get(3)));
		row1Key4.setText(String.valueOf((char)(int) keyCodes.get(4)));
		row1Key5.setText(String.valueOf((char)(int) keyCodes.get(5)));
		row1Key6.setText(String.valueOf((char)(int) keyCodes.get(6)));
		row1Key7.setText(String.valueOf((char)(int) keyCodes.get(7)));
		row1Key8.setText(String.valueOf((char)(int) keyCodes.get(8)));
		row1Key9.setText(String.valueOf((char)(int) keyCodes.get(9)));

		row2Key0.setTag(keyCodes.get(10));
		row2Key1.setTag(keyCodes.get(11));
		row2Key2.setTag(keyCodes.get(12));
		row2Key3.setTag(keyCodes.get(13));
		row2Key4.setTag(keyCodes.get(14));
		row2Key5.setTag(keyCodes.get(15));
		row2Key6.setTag(keyCodes.get(16));
		row2Key7.setTag(keyCodes.get(17));
		row2Key8.setTag(keyCodes.get(18));
		row2Key9.setTag(keyCodes.get(19));

		row2Key0.setText(String.valueOf((char)(int) keyCodes.get(10)));
		row2Key1.setText(String.valueOf((char)(int) keyCodes.get(11)));
		row2Key2.setText(String.valueOf((char)(int) keyCodes.get(12)));
		row2Key3.setText(String.valueOf((char)(int) keyCodes.get(13)));
		row2Key4.setText(String.valueOf((char)(int) keyCodes.get(14)));
		row2Key5.setText(String.valueOf((char)(int) keyCodes.get(15)));
		row2Key6.setText(String.valueOf((char)(int) keyCodes.get(16)));
		row2Key7.setText(String.valueOf((char)(int) keyCodes.get(17)));
		row2Key8.setText(String.valueOf((char)(int) keyCodes.get(18)));
		row2Key9.setText(String.valueOf((char)(int) keyCodes.get(19)));

		// Positions 0 and 6 of row 3 are the mode and delete keys, so symbols 20-24 go to keys
		// 1-5.
		row3Key1.setTag(keyCodes.get(20));
		row3Key2.setTag(keyCodes.get(21));
		row3Key3.setTag(keyCodes.get(22));
		row3Key4.setTag(keyCodes.get(23));
		row3Key5.setTag(keyCodes.get(24));

		row3Key1.setText(String.valueOf((char)(int) keyCodes.get(20)));
		row3Key2.setText(String.valueOf((char)(int) keyCodes.get(21)));
		row3Key3.setText(String.valueOf((char)(int) keyCodes.get(22)));
		row3Key4.setText(String.valueOf((char)(int) keyCodes.get(23)));
		row3Key5.setText(String.valueOf((char)(int) keyCodes.get(24)));

		// Function keys get negative codes, except space, which sends the space character's own
		// code.
		row4Key2.setTag(KEYCODE_SPACE);
		row3Key6.setTag(KEYCODE_DELETE);
		row4Key1.setTag(KEYCODE_SHIFT);
		row4Key0.setTag(KEYCODE_ABC_MODE);
		row4Key4.setTag(KEYCODE_DONE);
		row3Key0.setTag(KEYCODE_NUM_MODE);

		// Only this label is set here. styleKeys sets the labels for space, confirm and ABC but
		// leaves the numeric-mode key's text alone.
		row3Key0.setText("123");

		styleKeys(keyboardLayout);
	}

	/**
	 * 主题变更回调
	 */
	@Override
	public void setTheme(short theme) {
		// The base class runs first, so the restyle reads the color fields as they stand after the
		// theme change. Restyling reapplies colors and also replaces each key's touch listener.
		super.setTheme(theme);
		styleKeys(keyboardLayout);
	}

	/**
	 * Recursively styles every RoundedCornerTextView and RoundedCornerImageView under vg. The
	 * title's plain TextView and ImageView fail both checks and are left as they are.
	 */
	private void styleKeys(ViewGroup vg) {
		for (int i = 0; i < vg.getChildCount(); i++) {
			View child = vg.getChildAt(i);
			if (child instanceof ViewGroup) {
				styleKeys((ViewGroup) child);
			} else if (child instanceof RoundedCornerTextView) {
				final RoundedCornerTextView key = (RoundedCornerTextView) child;
				key.setGravity(Gravity.CENTER);
				key.setTextSize(20);
				key.setTextColor(sIOSColorDefaultFont);
				key.setCornerRadius(toPx(1));
				setKeyState(key, false);
				// The tag text is parsed back to an int to choose the per-code label and text size
				// below.
				int keyCode = Integer.valueOf(key.getTag().toString());
				key.setLongClickable(true);
				// Touch handling takes the place of ordinary click dispatch. DOWN highlights the
				// key, any action other than MOVE (including UP and CANCEL) restores its normal
				// look, and only UP fires onClick, so a cancelled gesture types nothing.
				key.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View view, MotionEvent event) {
						// 设置选中的按键以及其它按键
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							setKeyState((RoundedCornerTextView) view, true);
						} else if (MotionEvent.ACTION_MOVE != event.getAction()) {
							setKeyState((RoundedCornerTextView) view, false);
						}

						if (MotionEvent.ACTION_UP == event.getAction()) {
							onClick(view);
						}
						// Consuming DOWN is what makes the view receive the later MOVE and UP
						// events of the same gesture.
						return true;
					}
				});

				// Codes not listed here keep text size 20 and the character label set in the
				// constructor.
				switch (keyCode) {
					case KEYCODE_SPACE:
						key.setTextSize(14);
						key.setText("空格");
						break;
					case KEYCODE_DONE:
						key.setTextColor(Color.WHITE);
						key.setTextSize(14);
						key.setText("确认");
						break;
					case KEYCODE_LOCK:
					// The numeric-mode key keeps its constructor label and only gets smaller text.
					case KEYCODE_NUM_MODE:
						key.setTextSize(14);
						break;
					case KEYCODE_ABC_MODE:
						key.setTextSize(14);
						key.setText("ABC");
						break;
				}
			} else if (child instanceof RoundedCornerImageView) {
				final RoundedCornerImageView col = (RoundedCornerImageView) child;
				// Among image keys, the constructor creates only delete and shift. Any other tag
				// would get colors but no icon and no touch listener.
				int keyCode = (Integer) col.getTag();
				// 立体按钮
				col.setCornerRadius(toPx(1));
				// Both the rounded background and the view background start at the default
				// function-key color; the touch listeners below change only the view background.
				col.setRoundedCornerBgColor(sIOSColorDefaultFuncKeyBg);
				col.setBackgroundColor(sIOSColorDefaultFuncKeyBg);
				col.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				col.setLongClickable(true);
				switch (keyCode) {
					case KEYCODE_DELETE:
						col.setImageResource(ResourceUtil.getResourceID(
								this.context, "drawable", IOSBaseKeyboard.sIOSResNameDelete));
						// Same press pattern as the text keys, but the highlight swaps the view
						// background between the selected and default function-key colors.
						col.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View view, MotionEvent motionEvent) {
								if (MotionEvent.ACTION_DOWN == motionEvent.getAction()) {
									col.setBackgroundDrawable(new ColorDrawable(sIOSColorSelectedFuncKeyBg));
								} else if (MotionEvent.ACTION_MOVE != motionEvent.getAction()) {
									col.setBackgroundDrawable(new ColorDrawable(sIOSColorDefaultFuncKeyBg));
								}

								if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
									onClick(view);
								}
								return true;
							}
						});
						break;
					case KEYCODE_SHIFT:
						col.setImageResource(ResourceUtil.getResourceID(
								this.context, "drawable", IOSBaseKeyboard.sIOSResNameShiftFun));
						// Shift uses the same press handling, with its own icon.
						col.setOnTouchListener(new View.OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if(event.getAction() == MotionEvent.ACTION_DOWN){
									col.setBackgroundDrawable(new ColorDrawable(sIOSColorSelectedFuncKeyBg));
								}else if (MotionEvent.ACTION_MOVE != event.getAction()){
									col.setBackgroundDrawable(new ColorDrawable(sIOSColorDefaultFuncKeyBg));
								}

								if (MotionEvent.ACTION_UP == event.getAction()) {
									onClick(v);
								}
								return true;
							}
						});
						break;
				}
			}
		}
	}

	/**
	 * Colors a text key by its tag. Pressed keys get the selected colors; released keys get
	 * function-key colors when the code is negative and character-key colors otherwise. The
	 * confirm key is handled separately in both branches.
	 */
	static void setKeyState(RoundedCornerTextView key, boolean isSelected) {
		int keyCode = (Integer) key.getTag();
		// 设置普通状态下和选中的状态下的按键效果
		if (isSelected) {
			// Pressing confirm keeps the same background and changes only the foreground color,
			// leaving the text color set by styleKeys untouched.
			if (KEYCODE_DONE == keyCode) {
				key.setRoundedCornerBgColor(0xff4a90e2);
				key.setRoundedCornerFgColor(0x7f4a90e2);
			} else {
				key.setRoundedCornerBgColor(sIOSColorSelectedKeyBg);
				key.setTextColor(sIOSColorSelectedFont);
			}
		} else {
			// The negative codes reaching this branch are the numeric-mode, ABC and confirm keys;
			// space (32) falls through to the character-key colors.
			if (keyCode < 0) {
				if (KEYCODE_DONE == keyCode) {
					key.setRoundedCornerBgColor(0xff4a90e2);
					key.setRoundedCornerFgColor(0x004a90e2);
				} else {
					key.setRoundedCornerBgColor(sIOSColorDefaultFuncKeyBg);
					key.setTextColor(sIOSColorDefaultFont);
				}
			} else {
				key.setRoundedCornerBgColor(sIOSColorDefaultKeyBg);
				key.setTextColor(sIOSColorDefaultFont);
			}
		}
	}

	/**
	 * Converts dp to whole pixels, truncated by the int cast.
	 */
	private int toPx(int dp) {
		return (int) ScreenUtil.dpToPx(context, dp);
	}

	/**
	 * Holds a single listener: a later call replaces the earlier one, and passing null means key
	 * presses go nowhere.
	 */
	public void setOnKeyboardActionListener(KeyboardEventListener listener){
		this.keyEventListener = listener;
	}

	private KeyboardEventListener keyEventListener;
	@Override
	public void onClick(View view) {
		// Views without a tag are ignored. A tagged view sends its code to the listener, or
		// nothing if no listener is set.
		if(view.getTag() != null){
			int keyCode = (Integer) view.getTag();
			if (keyEventListener != null) {
				// Symbol keys deliver their character code, space delivers 32, and the function
				// keys deliver their negative constants.
				keyEventListener.onKeyEvent(keyCode);
			}
		}
	}

	public void show() {
		keyboardLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * GONE, unlike INVISIBLE, also frees the layout space the keyboard occupied.
	 */
	public void hide() {
		keyboardLayout.setVisibility(View.GONE);
	}

	/**
	 * Root of the tree built in the constructor, for the host to attach.
	 */
	protected View getView() {
		return keyboardLayout;
	}
}
