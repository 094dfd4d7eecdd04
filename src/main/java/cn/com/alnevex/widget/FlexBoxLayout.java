/*
 * Lays children out left to right and starts a new row when the next child would reach the right
 * edge. onMeasure runs the row-breaking pass once to find the height, and onLayout repeats it with
 * the final width to place each child. Gaps are held in dp and converted with the display density
 * on every pass. The setters do not request a new layout, so gaps should be set before the view is
 * laid out.
 */
package cn.com.alnevex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FlexBoxLayout extends ViewGroup {

  /**
   * Display density and screen width are read once, in the constructor.
   */
  private float mDensity;
  private int mScreenWidth;
  private int horizontalSpace;//水平间距(dp)
  private int verticalSpace;//垂直间距(dp)

  public FlexBoxLayout(Context context) {
    this(context, null);
  }

  public FlexBoxLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
    mDensity = context.getResources().getDisplayMetrics().density;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The default size set here is replaced by the setMeasuredDimension call at the end.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    measureChildren(widthMeasureSpec, heightMeasureSpec);

    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);

    int width, height;

    if (widthMode == MeasureSpec.EXACTLY) {//当布局为matchparent和固定宽度
      width = widthSize;
    } else {
      // When the width is not exact, it falls back to the parent's measured width minus the
      // parent's padding, or to the screen width when there is no parent yet.
      width = mScreenWidth;
      ViewGroup viewGroup = (ViewGroup) getParent();
      if (viewGroup != null) {
        width = viewGroup.getMeasuredWidth()
            - viewGroup.getPaddingLeft()
            - viewGroup.getPaddingRight();
      }
    }

    int childCount = getChildCount();
    int itemMaxHeight = 0;
    int startX = getPaddingLeft(), startY = 0;
    int maxWidth = width - getPaddingRight();//所有child占用的最大可用宽度
    for (int i = 0; i < childCount; i++) {
      View childView1 = getChildAt(i), childView2 = null;
      if (i + 1 < childCount) {
        childView2 = getChildAt(i + 1);
      }
      int childHeight1 = childView1.getMeasuredHeight();

      if (childHeight1 > itemMaxHeight) {
        itemMaxHeight = childHeight1;
      }

      // Despite its name, this flag is true when a following child exists.
      boolean isNotFull = childView2 != null;//是否还有下一个child

      if (isNotFull) {//x轴坐标
        startX = startX + childView1.getMeasuredWidth() + dip2px(horizontalSpace);
        // The row breaks before the next child. With paddingLeft 10, 0dp gaps, maxWidth 300 and
        // children 100 wide: after child 0 startX is 110 and 110+100 < 300 fits; after child 1
        // startX is 210 and 210+100 = 310 >= 300, so child 2 starts a new row.
        if (startX + childView2.getMeasuredWidth() >= maxWidth) {
          startX = getPaddingLeft();
          startY += itemMaxHeight + dip2px(verticalSpace);
          itemMaxHeight = 0;
        }
      } else {//最后一个child
        // The last row is never closed by a wrap, so its tallest child's height is added here;
        // with no children startY stays 0.
        startY += itemMaxHeight;
      }
    }
    if (heightMode == MeasureSpec.EXACTLY) {//当布局为matchparent和固定高度
      height = heightSize;
    } else {//当布局为wrap_content
      // Row heights already include the vertical gaps between rows.
      height = getPaddingTop() + startY + getPaddingBottom();
    }
    setMeasuredDimension(width, height);

  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int childCount = getChildCount();
    int currentTop = getPaddingTop(), currentLeft = getPaddingLeft();
    int itemHeightMax = 0;
    for (int i = 0; i < childCount; i++) {
      View child = getChildAt(i);
      // Here the flag means the child is not the first; the first child stays at the top-left
      // padding corner.
      boolean isNotFull = i > 0;
      if (isNotFull) {
        // Tracks the tallest child placed since the last row break, which is how far down the next
        // row starts.
        if (getChildAt(i - 1).getMeasuredHeight() > itemHeightMax) {
          itemHeightMax = getChildAt(i - 1).getMeasuredHeight();
        }
        currentLeft = currentLeft + getChildAt(i - 1).getMeasuredWidth() + dip2px(horizontalSpace);
        // The >= test matches onMeasure, so a child that would end exactly at the right padding
        // edge also moves to a new row.
        if (currentLeft + child.getMeasuredWidth() >= (getWidth() - getPaddingRight())) {
          currentTop += itemHeightMax + dip2px(verticalSpace);
          currentLeft = getPaddingLeft();
          itemHeightMax = 0;
        }
      }
      child.layout(currentLeft, currentTop, currentLeft + child.getMeasuredWidth(), currentTop + child.getMeasuredHeight());
    }
  }

  @Override
  public void addView(View child) {
    super.addView(child);
  }

  private int dip2px(float dip) {
    // Adds 0.5 before truncating to round: 8dp at density 2.75 gives 22.0 + 0.5 = 22.5, which
    // becomes 22.
    return (int) (dip * mDensity + 0.5f);
  }

  public void setHorizontalSpace(int horizontalSpace) {
    this.horizontalSpace = horizontalSpace;
  }

  public void setVerticalSpace(int verticalSpace) {
    this.verticalSpace = verticalSpace;
  }
}
