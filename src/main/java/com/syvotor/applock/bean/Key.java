/*
 * One key of a keyboard drawn by hand: it holds its label, background bitmaps and bounds, draws
 * itself on a canvas and tests whether a touch point falls inside it. The clicked flag, plus
 * switchState for the switch key, picks which bitmap is drawn. switchLetter and changeSwitchState
 * let the owner toggle letter case and switch between number and letter mode.
 */
package com.syvotor.applock.bean;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;

public class Key {
	/**
	 * 数字键
	 */
	public static final int		NUMBER	= 0;
	/**
	 * 字母键
	 */
	public static final int		LETTER	= 1;
	/**
	 * 切换键
	 */
	public static final int		SWITCH	= 2;
	/**
	 * 删除键
	 */
	public static final int		DELETE	= 3;

	private int					switchState	= 1;	//0,数字键盘；1,字母键盘。

	private int					type;	//按键类型

	private float				textHeight;

	private boolean				isClicked	= false;	//是否点击。

	private String				keyvalue;	//当前按键显示的内容

	private Bitmap[]			keyBack;	//按钮bitmap图片

	private Rect				keySpace;

	private Paint				keyPaint;
	
	

	public Key(String keyvalue, Bitmap[] keyBack, Paint keyPaint, Rect keySpace, int type) {
		super();
		this.keyvalue = keyvalue;
		this.keyBack = keyBack;
		this.keySpace = keySpace;
		this.keyPaint = keyPaint;
		this.type = type;
		FontMetrics fm = keyPaint.getFontMetrics();
		// ascent is negative, so bottom minus ascent gives the full text height.
		textHeight = fm.bottom - fm.ascent;
	}

	public void setClicked(boolean isClicked) {
		this.isClicked = isClicked;
	}

	public int getType() {
		return type;
	}

	public String getKeyvalue() {
		return keyvalue;
	}

	public void setKeyBack(Bitmap[] keyBack) {
		this.keyBack = keyBack;
	}

	/**
	 * 绘制按键
	 */
	public void drawSelf(Canvas canvas) {
		try {
			canvas.save();
			canvas.clipRect(keySpace);
			if (type == SWITCH) {
				// Normal keys use keyBack[0] when idle and keyBack[1] when pressed; the switch key
				// uses [0] or [1] according to switchState and [2] when pressed.
				canvas.drawBitmap(isClicked ? keyBack[2] : keyBack[switchState], keySpace.left,keySpace.top,null);
			} else {
				canvas.drawBitmap(isClicked ? keyBack[1] : keyBack[0], keySpace.left,keySpace.top,null);
			}
			// x is the key's horizontal center, so the text is centered only with a center-aligned
			// paint. The baseline sits a quarter of the text height below the middle, so top 0,
			// height 100 and textHeight 40 give y = 60.
			canvas.drawText(keyvalue, keySpace.left + keySpace.width()/ 2, keySpace.top + keySpace.height() / 2
					+ textHeight / 4, keyPaint);

			canvas.restore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setKeySpace(int left, int top, int right, int bottom) {
		keySpace.set(left, top, right, bottom);
	}

	/**
	 * 判断按钮是否被点击
	 */
	public boolean checkClick(float x, float y) {
		// The coordinates are truncated to int, and Rect.contains excludes the right and bottom
		// edges.
		return keySpace.contains((int) x, (int) y);
	}

	public void switchLetter() {
		// Only the first character is checked against ASCII A–Z and a–z, but the whole label
		// changes case; any other label stays as it is.
		if (keyvalue.codePointAt(0) >= 65 && keyvalue.codePointAt(0) <= 90) {
			keyvalue = keyvalue.toLowerCase();
		} else if (keyvalue.codePointAt(0) >= 97 && keyvalue.codePointAt(0) <= 122) {
			keyvalue = keyvalue.toUpperCase();
		}
	}

	public void changeSwitchState() {
		switchState = switchState == 1 ?  0 : 1;
	}

}
