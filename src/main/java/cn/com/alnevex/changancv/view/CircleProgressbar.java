/*
 * Draws a round skip button whose red ring shrinks from full to empty over three seconds. start()
 * records the start time and posts tick. tick recomputes progress from elapsed wall time, redraws,
 * reports the value, and posts itself again every 50 ms until progress reaches 0, then calls
 * onProgressFinish. A click or detaching from the window removes the pending tick. After a click,
 * onProgressFinish never fires and onProgressClick is reported instead.
 */
package cn.com.alnevex.changancv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 启动页的"跳过"按钮：外圈为倒计时进度环，start()开始倒计时，点击即跳过
 */
public class CircleProgressbar extends View {
    private static final long DURATION_MS = 3000;
    private static final long STEP_MS = 50;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private final float density;
    /**
     * Percent of the ring still drawn, from 100 down to 0. It starts full, so the ring shows
     * before start().
     */
    private int progress = 100;
    private long startTime;
    private boolean running;
    private OnProgressListener mProgressListener;

    public interface OnProgressListener {
        void onProgressFinish();

        void onProgress(int progress);

        void onProgressClick();
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long elapsed = System.currentTimeMillis() - startTime;
            // Progress comes from elapsed time rather than from counting ticks, so late ticks do
            // not stretch the countdown. At 1,500 ms it is 100 - 1500*100/3000 = 50, and anything
            // past 3,000 ms is clamped to 0.
            progress = (int) Math.max(0, 100 - elapsed * 100 / DURATION_MS);
            invalidate();
            if (mProgressListener != null) mProgressListener.onProgress(progress);
            if (progress > 0) {
                // View.post and postDelayed run tick on the UI thread, so the listener is also
                // called there.
                postDelayed(this, STEP_MS);
            } else {
                running = false;
                // Reached once per start, because no further tick is posted after progress reaches
                // 0.
                if (mProgressListener != null) mProgressListener.onProgressFinish();
            }
        }
    };

    public CircleProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        setClickable(true);
        // Stops the countdown first, so no onProgress or onProgressFinish arrives after
        // onProgressClick.
        setOnClickListener(v -> {
            stop();
            if (mProgressListener != null) mProgressListener.onProgressClick();
        });
    }

    public void setProgressListener(OnProgressListener listener) {
        mProgressListener = listener;
    }

    /**
     * 从满圈开始倒计时
     */
    public void start() {
        // Cancels any earlier countdown, so calling start twice does not leave two tick chains
        // posting.
        stop();
        running = true;
        startTime = System.currentTimeMillis();
        progress = 100;
        post(tick);
    }

    private void stop() {
        running = false;
        removeCallbacks(tick);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending tick, so it stops reposting and calling the listener once the view
        // leaves the window.
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Prefers a 44 dp square, but resolveSize lets an exact or smaller at-most size from the
        // layout override it.
        int size = (int) (44 * density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = 2 * density;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // Insetting by one stroke width keeps the ring, which straddles its radius, inside the
        // view bounds.
        float radius = Math.min(cx, cy) - stroke;
        paint.setStyle(Paint.Style.FILL);
        // Semi-transparent black disc behind the ring and text.
        paint.setColor(0x99000000);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.RED);
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Starts at -90 degrees, the top, and sweeps clockwise by the fraction left; progress 25
        // gives a 90-degree arc.
        canvas.drawArc(arcRect, -90, 360f * progress / 100, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(13 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        // Offsetting the baseline by half of descent plus ascent centres the text; ascent is
        // negative, so this moves the baseline down.
        canvas.drawText("跳过", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
