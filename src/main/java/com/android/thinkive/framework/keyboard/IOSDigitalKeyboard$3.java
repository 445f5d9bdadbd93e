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
    // DOWN highlights and anything but MOVE clears the highlight. UP also
    // clicks, because returning true skips the view's own click handling.
    if (MotionEvent.ACTION_DOWN == event.getAction())
      IOSDigitalKeyboard.setKeyHighlighted((RoundedCornerTextView)view, true);
    else if (MotionEvent.ACTION_MOVE != event.getAction())
      IOSDigitalKeyboard.setKeyHighlighted((RoundedCornerTextView)view, false);
    if (MotionEvent.ACTION_UP == event.getAction())
      this.keyboard.onClick(view);
    return true;
  }
}
