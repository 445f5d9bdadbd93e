package com.android.thinkive.framework.keyboard;

import android.view.MotionEvent;
import android.view.View;

import com.android.thinkive.framework.view.RoundedCornerTextView;

final class IOSDigitalKeyboard$3
  implements View.OnTouchListener
{
  private IOSDigitalKeyboard keyboard;

  IOSDigitalKeyboard$3(IOSDigitalKeyboard keyboard)
  {
    this.keyboard = keyboard;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event)
  {
    // Action 0 (DOWN) highlights and anything but MOVE (2) clears the highlight. UP (1) also
    // clicks, because returning true skips the view's own click handling.
    if (0 == event.getAction())
      IOSDigitalKeyboard.setKeyHighlighted((RoundedCornerTextView)view, true);
    else if (2 != event.getAction())
      IOSDigitalKeyboard.setKeyHighlighted((RoundedCornerTextView)view, false);
    if (1 == event.getAction())
      this.keyboard.onClick(view);
    return true;
  }
}
