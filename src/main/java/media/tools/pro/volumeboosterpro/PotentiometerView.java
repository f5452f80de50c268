/*
 * Rotary knob: an image drawn rotated by angle, which spans -163 to 163 degrees and maps linearly
 * to progress 0–1004. Touch moves turn it in fixed 3-degree steps in the finger's direction and
 * notify the listener. setProgress sets the angle without notifying.
 */
package media.tools.pro.volumeboosterpro;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import media.tool.pro.volumeboosterpro.R;

public class PotentiometerView extends ImageView {

    private ProgressListener listener;
    private float angle = 0;
    private float previousAngle = 0;

    public PotentiometerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public PotentiometerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public PotentiometerView(Context context) {
        super(context);

        init();
    }

    private float angleAt(float x, float y) {
        // Angle of the touch around the view's centre, from 0 to 360 degrees, measured clockwise
        // from three o'clock because screen y grows downward.
        float px = x - getWidth() / 2.0f;
        float py = y - getHeight() / 2.0f;
        float l = (float) Math.sqrt(px * px + py * py);
        // radians to degrees
        float angle = (float) Math.atan2(py / l, px / l) * 57.29578f;

        if (0 > angle)
            angle += 360;

        return angle;
    }

    private void notifyProgress(float angle) {
        // Inverse of setProgress: angle -163 gives 0, 0 gives 502 and 163 gives 1004, each
        // truncated.
        if (null != listener)
            listener.onProgressChanged((int) ((angle + 163.0f) * 3.08f));
    }

    public void init() {
        setImageResource(R.drawable.pointer);

        setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                float x = motionEvent.getX(0);
                float y = motionEvent.getY(0);
                float currentAngle = angleAt(x, y);

                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {

                    // ACTION_DOWN is not among these cases, so previousAngle keeps its old value
                    // until a second finger lands or a move updates it.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        previousAngle = currentAngle;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        float delta = currentAngle - previousAngle;
                        previousAngle = currentAngle;

                        // Crossing three o'clock, where angleAt wraps between 0 and 360, keeps the
                        // finger's direction.
                        if (180 < delta)
                            delta -= 360;
                        else if (-180 > delta)
                            delta += 360;

                        // Speed is ignored: each move event turns the knob by exactly 3 degrees,
                        // counter-clockwise when delta is zero or negative.
                        int dir = delta > 0 ? 1 : -1;

                        float angle = PotentiometerView.this.angle + (dir * 3);

                        // A step that would leave -163..163 is dropped, so the knob stops at its
                        // ends; from 162, a clockwise step to 165 is ignored.
                        if (-163.0f <= angle && 163.0f >= angle) {
                            PotentiometerView.this.angle = angle;
                            invalidate();

                            notifyProgress(PotentiometerView.this.angle);
                        }

                        break;
                }
                // Returning true consumes every touch event, so the view keeps receiving the rest
                // of the gesture.
                return true;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rotating the canvas around the centre before the image is drawn turns the pointer by
        // angle degrees.
        canvas.rotate(angle, getWidth() / 2, getHeight() / 2);

        super.onDraw(canvas);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    /**
     * Sets the view's listener
     */
    public void setPotentiometerListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the angle from a progress value
     */
    public void setProgress(int value) {
        // Volume 1000 gives 1000/3.08 - 163 ≈ 161.7 degrees, and 0 gives -163. The value is not
        // range-checked and the listener is not called.
        this.angle = (value / 3.08f) - 163;
        invalidate();
    }

    /**
     * Listener for progress changes
     */
    public static interface ProgressListener {
        void onProgressChanged(int progress);
    }
}
