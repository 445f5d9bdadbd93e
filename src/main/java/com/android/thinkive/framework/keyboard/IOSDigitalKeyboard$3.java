package com.android.thinkive.framework.keyboard;

import android.view.MotionEvent;
import android.view.View;

import com.android.thinkive.framework.view.RoundedCornerTextView;

final class IOSDigitalKeyboard$3
  implements View.OnTouchListener
{
  private IOSDigitalKeyboard keyboard;

  IOSDigitalKeyboard$3(IOSDigitalKeyboard paramIOSDigitalKeyboard)
  {
    this.keyboard = paramIOSDigitalKeyboard;
  }

  @Override
  public final boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    // Action 0 (DOWN) highlights and anything but MOVE (2) clears the highlight. UP (1) also
    // clicks, because returning true skips the view's own click handling.
    if (0 == paramMotionEvent.getAction())
      IOSDigitalKeyboard.setKeyHighlighted((RoundedCornerTextView)paramView, true);
    else if (2 != paramMotionEvent.getAction())
      IOSDigitalKeyboard.setKeyHighlighted((RoundedCornerTextView)paramView, false);
    if (1 == paramMotionEvent.getAction())
      this.keyboard.onClick(paramView);
    return true;
  }
}
