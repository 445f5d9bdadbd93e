/*
 * Builds a four-row QWERTY keyboard in code as nested LinearLayouts of RoundedCornerTextView keys,
 * each tagged with an integer code: lowercase character codes for letters, 32 for space and
 * negative codes for function keys. styleKeys walks the tree to give each key its look, label and
 * touch listener. That listener shows a floating preview window above character keys through the
 * WindowManager, recolours space and function keys while pressed, and calls onClick on ACTION_UP.
 * onClick handles the shift code itself by flipping letter case through toggleKeyCase, and passes
 * every other code to the registered KeyboardEventListener.
 */
package com.android.thinkive.framework.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.android.thinkive.framework.util.ResourceUtil;
import com.android.thinkive.framework.util.ScreenUtil;
import com.android.thinkive.framework.view.RoundedCornerImageView;
import com.android.thinkive.framework.view.RoundedCornerTextView;

/**
 * 自定义英文键盘
 */
public class EnglishKeyboard extends BaseKeyboard implements OnClickListener {

	private LinearLayout topRow;
	private RoundedCornerTextView keyQ;
	private RoundedCornerTextView keyW;
	private RoundedCornerTextView keyE;
	private RoundedCornerTextView keyR;
	private RoundedCornerTextView keyT;
	private RoundedCornerTextView keyY;
	private RoundedCornerTextView keyU;
	private RoundedCornerTextView keyI;
	private RoundedCornerTextView keyO;
	private RoundedCornerTextView keyP;
	
	private LinearLayout middleRow;
	private RoundedCornerTextView keyA;
	private RoundedCornerTextView keyS;
	private RoundedCornerTextView keyD;
	private RoundedCornerTextView keyF;
	private RoundedCornerTextView keyG;
	private RoundedCornerTextView keyH;
	private RoundedCornerTextView keyJ;
	private RoundedCornerTextView keyK;
	private RoundedCornerTextView keyL;
	
	private LinearLayout bottomRow;
	private RoundedCornerTextView keyShift;
	private RoundedCornerTextView keyDelete;
	private RoundedCornerTextView keyZ;
	private RoundedCornerTextView keyX;
	private RoundedCornerTextView keyC;
	private RoundedCornerTextView keyV;
	private RoundedCornerTextView keyB;
	private RoundedCornerTextView keyN;
	private RoundedCornerTextView keyM;
	
	private LinearLayout controlRow;
	private RoundedCornerTextView keySwitch;
	private RoundedCornerTextView keyHide;
	private RoundedCornerTextView keySpace;
	private RoundedCornerTextView keyDone;
	
	private LinearLayout keyboardLayout;
	
	/**
	 * This is not the current case: keys start lowercase while it is true, and toggleKeyCase reads
	 * it before onClick flips it, so true means the next shift press converts letters to
	 * uppercase.
	 */
	private boolean upperCase = true;

	private int keyMargin;
	/**
	 * Width of one letter key in pixels, sized so that ten keys and nine gaps fill the screen
	 * width.
	 */
	private int keyWidth;
	KeyInputPreviewView previewView;
	WindowManager windowManager;
	/**
	 * Tracks whether previewView is attached to the window manager, so it is added at most once
	 * per press and removed only while attached.
	 */
	boolean previewShown;
	Context context;

	private KeyboardEventListener listener;

