/*
 * Custom View that draws a 3x3 pattern grid and records, in the list returned by getIndex, the
 * points one touch gesture passes through. onTouchEvent hit-tests each touch against circles of
 * radius 0.3 cell around the centres from centerX and centerY, and appends each newly reached
 * point. On finger lift it calls the listener, which can read getIndex and then call pwdError or
 * initData. onDraw colours the selected circles, joins them with lines and draws a trailing line
 * to the finger. When path is false the pattern stays hidden unless an error is shown.
 */
package com.syvotor.applock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syvotor.applock.util.MakeVibrate;

import java.util.ArrayList;

/**
 * 3x3 pattern pad. Points are numbered 0 to 8 row by row and joined in the order the finger
 * reaches them; the listener is called when the finger lifts.
 */
public class PicPwdView extends View {

	private static final int COLOR_NORMAL = 0xff9e9e9e;
	private static final int COLOR_SELECTED = 0xff1e88e5;
	private static final int COLOR_ERROR = 0xffe53935;

	/**
	 * Points reached in the current gesture, in order, with no repeats; getIndex hands out this
	 * same list, so callers see later touches too.
	 */
	private final ArrayList<Integer> index = new ArrayList<Integer>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private PicPwdListener ppl;
	/**
	 * When false, touches are still consumed (true is returned) but change nothing.
	 */
	private boolean canTouch = true;
	private boolean path = true;
	private boolean vibrate = false;
	private boolean error = false;
	private int lineHeight = 6;
	/**
	 * -1 means no finger is down, and onDraw then draws no trailing line; only fingerX is tested
	 * there.
	 */
	private float fingerX = -1;
	private float fingerY = -1;

	public PicPwdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface PicPwdListener {
		public void checkPicPwd();
	}

	public void setPpl(PicPwdListener ppl) {
		this.ppl = ppl;
	}

	public void setCanTouch(boolean canTouch) {
		this.canTouch = canTouch;
	}

	public void setPath(boolean path) {
		this.path = path;
	}

	public void setVibrate(boolean vibrate) {
		this.vibrate = vibrate;
	}

	/**
	 * Thickness of the drawn path, in dp.
	 */
	public void setHeight(int height) {
		this.lineHeight = height;
	}

	public ArrayList<Integer> getIndex() {
		return index;
	}

	/**
	 * Clears the drawn pattern and the error state.
	 */
	public void initData() {
		index.clear();
		error = false;
		fingerX = -1;
		fingerY = -1;
	}

	/**
	 * Shows the current pattern as wrong until the next touch.
	 */
	public void pwdError() {
		error = true;
		// Resetting fingerX alone is enough to drop the trailing line, because onDraw tests only
		// fingerX.
		fingerX = -1;
		invalidate();
	}

	private float cell() {
		// A third of the shorter side, so the grid stays square; for example 300x450 px gives a
		// cell of 100.
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float centerX(int point) {
		// The grid is centred in the view: at 300x450 with cell 100 the x offset is 0 and the y
		// offset is 75, so point 5 (row 1, column 2) sits at (250, 225).
		return (getWidth() - 3 * cell()) / 2 + cell() * (point % 3 + 0.5f);
	}

	private float centerY(int point) {
		return (getHeight() - 3 * cell()) / 2 + cell() * (point / 3 + 0.5f);
	}

	/**
	 * Returns the first point whose circle contains (x, y), or -1 when the touch falls in the
	 * gaps; circles 0.6 cell wide cannot overlap in 1-cell steps.
	 */
	private int pointAt(float x, float y) {
		float radius = cell() * 0.3f;
		for (int i = 0; i < 9; i++) {
			float dx = x - centerX(i);
			float dy = y - centerY(i);
			if (dx * dx + dy * dy <= radius * radius) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!canTouch) {
			return true;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// ACTION_DOWN falls through into ACTION_MOVE so the point under the first touch is
			// recorded too; initData first clears the last attempt and its error.
			initData();
		case MotionEvent.ACTION_MOVE:
			int point = pointAt(x, y);
			// Passing over a point already joined does nothing, so a pattern never repeats a
			// point.
			if (point >= 0 && !index.contains(point)) {
				index.add(point);
				if (vibrate) {
					new MakeVibrate(getContext()).vibrate();
				}
			}
			fingerX = x;
			fingerY = y;
			break;
		case MotionEvent.ACTION_UP:
			// Hides the trailing line; the listener is called only if at least one point was
			// joined.
			fingerX = -1;
			if (!index.isEmpty() && ppl != null) {
				ppl.checkPicPwd();
			}
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = cell() * 0.3f;
		int selectedColor = error ? COLOR_ERROR : COLOR_SELECTED;
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < 9; i++) {
			// With path off, chosen points stay grey while drawing, but after pwdError they show
			// in the error colour.
			paint.setColor(index.contains(i) && (path || error) ? selectedColor : COLOR_NORMAL);
			canvas.drawCircle(centerX(i), centerY(i), radius, paint);
		}
		if (!path && !error) {
			return;
		}
		paint.setColor(selectedColor);
		paint.setStrokeWidth(lineHeight * getResources().getDisplayMetrics().density);
		for (int i = 1; i < index.size(); i++) {
			canvas.drawLine(centerX(index.get(i - 1)), centerY(index.get(i - 1)),
					centerX(index.get(i)), centerY(index.get(i)), paint);
		}
		// Trailing line from the last joined point to the finger, drawn only while a finger is
		// down.
		if (fingerX >= 0 && !index.isEmpty()) {
			int last = index.get(index.size() - 1);
			canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, paint);
		}
	}
}
