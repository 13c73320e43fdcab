/*
 * Sizes the drawing from a fixed sample run of two, three or four glyphs, picked by how many
 * glyphs the user's text has, and then draws the user's own text at that size. As a result, texts
 * with the same glyph count get the same size, whatever their glyphs are. draw needs the font and
 * text info to be set on the shared textRenderer first. It switches that renderer to the sample to
 * measure, then switches it back to the user text to render.
 */
package com.welvinia.monogram.renderer;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.welvinia.monogram.graphics.Font;
import com.welvinia.monogram.graphics.TextInfo;

public class AlternatesRenderer extends Renderer {
	/**
	 * Turns the box height into a text size by multiplying it by units-per-em over leading, then
	 * caps the result at the box width. For example, with unitsPerEm 1000 and leading 1250 the
	 * factor is 0.8, so a 200x100 box gives min(80, 200) = 80.
	 */
	private int computeTextSize(RectF bounds) {
		Font font = this.getFont();
		float scaleFactor = ((float)font.getUnitsPerEm()) / font.getLeading();
		
		return (int)Math.min(bounds.height() * scaleFactor, bounds.width());
	}
	
	private TextInfo createTextInfo() {
		Font font = this.getFont();
		TextInfo original = this.getTextInfo();
		
		// A count of 0, 1 or 2 uses the two-glyph sample, and counts of 3 and 4 use their own
		// samples.
		int numberOfGlyphs = Math.max(original.glyphCount(), 2);
		TextInfo result = new TextInfo(numberOfGlyphs);
		
		if (numberOfGlyphs <= 2) {
			result.set(0, 27, 0, 0, font.measureGlyphAdvance(27), 0);
			result.set(1, 1, 0, 0, font.measureGlyphAdvance(1), 0);
		}
		
		if (numberOfGlyphs == 3) {
			result.set(0, 52, 0, 0, font.measureGlyphAdvance(52), 0);
			result.set(1, 23, 0, 0, font.measureGlyphAdvance(23), 0);
			result.set(2, 12, 0, 0, font.measureGlyphAdvance(12), 0);
		} else if (numberOfGlyphs == 4) {
			result.set(0, 63, 0, 0, font.measureGlyphAdvance(63), 0);
			result.set(1, 33, 0, 0, font.measureGlyphAdvance(33), 0);
			result.set(2, 17, 0, 0, font.measureGlyphAdvance(17), 0);
			result.set(3, 7, 0, 0, font.measureGlyphAdvance(7), 0);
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
		
		// Unlike PlainRenderer, this factor can be greater than 1, so a small sample is enlarged
		// until it fills the box. For example, a 100x40 sample in a 200x100 box gives min(2, 2.5)
		// = 2.
		float scaleFactor = Math.min(bounds.width() / glyphDims.width(), bounds.height() / glyphDims.height());
		
		// scaleRect resizes glyphDims in place and may lower the factor to respect the
		// scale-percent cap. Because textSize is an int, the compound assignment truncates the
		// product.
		textSize *= this.scaleRect(glyphDims, scaleFactor, true);
		
		this.textRenderer.setTextSize(textSize);
		// The user's text goes back in only after sizing, so it is drawn at the size that fits the
		// sample.
		this.textRenderer.setTextInfo(userText);
		
		// Subtracting glyphDims.left centres the sample's ink rather than its origin, while y
		// centres the measured height of the user text.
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