	public EnglishKeyboard(Context context) {
		this.context = context;
		keyMargin = dpToPixels(2);
		// Example: on a 1080 px screen where 2 dp is 6 px, (1080 - 54) / 10 gives 102 px per key.
		keyWidth = (int) ((ScreenUtil.getScreenWidth(context) - ScreenUtil.dpToPx(this.context, 2) * 9 ) / 10);
		if (this.context instanceof Activity) {
			// Both branches ask the context for the window service; the key preview window is
			// added and removed through this manager.
			windowManager = (WindowManager) ((Activity) this.context).getSystemService(Context.WINDOW_SERVICE);
		} else {
			windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
		}
		
		topRow = new LinearLayout(this.context);
		topRow.setOrientation(LinearLayout.HORIZONTAL);
		// This zero height is replaced by the weighted parameters passed when the row is added to
		// keyboardLayout.
		topRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		topRow.setPadding(0, 0, 0, keyMargin);
		
		keyQ = new RoundedCornerTextView(this.context);
		keyW = new RoundedCornerTextView(this.context);
		keyE = new RoundedCornerTextView(this.context);
		keyR = new RoundedCornerTextView(this.context);
		keyT = new RoundedCornerTextView(this.context);
		keyY = new RoundedCornerTextView(this.context);
		keyU = new RoundedCornerTextView(this.context);
		keyI = new RoundedCornerTextView(this.context);
		keyO = new RoundedCornerTextView(this.context);
		keyP = new RoundedCornerTextView(this.context);
		
		// Shared by every key after Q, each getting a left gap of keyMargin; Q uses its own
		// parameters without a margin, so the row starts flush.
		LayoutParams params = new LayoutParams(keyWidth, LayoutParams.MATCH_PARENT);
		params.leftMargin = keyMargin;
		topRow.addView(keyQ, new LayoutParams(keyWidth, LayoutParams.MATCH_PARENT));
		topRow.addView(keyW, params);
		topRow.addView(keyE, params);
		topRow.addView(keyR, params);
		topRow.addView(keyT, params);
		topRow.addView(keyY, params);
		topRow.addView(keyU, params);
		topRow.addView(keyI, params);
		topRow.addView(keyO, params);
		topRow.addView(keyP, params);
		
		middleRow = new LinearLayout(this.context);
		middleRow.setOrientation(LinearLayout.HORIZONTAL);
		middleRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		middleRow.setPadding(0, 0, 0, keyMargin);
		
		keyA = new RoundedCornerTextView(this.context);
		keyS = new RoundedCornerTextView(this.context);
		keyD = new RoundedCornerTextView(this.context);
		keyF = new RoundedCornerTextView(this.context);
		keyG = new RoundedCornerTextView(this.context);
		keyH = new RoundedCornerTextView(this.context);
		keyJ = new RoundedCornerTextView(this.context);
		keyK = new RoundedCornerTextView(this.context);
		keyL = new RoundedCornerTextView(this.context);
		
		LayoutParams middle_params = new LayoutParams(keyWidth, LayoutParams.MATCH_PARENT);
		middle_params.leftMargin = keyMargin;
		// A is pushed right by half a key plus a gap, and L gets half a key on its right, which
		// centres nine keys in the ten-key width: k/2 + m + 9k + 8m + k/2 = 10k + 9m.
		LayoutParams middle_offset_params = new LayoutParams(keyWidth, LayoutParams.MATCH_PARENT);
		middle_offset_params.leftMargin = keyWidth / 2 + keyMargin;
		LayoutParams middle_last_params = new LayoutParams(keyWidth, LayoutParams.MATCH_PARENT);
		middle_last_params.rightMargin = keyWidth / 2;
		middle_last_params.leftMargin = keyMargin;
		middleRow.addView(keyA, middle_offset_params);
		middleRow.addView(keyS, middle_params);
		middleRow.addView(keyD, middle_params);
		middleRow.addView(keyF, middle_params);
		middleRow.addView(keyG, middle_params);
		middleRow.addView(keyH, middle_params);
		middleRow.addView(keyJ, middle_params);
		middleRow.addView(keyK, middle_params);
		middleRow.addView(keyL, middle_last_params);
		
		bottomRow = new LinearLayout(this.context);
		bottomRow.setOrientation(LinearLayout.HORIZONTAL);
		bottomRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		bottomRow.setPadding(0, 0, 0, keyMargin);
		
		keyShift = new RoundedCornerTextView(this.context);
		keyDelete = new RoundedCornerTextView(this.context);
		keyZ = new RoundedCornerTextView(this.context);
		keyX = new RoundedCornerTextView(this.context);
		keyC = new RoundedCornerTextView(this.context);
		keyV = new RoundedCornerTextView(this.context);
		keyB = new RoundedCornerTextView(this.context);
		keyN = new RoundedCornerTextView(this.context);
		keyM = new RoundedCornerTextView(this.context);
		
		LayoutParams bottom_params = new LayoutParams(keyWidth, LayoutParams.MATCH_PARENT);
		bottom_params.leftMargin = keyMargin;
		// Shift and delete each span one and a half keys plus one gap, flanking the seven letter
		// keys.
		LayoutParams bottom_delete_params = new LayoutParams(keyWidth * 3 / 2 + keyMargin, LayoutParams.MATCH_PARENT);
		bottom_delete_params.leftMargin = keyMargin;
		
		bottomRow.addView(keyShift, new LayoutParams(keyWidth * 3 / 2 + keyMargin, LayoutParams.MATCH_PARENT));
		bottomRow.addView(keyZ, bottom_params);
		bottomRow.addView(keyX, bottom_params);
		bottomRow.addView(keyC, bottom_params);
		bottomRow.addView(keyV, bottom_params);
		bottomRow.addView(keyB, bottom_params);
		bottomRow.addView(keyN, bottom_params);
		bottomRow.addView(keyM, bottom_params);
		bottomRow.addView(keyDelete, bottom_delete_params);
		
		controlRow = new LinearLayout(this.context);
		controlRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		controlRow.setOrientation(LinearLayout.HORIZONTAL);
		
		LayoutParams control_params = new LayoutParams(keyWidth * 3 / 2 + keyMargin, LayoutParams.MATCH_PARENT);
		control_params.leftMargin = keyMargin;
		
		keySwitch = new RoundedCornerTextView(this.context);
		keyHide = new RoundedCornerTextView(this.context);
		keySpace = new RoundedCornerTextView(this.context);
		keyDone = new RoundedCornerTextView(this.context);
		
		keySwitch.setLayoutParams(new LayoutParams(keyWidth * 3 / 2 + keyMargin, LayoutParams.MATCH_PARENT));
		keyHide.setLayoutParams(control_params);
		// Space has zero width and weight 1, so it absorbs whatever the fixed-width switch, hide
		// and done keys leave, about four and a half key widths plus a few gaps.
		LayoutParams spaceLayoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		spaceLayoutParams.weight = 1;
		spaceLayoutParams.leftMargin = keyMargin;
		keySpace.setLayoutParams(spaceLayoutParams);
		LayoutParams doneLayoutParams = new LayoutParams(keyWidth * 5 / 2 + keyMargin, LayoutParams.MATCH_PARENT);
		doneLayoutParams.leftMargin = keyMargin;
		keyDone.setLayoutParams(doneLayoutParams);
		keyDone.getPaint().setFakeBoldText(true);
		
		controlRow.addView(keySwitch);
		controlRow.addView(keyHide);
		controlRow.addView(keySpace);
		controlRow.addView(keyDone);
		
		keyboardLayout = new LinearLayout(this.context);
		keyboardLayout.setOrientation(LinearLayout.VERTICAL);
		keyboardLayout.setBackgroundColor(sColorKeyboardBg);
		// Total height comes from KeyboardManager.KEYBOARD_HEIGHT in dp, while the padding of 2 is
		// in raw pixels.
		keyboardLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int)ScreenUtil.dpToPx(this.context,KeyboardManager.KEYBOARD_HEIGHT)));
		keyboardLayout.setPadding(2, 2, 2, 2);
		
		// One weighted parameters object is shared by all four rows, so each row gets an equal
		// share of the keyboard height.
		LayoutParams linearlayout_params = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		linearlayout_params.weight = 1;
		keyboardLayout.addView(topRow, linearlayout_params);
		keyboardLayout.addView(middleRow, linearlayout_params);
		keyboardLayout.addView(bottomRow, linearlayout_params);
		keyboardLayout.addView(controlRow, linearlayout_params);

		// Tags are the key codes. Letters start as lowercase character codes; toggleKeyCase
		// rewrites them, and onClick forwards whatever tag is current.
		keyQ.setTag((int) 'q');
		keyW.setTag((int) 'w');
		keyE.setTag((int) 'e');
		keyR.setTag((int) 'r');
		keyT.setTag((int) 't');
		keyY.setTag((int) 'y');
		keyU.setTag((int) 'u');
		keyI.setTag((int) 'i');
		keyO.setTag((int) 'o');
		keyP.setTag((int) 'p');
		 
		keyA.setTag((int) 'a');
		keyS.setTag((int) 's');
		keyD.setTag((int) 'd');
		keyF.setTag((int) 'f');
		keyG.setTag((int) 'g');
		keyH.setTag((int) 'h');
		keyJ.setTag((int) 'j');
		keyK.setTag((int) 'k');
		keyL.setTag((int) 'l');
		
		keyZ.setTag((int) 'z');
		keyX.setTag((int) 'x');
		keyC.setTag((int) 'c');
		keyV.setTag((int) 'v');
		keyB.setTag((int) 'b');
		keyN.setTag((int) 'n');
		keyM.setTag((int) 'm');
		
		// function keys use negative codes
		keySpace.setTag((int) ' ');
		// Of these codes, -6 is consumed by onClick as shift, and the rest reach the listener
		// unchanged.
		keyDelete.setTag(-5);
		keyHide.setTag(-4);
		keySwitch.setTag(-1);
		keyDone.setTag(-3);
		keyShift.setTag(-6);
		
		// Styling must come after tagging, since styleKeys reads each key's tag to pick its label,
		// colours and touch behaviour.
		styleKeys(keyboardLayout);
		
		previewView = new KeyInputPreviewView(this.context);
		previewView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The preview background is looked up by drawable name, taken from the base class, through
		// ResourceUtil.
		previewView.setBackgroundResource(ResourceUtil.getResourceID(this.context, "drawable", getResKeyPreviewBg()));
	}
	
	/**
	 * Use this method to change Keyboard theme
	 * 
	 * @param themeId
	 */
	@Override
	public void setTheme(short themeId) {
		super.setTheme(themeId);
		
		// Re-running styleKeys reapplies colours, labels and touch listeners to every key. Letter
		// labels are rebuilt from the current tags, so the present case survives a theme change.
		styleKeys(keyboardLayout);
		previewView.setBackgroundResource(ResourceUtil.getResourceID(context, "drawable", getResKeyPreviewBg()));
	}
	
	
	/**
	 * Recursively walks the view tree, descending into nested layouts and styling, labelling and
	 * wiring each key according to its tag.
	 */
	private void styleKeys(ViewGroup viewGroup) {
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View view = viewGroup.getChildAt(i);
			
			if (view instanceof ViewGroup) {
				styleKeys((ViewGroup) view);
			} else if (view instanceof RoundedCornerTextView) {
				final RoundedCornerTextView key = (RoundedCornerTextView) view;
				key.setGravity(Gravity.CENTER);
				key.setTextSize(20);
				key.setTextColor(sColorDefaultFont);
				key.setCornerRadius(dpToPixels(1));
				updateKeyState(key, false);

				// Captured once per styling pass, so later case toggles change the tag but not
				// this value. It is only used to tell character keys from space and function keys,
				// which case does not change.
				final int keyTag = Integer.valueOf(key.getTag().toString());
				key.setLongClickable(true);
				
				// Returning true consumes every event, so the view's own click handling never
				// runs; this listener invokes onClick itself on ACTION_UP.
				key.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							// Character keys show the preview, while space (32) and function keys
							// (negative codes) are instead recoloured as pressed.
							if (keyTag >= 0 && 32 != keyTag) {
								previewView.setText(key.getText().toString());
								
								if (!previewShown) {
									int[] keyLocation = new int[2];
									
									v.getLocationOnScreen(keyLocation);
									
									WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, 520, PixelFormat.TRANSLUCENT);
									
									// Activity contexts get an application window, and other
									// contexts get a system alert window instead.
									if (!(context instanceof Activity)) {
										params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
									}
									
									// The preview is 5/3 of the key width plus 6 dp, shifted left
									// by 1/3 of the width plus 3 dp, which centres it on the key.
									// For a 102 px key at 3 px per dp: width 188, x = left - 43,
									// centre = left + 51.
									params.width = v.getWidth() * 5 / 3 + dpToPixels(6);
									// A height of 11/5 key heights and a y of 16/10 key heights
									// above the key's top put the preview's lower edge 0.6 key
									// heights below that top. A 150 px key gives height 330 and y
									// = top - 240, ending at top + 90.
									params.height = 11 * v.getHeight() / 5;
									
									params.x = keyLocation[0] - v.getWidth() / 3 - dpToPixels(3);
									params.y = keyLocation[1] - 16 * v.getHeight() / 10;
									params.gravity = Gravity.TOP | Gravity.LEFT;
									windowManager.addView(previewView, params);
									previewShown = true;
								}
							} else {
								updateKeyState((RoundedCornerTextView) (v), true);
							}
						} else if (MotionEvent.ACTION_MOVE != event.getAction()) {
							// Remove the pop view
							if (keyTag >= 0 && 32 != keyTag) {
								// Any action other than down or move, including up and cancel,
								// ends the press; this guard keeps each removal paired with an
								// earlier add.
								if (previewShown) {
									windowManager.removeView(previewView);
									previewShown = false;
								}
							} else {
								updateKeyState((RoundedCornerTextView) (v), false);
							}
						}
						
						// Only ACTION_UP counts as a key press, so a cancel clears the visual
						// state without sending a key.
						if (MotionEvent.ACTION_UP == event.getAction()) {
							onClick(v);
						}
						
						return true;
					}
				});
				
				if (keyTag > 0) {
					// Space (32) is positive and gets a blank label. After a case toggle the tag
					// holds the uppercase code, so the label follows it.
					key.setText(String.valueOf((char) keyTag));
				} else if (-3 == keyTag) {
					// Labels read done, hide, switch (on the shift code -6) and delete; the -1 key
					// shows 123.
					key.setText("完成");
				} else if (-4 == keyTag) {
					key.setText("隐藏");
				} else if (-1 == keyTag) {
					key.setText("123");
				} else if (-6 == keyTag) {
					key.setText("切换");
				} else if (-5 == keyTag) {
					key.setText("删除");
				}
			} else if (view instanceof RoundedCornerImageView) {
				RoundedCornerImageView funcKey = (RoundedCornerImageView) view;
				// Image keys take their tag as an Integer, and only the delete (-5) and shift (-6)
				// codes get an icon. Their touch listeners mark the key as selected and return
				// false, so normal click handling still proceeds.
				int keyTag = (Integer) funcKey.getTag();
				funcKey.setCornerRadius(dpToPixels(1));
				funcKey.setRoundedCornerBgColor(BaseKeyboard.sColorDefaultFuncKeyBg);
				funcKey.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				funcKey.setLongClickable(true);
				
				if (-5 == keyTag) {
					funcKey.setImageResource(ResourceUtil.getResourceID(context, "drawable", sResNameDeleteSmall));
					funcKey.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							((RoundedCornerImageView) v).setRoundedCornerBgColor(sColorSelectedBg);
							return false;
						}
					});
				} else if (-6 == keyTag) {
					funcKey.setImageResource(ResourceUtil.getResourceID(context, "drawable", sResNameShift));
					funcKey.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							((RoundedCornerImageView) v).setRoundedCornerBgColor(sColorSelectedBg);
							return false;
						}
					});
				}
			}
		}
	}
	
	/**
	 * Pressing only changes the font colour. Releasing restores both font and background, with the
	 * background chosen by tag sign, so function keys keep their own background colour.
	 */
	static void updateKeyState(RoundedCornerTextView view, boolean isTouched) {
		int keyTag = (Integer)view.getTag();
		if (isTouched) {
			view.setTextColor(sColorSelectedFont);
		} else {
			if (keyTag < 0) {
				view.setRoundedCornerBgColor(sColorDefaultFuncKeyBg);
			} else {
				view.setRoundedCornerBgColor(sColorDefaultKeyBg);
			}
			view.setTextColor(sColorDefaultFont);
		}
	}
	
	/**
	 * Flips each letter between cases by subtracting or adding 32 to its character code, for
	 * example 'q' (113) to 'Q' (81) and back. Untagged views, function keys and space are skipped.
	 * The direction comes from upperCase, so this must run before onClick flips that flag.
	 */
	private void toggleKeyCase(ViewGroup viewGroup) {
		for(int i = 0; i < viewGroup.getChildCount(); i++) {
			View view = viewGroup.getChildAt(i);
			if (view instanceof ViewGroup) {
				toggleKeyCase((ViewGroup) view);
			} else if (view instanceof RoundedCornerTextView){
				if (((RoundedCornerTextView) view).getTag() == null) {
					continue;
				}
				
				int keyTag = (Integer)((RoundedCornerTextView) view).getTag();
				if (keyTag < 0 || keyTag == 32) {
					continue;
				}
				
				RoundedCornerTextView key = (RoundedCornerTextView) view;
				if (upperCase) {
					key.setText(String.valueOf((char) (keyTag - 32)));
					key.setTag(keyTag - 32);
				} else {
					key.setTag(keyTag + 32);
					key.setText(String.valueOf((char) (keyTag + 32)));
				}
			} 
		}
	}

	private int dpToPixels(int dp) {
		// Converts dp to whole pixels, dropping any fraction.
		return (int) ScreenUtil.dpToPx(this.context, dp);
	}
	
	public void setOnKeyboardActionListener(KeyboardEventListener listener) {
		// Without a listener, key presses other than shift are dropped.
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() != null) {
			int keyTag = (Integer)v.getTag();
			// Shift is handled here and never reaches the listener. The case is toggled first and
			// the flag flipped after, matching how toggleKeyCase reads it.
			if (-6 == keyTag) {
				toggleKeyCase(keyboardLayout);
				if (upperCase) {
					upperCase = false;
				} else {
					upperCase = true;
				}
			} else if (null != listener) {
				// The current tag is sent, so after a toggle letters arrive as uppercase codes.
				listener.onKeyEvent(keyTag);
			}
		}
	}
	
	public void show() {
		// Only the keyboard view's visibility changes here; previewView's window is left as it is.
		keyboardLayout.setVisibility(View.VISIBLE);
	}
	
	public void hide() {
		// GONE also gives up the keyboard's space in its parent layout.
		keyboardLayout.setVisibility(View.GONE);
	}

	protected View getView() {
		// Root view for the caller to place in its own layout; the keyboard never attaches itself.
		return keyboardLayout;
	}

}
