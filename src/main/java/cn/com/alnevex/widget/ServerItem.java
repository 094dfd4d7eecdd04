/*
 * Row that inflates an icon and a description layout into itself with a transparent background;
 * create fills both after construction.
 */
package cn.com.alnevex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.alnevex.nev.R;

public class ServerItem extends LinearLayout {

  private ImageView icon;
  private TextView desTv;

  public ServerItem(Context context) {
    this(context, null);
  }

  public ServerItem(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Attaching to this view makes the inflated views its children, so setUp can find them.
    LayoutInflater.from(context).inflate(R.layout.item_server, this, true);
    setUp();
  }

  public ServerItem(Context context, AttributeSet attrs, int defStyleAttr) {
    this(context, attrs);
  }

  private void setUp() {
    setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
    icon = findViewById(R.id.serverIcon);
    desTv = findViewById(R.id.serverDes);
  }

  /**
   * icon is a drawable resource id, and invalidate asks for a redraw with the new content.
   */
  public void create(int icon, String des) {
    this.icon.setImageResource(icon);
    this.desTv.setText(des);
    invalidate();
  }
}
