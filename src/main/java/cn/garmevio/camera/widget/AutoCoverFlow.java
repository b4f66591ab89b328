/*
 * Gallery subclass that moves through its items one position at a time. Short flings and the
 * next/pre calls are turned into D-pad left/right key presses, so the base Gallery steps by a
 * single item instead of scrolling freely. It also calls the item-selected listener when
 * setSelection targets the position that is already selected. Every touch event is passed to an
 * optional OntouchListener before the Gallery handles it. The item size fields are only stored by
 * their setters.
 */
package cn.garmevio.camera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import cn.garmevio.camera.adapter.StickersAdapter;

public class AutoCoverFlow extends Gallery {

  public AutoCoverFlow(Context context) {
    super(context);
  }

  public AutoCoverFlow(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AutoCoverFlow(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public interface OntouchListener {
    void onTouch(MotionEvent event);
  }

  private int mSelectItemWidth = 50;

  private int mSelectItemHeight = 50;

  private int mNormalItemWidth = 50;

  private int mNormalItemHeight = 50;

  private AdapterView.OnItemSelectedListener mOnItemSelectedListener;

  private OntouchListener listener;

  private StickersAdapter.GalleryItem mItemView;

  public void setSelectItemSize(int width, int height) {

    mSelectItemWidth = width;

    mSelectItemHeight = height;
  }

  public void setNormalItemSize(int width, int height) {

    mNormalItemWidth = width;

    mNormalItemHeight = height;
  }

  @Override
  public void setSelection(int position) {
    // Read before super.setSelection so it still holds the old position. When the new position
    // equals it, the listener is called directly here, so re-selecting the current item still
    // reports a selection.
    int selection = getSelectedItemPosition();
    super.setSelection(position);

    if (mOnItemSelectedListener != null) {
      if (position == selection) {

        View v = getSelectedView();

        mOnItemSelectedListener.onItemSelected(this, v, position, getAdapter().getItemId(position));
      }
    }
  }

  @Override
  public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {

    // Kept in a field so setSelection can call the same listener itself.
    mOnItemSelectedListener = listener;

    super.setOnItemSelectedListener(mOnItemSelectedListener);
  }

  private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
    // True when the pointer moved right, e.g. from x=100 to x=180.
    return e2.getX() > e1.getX();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (listener != null) {
      listener.onTouch(event);
    }
    return super.onTouchEvent(event);
  }

  public void setOntouchListener(OntouchListener l) {
    listener = l;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    // A fling shorter than 120 px steps exactly one item through a D-pad key: 80 px rightward
    // sends DPAD_LEFT. Returning false without calling super means the Gallery's own fling never
    // runs, so longer flings move nothing.
    if (Math.abs(e2.getX() - e1.getX()) < 120) {
      int kEvent;
      if (isScrollingLeft(e1, e2)) {

        kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
      } else {

        kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
      }
      onKeyDown(kEvent, null);
    }
    return false;
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

    return super.onScroll(e1, e2, distanceX, distanceY);
  }

  public void next() {
    // Steps one item forward along the same key path a short leftward fling takes.
    onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
  }

  public void pre() {
    onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
  }
}
