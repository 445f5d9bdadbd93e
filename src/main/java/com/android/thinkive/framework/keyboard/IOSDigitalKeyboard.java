/*
 * Builds a numeric keypad entirely in code: a 30dp title bar above a grid of digit rows, with a
 * side column holding the delete and confirm keys. Everything sits in one root LinearLayout, which
 * getView hands to the host. Each key's tag holds its key code: ASCII for digits, and negative
 * values for the decimal, shift, delete and confirm keys. styleKeys walks the tree and gives each
 * key its text, colours and a touch listener. Every listener ends in onClick, which forwards the
 * tag's code to the registered KeyboardEventListener, and holding delete repeats that event
 * through a Handler.
 */
package com.android.thinkive.framework.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.thinkive.framework.util.ResourceUtil;
import com.android.thinkive.framework.util.ScreenUtil;
import com.android.thinkive.framework.view.RoundedCornerImageView;
import com.android.thinkive.framework.view.RoundedCornerTextView;

public class IOSDigitalKeyboard extends IOSBaseKeyboard implements View.OnClickListener{
	
	/**
	 * Key codes for 0 to 9, indexed by digit, so digitCodes[7] is '7', i.e. 55. styleKeys turns a
	 * positive code back into its label with a char cast.
	 */
	private int[] digitCodes = new int[] { '0' , '1' , '2' , '3' , '4' , '5' , '6' , '7' , '8' , '9'};//0-9 ASCII 48-57
	
	/**
	 * Gap in raw pixels, not dp. Rows add it as a top and/or bottom margin, so adjacent rows sit 2
	 * + 2 = 4 px apart, and keyboardRow also pads its top by it once.
	 */
	private static int rowSpacing = 2;
	
	/**
	 * Left margin in pixels given only to the second and third key of each row, leaving a 1 px gap
	 * between neighbours; the first key has none.
	 */
	private int keyMargin = 1;
	
	/**
	 * Used for every view constructor, for dp conversion and for drawable lookup by resource name.
	 */
	Context context;
	    
    //  1 | 2 | 3
    //  4 | 5 | 6
    //  7 | 8 | 9
    //  . | 0 | 切换
    //         | 删除
    //         | 确认
    private LinearLayout row1Layout;
    private LinearLayout row2Layout;
    private LinearLayout row3Layout;
    private LinearLayout row4Layout;
    /**
     * Vertical column beside the digit rows, holding delete above confirm, each taking half its
     * height.
     */
    private LinearLayout sideColumn;
    
    //第一行：1/2/3
    private RoundedCornerTextView key1;
    private RoundedCornerTextView key2;
    private RoundedCornerTextView key3;
    
    //第二行：4/5/6
    private RoundedCornerTextView key4;
    private RoundedCornerTextView key5;
    private RoundedCornerTextView key6;
    
    //第三行：7/8/9
    private RoundedCornerTextView key7;
    private RoundedCornerTextView key8;
    private RoundedCornerTextView key9;
    
    //第四行：./0/切换，右侧：删除/确认
    private RoundedCornerTextView decimalKey;
    private RoundedCornerTextView key0;
    private RoundedCornerImageView shiftKey;
    private RoundedCornerTextView confirmKey;
    private RoundedCornerImageView deleteKey;
    
    /**
     * Header strip above the keys, showing the logo and title centred.
     */
    private RelativeLayout topBar;
    
    /**
     * Outermost view, holding the title bar followed by the key area; show, hide and getView act
     * on it, and setTheme restyles everything beneath it.
     */
    private LinearLayout rootLayout;
    
