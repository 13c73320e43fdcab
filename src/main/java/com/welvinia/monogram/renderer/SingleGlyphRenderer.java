/*
 * Works like PlainRenderer, except that text of exactly one glyph starts at 80% of the usual size.
 * Overflowing ink is shrunk to fit the box, and the result is centred. draw needs the font and
 * text info to be set on the shared textRenderer first.
 */
package com.welvinia.monogram.renderer;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.welvinia.monogram.graphics.Font;

public class SingleGlyphRenderer extends Renderer {
	/**
	 * Multiplies the height by units-per-em over leading and caps the result at the width. For
	 * example, a factor of 0.8 and a 200x100 box give 80.
	 */
	private int computeTextSize(RectF bounds) {
		Font font = this.getFont();
		float scaleFactor = ((float)font.getUnitsPerEm()) / font.getLeading();
		
		return (int)Math.min(bounds.height() * scaleFactor, bounds.width());
	}
	
	@Override
	public void draw(Canvas canvas) {
		RectF bounds = new RectF();
		RectF glyphDims = new RectF();
		
		this.getBounds(bounds);
		
		int textSize = this.computeTextSize(bounds);
		
		// Because textSize is an int, the compound assignment truncates: 80 becomes 64, and 81
		// becomes (int)64.8 = 64.
		if (this.getTextInfo().glyphCount() == 1)
			textSize *= 0.8f;
		
		this.textRenderer.setTextSize(textSize);
		this.textRenderer.measureBounds(glyphDims);
		
		float scaleFactor;
		// Text that fits keeps factor 1 and is never enlarged.
		if (glyphDims.width() > bounds.width() || glyphDims.height() > bounds.height())
			scaleFactor = Math.min(bounds.width() / glyphDims.width(), bounds.height() / glyphDims.height());
		else
			scaleFactor = 1;
		
		textSize *= this.scaleRect(glyphDims, scaleFactor, true);
		
		this.textRenderer.setTextSize(textSize);
		
		// Subtracting glyphDims.left centres the ink horizontally, and y centres the measured
		// height.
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
