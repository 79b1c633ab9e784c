/*
 * Small stand-in for the SmoothCheckBox library's check box view, written for this project (the
 * library is not served by any registry). It has only the members the project calls: a round
 * checkable view, filled with the checked colour and a white check mark when checked and a grey
 * outlined circle when not; a click toggles it and reports the change to the listener.
 */
package cn.refactor.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Checkable;

public class SmoothCheckBox extends View implements Checkable {

    /** Called when a tap changes the checked state. */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked);
    }

    private static final int DEFAULT_SIZE_DP = 25;
    private static final int DEFAULT_CHECKED_COLOR = Color.parseColor("#FB4846");
    private static final int UNCHECKED_STROKE_COLOR = Color.parseColor("#DFDFDF");

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tickPath = new Path();

    private boolean checked;
    private int checkedColor = DEFAULT_CHECKED_COLOR;
    private OnCheckedChangeListener listener;

    public SmoothCheckBox(Context context) {
        this(context, null);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(UNCHECKED_STROKE_COLOR);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setColor(Color.WHITE);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setStrokeJoin(Paint.Join.ROUND);
        setClickable(true);
    }

    /** Colour of the filled circle shown while checked. */
    public void setColorChecked(int color) {
        checkedColor = color;
        invalidate();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    /** Sets the state without telling the listener; only a tap (toggle) reports a change. */
    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    public void toggle() {
        setChecked(!checked);
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public boolean performClick() {
        toggle();
        return super.performClick();
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(SmoothCheckBox.class.getName());
        info.setCheckable(true);
        info.setChecked(checked);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        float radius = Math.min(width, height) / 2f;
        if (radius <= 0f) {
            return;
        }
        float cx = left + width / 2f;
        float cy = top + height / 2f;

        // This stub draws the new state at once, while the library's view animates the change.
        if (checked) {
            fillPaint.setColor(checkedColor);
            canvas.drawCircle(cx, cy, radius, fillPaint);

            tickPaint.setStrokeWidth(Math.max(1f, radius / 5f));
            tickPath.reset();
            tickPath.moveTo(cx - radius * 0.45f, cy + radius * 0.02f);
            tickPath.lineTo(cx - radius * 0.12f, cy + radius * 0.35f);
            tickPath.lineTo(cx + radius * 0.48f, cy - radius * 0.28f);
            canvas.drawPath(tickPath, tickPaint);
        } else {
            float strokeWidth = Math.max(1f, radius / 8f);
            strokePaint.setStrokeWidth(strokeWidth);
            canvas.drawCircle(cx, cy, radius - strokeWidth / 2f, strokePaint);
        }
    }
}