    //事件监听器
    private KeyboardEventListener eventListener;

    
    /**
     * Assembles the whole view tree once; the key fields are assigned only here, so every key view
     * lives as long as the keyboard object.
     */
    public IOSDigitalKeyboard(Context context){

    	this.context = context;
    	
        topBar = new RelativeLayout(this.context);
        topBar.setBackgroundColor(sIOSColorCMBBg);
        // Bar height is fixed at 30dp; the key area is added below it inside the
        // KEYBOARD_HEIGHT-tall root.
        topBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)ScreenUtil.dpToPx(this.context, 30)));
        
        	// Horizontal wrapper, so the logo and title are centred in the bar as one unit.
        	LinearLayout temp = new LinearLayout(this.context);
        	temp.setOrientation(LinearLayout.HORIZONTAL);
        	temp.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));        	
        	
            ImageView logoView = new ImageView(this.context);
            logoView.setImageResource(ResourceUtil.getResourceID(this.context, "drawable", "ic_keyboard_ios_cmb_logo"));
            logoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            temp.addView(logoView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            
            TextView titleView = new TextView(this.context);
            titleView.setText("示例理财安全键盘");
            titleView.setTextColor(sIOSColorCMBFont);
            titleView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams tv_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            tv_params.leftMargin = (int)ScreenUtil.dpToPx(this.context, 8);
            temp.addView(titleView, tv_params); 
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		topBar.addView(temp,lp);
		
        
        // Rows 1 to 3 repeat the same pattern: a horizontal layout holding three keys of equal
        // weight.
        row1Layout = new LinearLayout(this.context);
        row1Layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        row1Layout.setOrientation(LinearLayout.HORIZONTAL);
        
        // Each key has width 0 and weight 1, so the three keys in a row split the row's width
        // equally once the margins are taken out.
        LinearLayout.LayoutParams row1FirstParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);//1
        row1FirstParams.weight = 1;
        key1 = new RoundedCornerTextView(this.context);
        key2 = new RoundedCornerTextView(this.context);
        key3 = new RoundedCornerTextView(this.context);
        
        key1.setLayoutParams(row1FirstParams);
        
        // Separate params carry keyMargin for the second and third keys; one instance serves both
        // because neither changes it afterwards.
        LinearLayout.LayoutParams row1OtherParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);//1
        row1OtherParams.weight = 1;
        row1OtherParams.leftMargin = keyMargin;
        key2.setLayoutParams(row1OtherParams);
        key3.setLayoutParams(row1OtherParams);
        
        row1Layout.addView(key1);
        row1Layout.addView(key2);
        row1Layout.addView(key3);
        
        
        row2Layout = new LinearLayout(this.context);
        row2Layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        row2Layout.setOrientation(LinearLayout.HORIZONTAL);
        
        LinearLayout.LayoutParams row2FirstParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);//1
        row2FirstParams.weight = 1;
        key4 = new RoundedCornerTextView(this.context);
        key5 = new RoundedCornerTextView(this.context);
        key6 = new RoundedCornerTextView(this.context);
        
        key4.setLayoutParams(row2FirstParams);
        
        LinearLayout.LayoutParams row2OtherParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);//1
        row2OtherParams.weight = 1;
        row2OtherParams.leftMargin = keyMargin;
        key5.setLayoutParams(row2OtherParams);
        key6.setLayoutParams(row2OtherParams);
        
        row2Layout.addView(key4);
        row2Layout.addView(key5);
        row2Layout.addView(key6);        
        
        
        row3Layout = new LinearLayout(this.context);
        row3Layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        row3Layout.setOrientation(LinearLayout.HORIZONTAL);
        
        LinearLayout.LayoutParams row3FirstParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);//1
        row3FirstParams.weight = 1;
        key7 = new RoundedCornerTextView(this.context);
        key8 = new RoundedCornerTextView(this.context);
        key9 = new RoundedCornerTextView(this.context);
        
        key7.setLayoutParams(row3FirstParams);
        
        LinearLayout.LayoutParams row3OtherParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);//1
        row3OtherParams.weight = 1;
        row3OtherParams.leftMargin = keyMargin;
        key8.setLayoutParams(row3OtherParams);
        key9.setLayoutParams(row3OtherParams);
        
        row3Layout.addView(key7);
        row3Layout.addView(key8);
        row3Layout.addView(key9);
        
        
        // Row 4 mixes a text key (decimal), a digit key and an image key (shift), using the same
        // weight scheme as the digit rows.
        row4Layout = new LinearLayout(this.context);
        row4Layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        row4Layout.setOrientation(LinearLayout.HORIZONTAL);
        
        LinearLayout.LayoutParams row4FirstParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);//1
        row4FirstParams.weight = 1;
        decimalKey = new RoundedCornerTextView(this.context);
        key0 = new RoundedCornerTextView(this.context);
        shiftKey = new RoundedCornerImageView(this.context);
        
        decimalKey.setLayoutParams(row4FirstParams);
        
        LinearLayout.LayoutParams row4OtherParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);//1
        row4OtherParams.weight = 1;
        row4OtherParams.leftMargin = keyMargin;
        key0.setLayoutParams(row4OtherParams);
        shiftKey.setLayoutParams(row4OtherParams);
        
        row4Layout.addView(decimalKey);
        row4Layout.addView(key0);
        row4Layout.addView(shiftKey);
        

        sideColumn = new LinearLayout(this.context);
        sideColumn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        sideColumn.setOrientation(LinearLayout.VERTICAL);
        
        // Both side keys get height 0 and weight 1, splitting the column's height in half; delete
        // is added first, so it sits on top.
        LinearLayout.LayoutParams weightParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);//1
        weightParams.weight = 1;
        confirmKey = new RoundedCornerTextView(this.context);
        deleteKey = new RoundedCornerImageView(this.context);
        
        confirmKey.setLayoutParams(weightParams);
        deleteKey.setLayoutParams(weightParams);
        
        sideColumn.addView(deleteKey);
        sideColumn.addView(confirmKey);
        
        rootLayout = new LinearLayout(this.context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(sIOSColorKeyboardBg);
        // Total keyboard height is KeyboardManager.KEYBOARD_HEIGHT converted from dp.
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)ScreenUtil.dpToPx(this.context, KeyboardManager.KEYBOARD_HEIGHT)));
        
        LinearLayout row_view_key = new LinearLayout(this.context);
        row_view_key.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        row_view_key.setOrientation(LinearLayout.VERTICAL);
        
        // Rows share the height equally. The outer rows get a margin only on their inner side, so
        // the block's top and bottom edges have none.
        LinearLayout.LayoutParams row1Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);//1
        row1Params.weight = 1;
        row1Params.bottomMargin = rowSpacing;
        row_view_key.addView(this.row1Layout, row1Params);
        
        LinearLayout.LayoutParams otherParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);//1
        otherParams.weight = 1;
        otherParams.topMargin = rowSpacing;
        otherParams.bottomMargin = rowSpacing;
        row_view_key.addView(this.row2Layout, otherParams);
        row_view_key.addView(this.row3Layout, otherParams);
        
        LinearLayout.LayoutParams row4Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);//1
        row4Params.weight = 1;
        row4Params.topMargin = rowSpacing;
        row_view_key.addView(this.row4Layout, row4Params);
        
        LinearLayout keyboardRow = new LinearLayout(this.context);
        keyboardRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        keyboardRow.setOrientation(LinearLayout.HORIZONTAL);
        keyboardRow.setPadding(0, rowSpacing, 0, 0);
        
        // The digit block has weight 10 and the side column weight 3, so the digits get 10/13 of
        // the width (about 77%) and delete/confirm the other 3/13.
        LinearLayout.LayoutParams row_view_key_params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        row_view_key_params.weight = 10;
        keyboardRow.addView(row_view_key, row_view_key_params);
        
        LinearLayout.LayoutParams sideColumnParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        sideColumnParams.weight = 3;
        keyboardRow.addView(sideColumn, sideColumnParams);
        
        rootLayout.addView(topBar);
        rootLayout.addView(keyboardRow);
        
        //初始化各键位功能码
        key0.setTag(digitCodes[0]);
        key1.setTag(digitCodes[1]);
        key2.setTag(digitCodes[2]);
        key3.setTag(digitCodes[3]);
        key4.setTag(digitCodes[4]);
        key5.setTag(digitCodes[5]);
        key6.setTag(digitCodes[6]);
        key7.setTag(digitCodes[7]);
        key8.setTag(digitCodes[8]);
        key9.setTag(digitCodes[9]);
        
        // Negative codes mark function keys: -3 confirm, -5 delete, -26 decimal, -19 shift.
        // styleKeys and setKeyHighlighted branch on these exact values, and onClick passes them
        // unchanged to the listener.
        confirmKey.setTag(-3);
        deleteKey.setTag(-5);
        decimalKey.setTag(-26);
        shiftKey.setTag(-19);
        
        styleKeys(rootLayout);
    }
    
    /**
     * Once the base class has handled the theme, styling runs again over the whole tree so every
     * key reads the colour fields anew. This also replaces each key's touch listener with a fresh
     * instance.
     */
    @Override
    public void setTheme(short themeId) {
    	super.setTheme(themeId);
    	styleKeys(rootLayout);
    }
    
    /**
     * Recursive depth-first walk: layouts are descended into, and text keys and image keys are
     * styled by their tag code. Other leaf views, such as the plain title TextView and logo
     * ImageView, match neither key type and are left untouched.
     */
    private void styleKeys(ViewGroup parent){
    	for(int i = 0; i < parent.getChildCount(); i++){
    		View v = parent.getChildAt(i);
    		if(v instanceof ViewGroup){
				styleKeys((ViewGroup)v);
			}else if(v instanceof RoundedCornerTextView){
				RoundedCornerTextView key = ((RoundedCornerTextView)v);
				key.setGravity(Gravity.CENTER);
 				key.setTextSize(20);
 				key.setTextColor(sIOSColorDefaultFont);
 				setKeyHighlighted(key, false);
 				
 				// Code parsed from the tag's string form; for key1 the tag 49 gives funcCode 49
 				// and, below, the label "1".
 				int funcCode = Integer.valueOf(key.getTag().toString());
 				key.setLongClickable(true);
 				// Each text key gets its own IOSDigitalKeyboard$3 instance, which drives
 				// setKeyHighlighted and, on release, calls onClick.
 				key.setOnTouchListener(new IOSDigitalKeyboard$3(this));
				// Positive codes are digits and show their character. Confirm gets white 14sp text
				// and decimal shows a dot; no other text-key codes occur in this layout.
				if(funcCode > 0){
					key.setText(String.valueOf((char)funcCode));
				}else if(-3 == funcCode){
					key.setTextColor(Color.WHITE);
					key.setTextSize(14f);
					key.setText("确认");
				}else if(-26 == funcCode){
					key.setText(".");
				}				
			}else if(v instanceof RoundedCornerImageView){
				RoundedCornerImageView key = ((RoundedCornerImageView)v);
				// Image keys are delete (-5) and shift (-19). Each gets its own touch listener
				// that sets the pressed colour on DOWN and restores the default on release.
				int funcCode = (Integer)key.getTag();
				key.setBackgroundColor(sIOSColorDefaultFuncKeyBg);
				key.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				key.setLongClickable(true);
				
				if(-5 == funcCode){
					key.setImageResource(ResourceUtil.getResourceID(context, "drawable", sIOSResNameDelete));
					key.setOnTouchListener(new View.OnTouchListener() {
						// Shared between this listener and the Handler it creates. UP or CANCEL
						// clears it, which stops the repeat loop at its next tick.
						private boolean isContinue = true;
						@Override
						public final boolean onTouch(View v, MotionEvent event){
							if(MotionEvent.ACTION_DOWN == event.getAction()){
								v.setBackgroundColor(sIOSColorSelectedFuncKeyBg);
								isContinue = true;
								// 按住删除键时持续发送删除事件
								final Handler deleteKeyHandler = new Handler() {
									@Override
									public void handleMessage(Message msg) {
										if (isContinue && !touchMotionEvents.isEmpty()) {
											MotionEvent lastEvent = touchMotionEvents.get(touchMotionEvents.size() - 1);
											if (MotionEvent.ACTION_DOWN == lastEvent.getAction()){
												if(null != eventListener){
													eventListener.onKeyEvent(Integer.valueOf(v.getTag().toString()));
												}
												this.sendEmptyMessageDelayed(0, 100);
											}
										}
									}
								};
								deleteKeyHandler.sendEmptyMessage(0);
							}else if(MotionEvent.ACTION_CANCEL == event.getAction()){
								v.setBackgroundColor(sIOSColorDefaultFuncKeyBg);
								isContinue = false;
							}else if(MotionEvent.ACTION_UP == event.getAction()){
								v.setBackgroundColor(sIOSColorDefaultFuncKeyBg);
								isContinue = false;
								// Releasing also calls onClick, which sends the delete code once
								// more on top of any repeated ones.
								onClick(v);
							}
							return true;
						}
					});				
				}else if(-19 == funcCode){
					key.setImageResource(ResourceUtil.getResourceID(context, "drawable", sIOSResNameShiftFullKeyboard));
					key.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public final boolean onTouch(View v, MotionEvent event){
							// Shift sends its -19 code once, on release, through onClick.
							if(MotionEvent.ACTION_DOWN == event.getAction()){
								v.setBackgroundColor(sIOSColorSelectedFuncKeyBg);
							}else if(MotionEvent.ACTION_UP == event.getAction()){
								v.setBackgroundColor(sIOSColorDefaultFuncKeyBg);
								onClick(v);
							}
							return true;
						}
					});				
					
				}
				
				
			}
    	}
    }
    
    /**
     * Colours a text key for its pressed or normal state according to its tag code. Confirm (-3)
     * keeps a solid blue background in both states and only changes the foreground: alpha 0x7f
     * (about half-opaque) when pressed, alpha 0 when released. Other negative codes, here the
     * decimal key, rest on light grey; digits use the default key colour. It is static so the
     * touch listener class can call it directly.
     */
    static void setKeyHighlighted(RoundedCornerTextView key, boolean isHighlighted){
    	int funcCode = (Integer)key.getTag();
    	if(isHighlighted){
    		if(-3 == funcCode){
    			key.setRoundedCornerBgColor(0xff4a90e2);
    			key.setRoundedCornerFgColor(0x7f4a90e2);
    		}else{
    			key.setRoundedCornerBgColor(sIOSColorSelectedKeyBg);
    			key.setTextColor(sIOSColorSelectedFont);
    		}
    	}else{
    		if(funcCode < 0){
    			if(-3 == funcCode){
        			key.setRoundedCornerBgColor(0xff4a90e2);
        			key.setRoundedCornerFgColor(0x4a90e2);
        		}else{
        			key.setRoundedCornerBgColor(0xffdddddd);
        			key.setTextColor(sIOSColorDefaultFont);
        		}
    		}else {
				key.setRoundedCornerBgColor(sIOSColorDefaultKeyBg);
				key.setTextColor(sIOSColorDefaultFont);
			}
    		
    	}
    }
    
    /**
     * 设置键盘按键事件监听器
     * */
    public void setOnKeyboardActionListener(KeyboardEventListener listener){
    	// Holds a single listener; a later call replaces it. With null, key events are dropped,
    	// since onClick and the delete repeat both check for null.
    	eventListener = listener;
    }

	@Override
	public void onClick(View v) {
		// Untagged views are ignored. The tag is cast to Integer, so every key tag must be a boxed
		// int.
		if(null != v.getTag()){
			int keyCode = (Integer)v.getTag();
			if(null != eventListener)
				eventListener.onKeyEvent(keyCode);
		}
	}
	
	public void show() {
		// Only the root view's visibility changes; unlike INVISIBLE, GONE also frees the space the
		// keyboard took in its parent.
		rootLayout.setVisibility(View.VISIBLE);
	}

	public void hide() {
		rootLayout.setVisibility(View.GONE);
	}

	/**
	 * Hands the root view to the host, which is responsible for attaching it to a parent.
	 */
	protected View getView() {
		return this.rootLayout;
	}

}
