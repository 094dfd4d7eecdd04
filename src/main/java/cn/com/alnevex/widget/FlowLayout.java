/*
 * Flow layout that honors child margins. onMeasure measures the children, then compute walks them
 * in order, breaks a line when a child's margin-inclusive width would pass the width limit, stores
 * each child's final rectangle in its tag and returns the total width and height. onLayout only
 * reads those tags, so it depends on a prior measure pass and replaces any tag the children
 * carried.
 */
package cn.com.alnevex.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class FlowLayout extends ViewGroup {
  public FlowLayout(Context context) {
    super(context);
  }

  public FlowLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // 测量所有的子View
    measureChildren(widthMeasureSpec, heightMeasureSpec);
    // 获得它的父容器为它设置的测量模式和大小
    int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
    int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
    int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
    int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
    // 存储所有的ChildView的宽高信息
    Map<String, Integer> allChildWH = compute(sizeWidth - getPaddingRight());
    if (modeWidth != MeasureSpec.EXACTLY)
      sizeWidth = modeWidth == MeasureSpec.AT_MOST ? allChildWH.get("allChildWidth") : 0;
    if (modeHeight != MeasureSpec.EXACTLY)
      sizeHeight = allChildWH.get("allChildHeight");
    // 设置容器的的宽度和高度
    setMeasuredDimension(sizeWidth, sizeHeight);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // 设置所有子View的位置
    for (int j = 0; j < getChildCount(); j++) {
      View child = getChildAt(j);// 获得childView
      // Reads the rectangle compute stored during measuring.
      Rect layout = (Rect) getChildAt(j).getTag();
      child.layout(layout.left, layout.top, layout.right, layout.bottom);
    }
  }

  // 子View在XML中声明的边距
  @Override
  public LayoutParams generateLayoutParams(AttributeSet attrs) {
    // Returning MarginLayoutParams makes margins declared in XML available to compute.
    return new MarginLayoutParams(getContext(), attrs);
  }

  private Map<String, Integer> compute(int maxWidth) {
    // 总的要保存的所有子View宽度
    int allChildWidth = 0;
    // 总的要保存所有的子View的高度
    int allChildHeight = 0;
    // 每一个View初始的左边和顶边坐标
    int left = 0 + getPaddingLeft();
    int top = 0 + getPaddingTop();
    // 行最大高度
    int lineHeight = 0;
    boolean isOneLine = true;
    // 循环设置所有ChildView的宽和高
    for (int i = 0; i < getChildCount(); i++) {
      // 获得childView
      View childView = getChildAt(i);
      // 获得ChildView测量的宽度
      int childWidth = childView.getMeasuredWidth();
      // 获得ChildView测量的高度
      int childHeight = childView.getMeasuredHeight();

      LayoutParams params = childView.getLayoutParams();
      // Params of another type are copied into a MarginLayoutParams, which carries zero margins.
      MarginLayoutParams lp = params instanceof MarginLayoutParams ? (MarginLayoutParams) params : new MarginLayoutParams(params);
      // 为ChildView宽增加边距
      childWidth += lp.leftMargin + lp.rightMargin;
      // 为ChildView高增加边距和
      childHeight += lp.topMargin + lp.bottomMargin;
      // The first child can also wrap when it is wider than the space left after the padding; top
      // then grows by 0, so it stays on the first line but the width is reported as full.
      if (left + childWidth > maxWidth) {
        // 如果换行后就设置左边为整个容器的左边距,顶边为lineheight
        left = getPaddingLeft();
        top += lineHeight;
        // Once any line breaks, the reported width becomes the full limit, not the widest line.
        allChildWidth = maxWidth;
        // A new line starts with this child's height and grows through the Math.max below.
        lineHeight = childHeight;
        isOneLine = false;
      }
      // 取得该行中高度最大的childview
      lineHeight = Math.max(lineHeight, childHeight);
      // 并对ChildView赋值，即指定ChildView显示的矩形区域
      int right = left + childWidth;
      int bottom = top + childHeight;

      // The slot includes the margins, so they are removed again to get the child's own bounds.
      Rect rect = new Rect(left + lp.leftMargin,//左坐标
          top + lp.topMargin,//上坐标
          right - lp.rightMargin,//右坐标
          bottom - lp.bottomMargin);//下坐标
      childView.setTag(rect);
      // 使left 为下一个childview的left做准备
      left += childWidth;
    }
    Map<String, Integer> allChildWH = new HashMap<>();//创建一个map集合将allChidWH和allChildHeight存入
    // 设置所有View最大的高度为childview总高度
    if (isOneLine) {
      // For one line the width is the end of the last child, which includes the left padding. With
      // paddings of 8 and two children 50 wide, left ends at 108 and the reported width is 116.
      allChildWidth = left;
    }
    // top already holds the top padding and all finished lines; the current line's height and the
    // bottom padding complete it.
    allChildHeight = top + lineHeight + getPaddingBottom();
    allChildWH.put("allChildWidth", allChildWidth + getPaddingRight());
    allChildWH.put("allChildHeight", allChildHeight);
    return allChildWH;
  }
}
