/*
 * Sizes every drawing from the same three-glyph sample, whatever the user's glyph count, and then
 * renders the user's text at that size. Texts of any length therefore get one shared size for a
 * given box and font. draw needs the font and text info to be set on the shared textRenderer
 * first. It swaps the sample in for measuring and puts the user's text back before rendering.
 */
package com.welvinia.monogram.renderer;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.welvinia.monogram.graphics.Font;
import com.welvinia.monogram.graphics.TextInfo;

public class TripleGlyphRenderer extends Renderer {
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
		this.getTextInfo().glyphCount();
		
		// The glyph indices and their advances come from the current font, so the sample depends
		// on which font is set.
		TextInfo result = new TextInfo(3);
		result.set(0, 52, 0, 0, font.measureGlyphAdvance(52), 0);
		result.set(1, 23, 0, 0, font.measureGlyphAdvance(23), 0);
		result.set(2, 12, 0, 0, font.measureGlyphAdvance(12), 0);
		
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
		
		// The factor can be greater than 1, so the sample always fills the box on its tighter
		// axis.
		float scaleFactor = Math.min(bounds.width() / glyphDims.width(), bounds.height() / glyphDims.height());
		
		// glyphDims is scaled in place, and the possibly capped factor is applied to the int size,
		// which truncates.
		textSize *= this.scaleRect(glyphDims, scaleFactor, true);
		
		this.textRenderer.setTextSize(textSize);
		// The user text is restored so that measureHeight and render use it, while x still comes
		// from the sample's ink.
		this.textRenderer.setTextInfo(userText);
		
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
