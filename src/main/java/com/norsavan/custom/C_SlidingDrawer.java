/*
 * Replaces SlidingDrawer's default drawing so that the handle is drawn plainly, while the content
 * is clipped to a band ending at the drawer's bottom and shifted down by an offset derived from
 * the content height and the handle position.
 */
package com.norsavan.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SlidingDrawer;

public class C_SlidingDrawer extends SlidingDrawer {

	private static final String UNUSED="unused";

	public C_SlidingDrawer(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);

	}

	public C_SlidingDrawer(Context paramContext, AttributeSet paramAttributeSet,
			int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);

	}

	@SuppressWarnings(UNUSED)
	@Override
	protected void dispatchDraw(Canvas paramCanvas) {
		float translateX=0;
		View handle = getHandle();
		View content = getContent();
		long drawingTime = getDrawingTime();
		// The handle is drawn before save(), so the clip and translations below affect only the
		// content.
		drawChild(paramCanvas, handle, drawingTime);
		paramCanvas.save();
		int m_Bottom = getBottom();
		int c_height = content.getHeight()>>1;
		int v_Bottom = handle.getBottom();
		int total_Bottom = m_Bottom - v_Bottom;
		// Worked example: content height 400 gives 200; drawer bottom 800 and handle bottom 100
		// give 700; 200 - 700 + 2 = -498 becomes the clip top and the content offset.
		c_height = c_height - total_Bottom + 2;
		int h_right = handle.getRight();
		paramCanvas.clipRect(0, c_height, h_right, m_Bottom);
		if (isMoving()) {
			int h_Bottom = handle.getBottom();
			// Addition binds tighter than the shift, so this is (h_Bottom + 2) / 2, for example
			// 100 gives 51; it adds to the translation below.
			float translateYMoving = h_Bottom + 2 >> 1;
			paramCanvas.translate(translateX, translateYMoving);
		}
		float contentOffset=c_height;
		paramCanvas.translate(translateX, contentOffset);
		/** 画入content */
		drawChild(paramCanvas, content, drawingTime);
		// Undoes both the clip and every translation.
		paramCanvas.restore();
	}

}
