/*
 * Sizes the drawing from a fixed sample glyph run and then renders the user's text at that size.
 * Text of fewer than three glyphs uses a two-glyph sample, and longer text uses a three-glyph
 * sample. draw needs the font and text info to be set on the shared textRenderer first. It
 * temporarily puts the sample on that renderer for measuring, then restores the user text before
 * drawing.
 */
package com.welvinia.monogram.renderer;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.welvinia.monogram.graphics.Font;
import com.welvinia.monogram.graphics.TextInfo;

public class LigatureRenderer extends Renderer {
	/**
	 * Multiplies the height by units-per-em over leading and caps the result at the width. For
	 * example, a factor of 0.8 and a 200x100 box give 80.
	 */
	private int computeTextSize(RectF bounds) {
		Font font = this.getFont();
		float scaleFactor = ((float)font.getUnitsPerEm()) / font.getLeading();
		
		return (int)Math.min(bounds.height() * scaleFactor, bounds.width());
	}
	
	private TextInfo createTextInfo() {
		Font font = this.getFont();
		TextInfo original = this.getTextInfo();
		
		TextInfo result;
		// Counts of 0, 1 and 2 all take the two-glyph branch, and any count of 3 or more takes the
		// three-glyph branch.
		if (original.glyphCount() < 3) {
			result = new TextInfo(2);
			result.set(0, 32, 0, 0, font.measureGlyphAdvance(32), 0);
			result.set(1, 6, 0, 0, font.measureGlyphAdvance(6), 0);
		} else {
			result = new TextInfo(3);
			result.set(0, 64, 0, 0, font.measureGlyphAdvance(64), 0);
			result.set(1, 32, 0, 0, font.measureGlyphAdvance(32), 0);
			result.set(2, 16, 0, 0, font.measureGlyphAdvance(16), 0);
		}
		
		return result;
	}

	@Override
	public void draw(Canvas canvas) {
		TextInfo userText = this.getTextInfo();
		TextInfo sample = this.createTextInfo();
		
		RectF bounds = new RectF();
		RectF glyphDims = new RectF();
		
		this.getBounds(bounds);
		
		int textSize = this.computeTextSize(bounds);
		
		this.textRenderer.setTextSize(textSize);
		this.textRenderer.setTextInfo(sample);
		this.textRenderer.measureBounds(glyphDims);
		
		// This factor can be greater than 1, so the sample is always stretched or shrunk until it
		// touches the box on one axis. For example, a 50x40 sample in a 200x100 box scales by
		// min(4, 2.5) = 2.5.
		float scaleFactor = Math.min(bounds.width() / glyphDims.width(), bounds.height() / glyphDims.height());
		
		// scaleRect also resizes glyphDims, which the centring below uses. Because textSize is an
		// int, the product is truncated.
		textSize *= this.scaleRect(glyphDims, scaleFactor, true);
		
		this.textRenderer.setTextSize(textSize);
		// The user text is restored before measureHeight and render, so the vertical centring uses
		// the user text.
		this.textRenderer.setTextInfo(userText);
		
		// The horizontal position comes from the sample's scaled ink bounds, not from the user
		// text.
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
