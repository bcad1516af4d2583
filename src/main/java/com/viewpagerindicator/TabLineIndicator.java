/*
 * Draws each ViewPager page title centered in an equal-width column and slides a colored bar under
 * the columns as the pager scrolls. setViewPager binds the pager and registers this view as its
 * page change listener, so pager callbacks update mCurrentPage and mPageOffset and then trigger
 * onDraw. Selection and scroll-state callbacks are passed on to an optional outside listener. A
 * short tap lifted over a column asks the pager to move to that page. setCurrentItem throws until
 * a pager is bound.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TabLineIndicator extends View implements PageIndicator
{
  /**
   * Measured in dp: init multiplies it by screen density, so density 2 gives 30 px text.
   */
  private static final int FONT_SIZE = 15;

  private final Paint mPaintText = new Paint();
  private ViewPager mViewPager;
  private final Paint mLinePaint = new Paint();
  private ViewPager.OnPageChangeListener mListener;
  private final Path mPath = new Path();
  /**
   * -1 means no page is known yet; onDraw then reads the pager's current item.
   */
  private int mCurrentPage = -1;
  private Rect mBounds;
  private int mDefaultTextColor = Color.BLACK;
  /**
   * Colors the selected title, and the bar once setColor is called; it holds 0 until then.
   */
  private int mColor;
  /**
   * Bar thickness in pixels, measured up from the bottom edge.
   */
  private int mLineWidth = 5;
  /**
   * Last state from onPageScrollStateChanged; onPageSelected checks it.
   */
  private int mScrollState;
  /**
   * Down and latest X are compared on ACTION_UP to tell a tap from a drag.
   */
  private float mInitMotionX;
  private float mLastMotionX;
  /**
   * Fraction of the way from mCurrentPage toward the next page, from onPageScrolled.
   */
  private float mPageOffset;

  public TabLineIndicator(Context context)
  {
    super(context);
    init();
  }

  public TabLineIndicator(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init();
  }

  public TabLineIndicator(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    init();
  }

  private void init()
  {
    this.mPaintText.setAntiAlias(true);
    float density = getResources().getDisplayMetrics().density;
    this.mPaintText.setTextSize(FONT_SIZE * density);
    this.mPaintText.setColor(Color.BLACK);

    this.mLinePaint.setAntiAlias(true);
    this.mLinePaint.setColor(android.graphics.Color.parseColor("#f13c3c"));

    this.mBounds = new Rect();
  }

  /**
   * Color.parseColor throws IllegalArgumentException for an unknown string; a valid color replaces
   * the red default for the bar.
   */
  public void setColor(String color)
  {
    this.mColor = android.graphics.Color.parseColor(color);
    this.mLinePaint.setColor(mColor);
  }

  public void setDefaultTextColor(String color)
  {
    this.mDefaultTextColor = android.graphics.Color.parseColor(color);
  }

  public void setLineWidth(int px)
  {
    this.mLineWidth = px;
  }

  public void setViewPager(ViewPager view)
  {
    this.mViewPager = view;
    // This replaces any listener already set on the pager, so other code should register through
    // setOnPageChangeListener.
    this.mViewPager.setOnPageChangeListener(this);
  }

  public void setViewPager(ViewPager view, int initialPosition)
  {
    setViewPager(view);
    this.mViewPager.setCurrentItem(initialPosition);
  }

  public void setCurrentItem(int item)
  {
    if (this.mViewPager == null) {
      throw new IllegalStateException("ViewPager has not been bound.");
    }
    this.mViewPager.setCurrentItem(item);
    // Set directly so the redraw does not wait for a pager callback.
    this.mCurrentPage = item;
    invalidate();
  }

  public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
  {
    this.mListener = listener;
  }

  public void notifyDataSetChanged()
  {
    invalidate();
  }

  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
  {
    this.mCurrentPage = position;
    this.mPageOffset = positionOffset;
    invalidate();
  }

  public void onPageSelected(int position)
  {
    // While a scroll is running, onPageScrolled already keeps mCurrentPage current, so only an
    // idle selection moves the highlight here.
    if (this.mScrollState == ViewPager.SCROLL_STATE_IDLE) {
      this.mCurrentPage = position;
      invalidate();
    }
    if (this.mListener != null)
      this.mListener.onPageSelected(position);
  }

  public void onPageScrollStateChanged(int state)
  {
    this.mScrollState = state;

    if (this.mListener != null)
      this.mListener.onPageScrollStateChanged(state);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int measureWidth,measureHeight;
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);

    switch (heightMode){
      case MeasureSpec.UNSPECIFIED:
      case MeasureSpec.AT_MOST:
        mBounds.setEmpty();
        // Without an exact height the view is one text line tall; with ascent -14 and descent 4
        // that is 18 px plus padding plus 3.
        mBounds.bottom = (int)(mPaintText.descent()-mPaintText.ascent());
        measureHeight = getPaddingTop()
            + getPaddingBottom()
            + mBounds.bottom-mBounds.top
            //padding for indicator
            + 3;
        break;
      case MeasureSpec.EXACTLY:
        measureHeight = MeasureSpec.getSize(heightMeasureSpec);
        break;
      default:
        measureHeight = heightSize;
    }
    // Width takes the spec size in every mode.
    measureWidth = widthSize;
    setMeasuredDimension(measureWidth,measureHeight);
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);

    // Returning here when there are no pages also keeps width / count below from dividing by zero.
    if ((this.mViewPager == null) || (this.mViewPager.getAdapter().getCount() == 0)) {
      return;
    }
    int count = this.mViewPager.getAdapter().getCount();

    if ((this.mCurrentPage == -1) && (this.mViewPager != null)) {
      this.mCurrentPage = this.mViewPager.getCurrentItem();
    }

    int width = getWidth();
    int top = getPaddingTop();
    int height = getHeight();
    int currentPage = this.mCurrentPage;
    // The highlight jumps once the scroll passes halfway: page 2 at offset 0.6 highlights title 3.
    if (this.mPageOffset > 0.5D) {
      ++currentPage;
    }
    // Width 300 with 3 pages gives w 100 and title centers at 50, 150 and 250; integer division
    // leaves any remainder unused at the right.
    int w = width / count;
    int countW = 0;

    this.mPaintText.setTextAlign(Paint.Align.CENTER);
    for (int i = 0; i < count; ++i) {
      CharSequence title = this.mViewPager.getAdapter().getPageTitle(i);
      if (title == null) {
        title = "";
      }
      Rect bounds = calcBounds(title, this.mPaintText);
      if (i == currentPage){
        this.mPaintText.setColor(mColor);
      }else{
        this.mPaintText.setColor(mDefaultTextColor);
      }

      // The baseline is placed one full line height below the top padding.
      canvas.drawText(title, 0, title.length(), countW + w / 2, top+bounds.bottom, this.mPaintText);
      countW += w;
    }
    // The bar follows the scroll continuously: page 1 at offset 0.25 with w 100 gives a bar from
    // 125 to 225.
    int left = (int)(mCurrentPage * w + mPageOffset * w);
    mPath.reset();
    mPath.moveTo(left, height-mLineWidth);
    mPath.lineTo(left + w, height-mLineWidth);
    mPath.lineTo(left + w, height);
    mPath.lineTo(left, height);
    mPath.close();
    canvas.drawPath(mPath, this.mLinePaint);
  }

  public boolean onTouchEvent(MotionEvent ev)
  {
    boolean handled;
    // ACTION_MASK drops the pointer index bits of multi-touch actions.
    switch (ev.getAction() & MotionEvent.ACTION_MASK) {
    case MotionEvent.ACTION_DOWN:
      // Both values start at the touch point, so a later move changes only mLastMotionX.
      this.mInitMotionX = (this.mLastMotionX = ev.getX());
      handled = true;
      break;
    case MotionEvent.ACTION_MOVE:
      this.mLastMotionX = ev.getX();
      handled = super.onTouchEvent(ev);
      break;
    case MotionEvent.ACTION_UP:
      int width = getWidth();
      int count = this.mViewPager.getAdapter().getCount();
      // with no pages the tap selects nothing (the pager ignores it)
      int w = width / Math.max(count, 1);
      // a short tap selects the tab under the finger
      if (Math.abs(this.mLastMotionX - this.mInitMotionX) < 20.0F) {
        // The column index comes from the lift X: x 250 with w 100 selects page 2.
        int pos = (int)(this.mLastMotionX / w);
        this.mViewPager.setCurrentItem(pos, true);
      }
    // ACTION_UP falls through, so View.onTouchEvent also receives the release.
    default:
      handled = super.onTouchEvent(ev);
    }

    return handled;
  }
  
  /**
   * Only the width and the line height are filled in; top and left stay 0, so bottom equals the
   * text height.
   */
  private Rect calcBounds(CharSequence text, Paint paint){
    Rect bounds = new Rect();
    bounds.right = (int) paint.measureText(text,0,text.length());
    bounds.bottom = (int)(paint.descent()-paint.ascent());
    return bounds;
  }
}
