/*
 * Draws the text at 60% of the size PlainRenderer would start from, and shrinks it further only if
 * the measured ink still overflows the box. It then centres the result. draw needs the font and
 * text info to be set on the shared textRenderer first.
 */
package com.welvinia.monogram.renderer;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.welvinia.monogram.graphics.Font;

public class FitRenderer extends Renderer {
	private int computeTextSize(RectF bounds) {
		Font font = this.getFont();
		float scaleFactor = ((float)font.getUnitsPerEm()) / font.getLeading();
		
		// The size is 0.6 times min(height times units-per-em over leading, width). For example, a
		// factor of 0.8 and a 200x100 box give (int)(0.6 * 80) = 48.
		return (int)(0.6f * Math.min(bounds.height() * scaleFactor, bounds.width()));
	}

	@Override
	public void draw(Canvas canvas) {
		RectF bounds = new RectF();
		RectF glyphDims = new RectF();
		
		this.getBounds(bounds);
		
		int textSize = this.computeTextSize(bounds);
		
		this.textRenderer.setTextSize(textSize);
		this.textRenderer.measureBounds(glyphDims);
		
		float scaleFactor;
		// Text that fits is never enlarged, so the 60% starting size is kept.
		if (glyphDims.width() > bounds.width() || glyphDims.height() > bounds.height())
			scaleFactor = Math.min(bounds.width() / glyphDims.width(), bounds.height() / glyphDims.height());
		else
			scaleFactor = 1;
		
		// The returned factor may be smaller than the one passed in when the scale-percent cap
		// applies. Because textSize is an int, the product is truncated.
		textSize *= this.scaleRect(glyphDims, scaleFactor, true);
		
		this.textRenderer.setTextSize(textSize);
		
		// Subtracting glyphDims.left centres the ink horizontally, and y centres the measured
		// height vertically.
		float x = (bounds.width() - glyphDims.width()) / 2.0f - glyphDims.left;
		float y = (bounds.height() - this.textRenderer.measureHeight()) / 2.0f;
		
		float left = x;
		float right = left + glyphDims.width();
		float baseline = y;
		
		this.drawBackdrop(canvas, bounds, left, right, baseline);
		
		// save and restore keep the translation from staying on the caller's canvas.
		canvas.save();
		canvas.translate(bounds.left + x, bounds.top + y);
		this.textRenderer.render(canvas);
		canvas.restore();
	}
}
