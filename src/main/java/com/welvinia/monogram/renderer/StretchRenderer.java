/*
 * Fits the text by its advance width from measureWidth rather than its ink width, and shrinks it
 * only when it overflows. If the ink's right edge still runs past the box after that, a second
 * pass reduces the size again and moves the text. The horizontal offset halves glyphDims.left,
 * unlike the other renderers. draw needs the font and text info to be set on the shared
 * textRenderer first.
 */
package com.welvinia.monogram.renderer;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.welvinia.monogram.graphics.Font;

public class StretchRenderer extends Renderer {
	private int computeTextSize(RectF bounds) {
		Font font = this.getFont();
		float scaleFactor = ((float)font.getUnitsPerEm()) / font.getLeading();
		
		// Multiplies the height by units-per-em over leading and caps the result at the width. For
		// example, a factor of 0.8 and a 200x100 box give 80.
		return (int)Math.min(bounds.height() * scaleFactor, bounds.width());
	}
	
	@Override
	public void draw(Canvas canvas) {
		RectF bounds = new RectF();
		RectF glyphDims = new RectF();
		
		this.getBounds(bounds);
		
		int textSize = this.computeTextSize(bounds);
		
		this.textRenderer.setTextSize(textSize);
		this.textRenderer.measureBounds(glyphDims);
		
		float textWidth = this.textRenderer.measureWidth();
		
		float scaleFactor;
		if (textWidth > bounds.width() || glyphDims.height() > bounds.height())
			scaleFactor = Math.min(bounds.width() / textWidth, bounds.height() / glyphDims.height());
		else
			scaleFactor = 1;
		
		// The result of scaleRect, which includes any scale-percent cap, is reused so that
		// textWidth and textSize shrink by the same amount as glyphDims.
		scaleFactor = this.scaleRect(glyphDims, scaleFactor, true);
		
		textWidth *= scaleFactor;
		
		textSize *= scaleFactor;
		
		this.textRenderer.setTextSize(textSize);
		
		float x = (bounds.width() - textWidth) / 2.0f - glyphDims.left / 2.0f;
		// offset is how far the ink's right edge lands past the box width, or 0 if it does not.
		float offset = Math.max(0, x + glyphDims.width() - bounds.width());
		
		if (offset > 0) {
			// For example, width 200, x 10 and ink width 200 give offset 10 and a factor of
			// 200/210 ≈ 0.952. A size of 100 then becomes 95.24 - 4.76 ≈ 90.48, so diffFactor ≈
			// 0.905.
			scaleFactor = bounds.width() / (x + glyphDims.width());
			float newTextSize = textSize * scaleFactor - offset * scaleFactor / 2.0f;
			float diffFactor = newTextSize / textSize;
			
			this.scaleRect(glyphDims, diffFactor);
			// The cast truncates the new size, while glyphDims and x use the untruncated
			// diffFactor.
			this.textRenderer.setTextSize((int)newTextSize);
			
			x = (bounds.width() - textWidth * diffFactor) / 2.0f - glyphDims.left / 2.0f;
		}
		
		// y is computed after any second-pass resize, so it uses the final height.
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
