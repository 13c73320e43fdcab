/*
 * Draws the renderer's glyphs centered in its bounds and scaled to fill them. A first text size
 * taken from the bounds is applied to a padded copy of the glyphs. The copy's measured bounds then
 * give the fitting size. The original glyphs are measured again and rendered at that size, so
 * textRenderer is reconfigured in that order.
 */
package com.welvinia.monogram.renderer;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.welvinia.monogram.graphics.Font;
import com.welvinia.monogram.graphics.TextInfo;

public class FitTextRenderer extends Renderer
{
	/**
	 * Converts the area height into text-size units by unitsPerEm/leading, then takes the smaller
	 * of that and the width. For example, unitsPerEm 1000, leading 1250 and a 200x100 area give
	 * min(80, 200) = 80.
	 */
	private int computeTextSize(RectF drawingArea)
	{
		Font font = this.getFont();
		float scalePerPixel = (float)font.getUnitsPerEm() / font.getLeading();
		
		int heightSize = (int)(drawingArea.height() * scalePerPixel);
		int widthSize = (int)drawingArea.width();
		return Math.min(heightSize, widthSize);
	}
	
	/**
	 * Returns a copy of the glyphs padded to at least two with fixed ids and their measured
	 * advances, so a single glyph is sized as if there were two. The matching family and
	 * first-glyph case is copied without padding.
	 */
	private TextInfo buildGlyphs()
	{
		Font font = this.getFont();
		TextInfo origGlyphs = this.getTextInfo();
		
		// One font family keeps its glyphs unchanged
		if (font.getFamilyName().equals("970408759") && 
				origGlyphs.glyphCount() > 0 && origGlyphs.glyphId(0) == 67)
		{
			TextInfo glyphs = new TextInfo(origGlyphs.glyphCount());
			for (int i = 0; i < origGlyphs.glyphCount(); i++)
				glyphs.set(i, origGlyphs.glyphId(i), origGlyphs.offset(i), origGlyphs.advance(i));
			return glyphs;
		}
		else
		{
			int newGlyphCount = Math.max(origGlyphs.glyphCount(), 2);
			TextInfo glyphs = new TextInfo(newGlyphCount);
			int i = 0;
			for (; i < origGlyphs.glyphCount(); i++)
				glyphs.set(i, origGlyphs.glyphId(i), origGlyphs.offset(i), origGlyphs.advance(i));
			// Fill the missing positions with placeholder glyphs
			for (; i < newGlyphCount; i++)
			{
				int glyph;
				switch (i)
				{
					case 0: glyph = 34; break;
					case 1: glyph = 7; break;
					case 2: glyph = 36; break;
					// Never reached, because padding only happens up to two glyphs.
					default: continue;
				}
				glyphs.set(i, glyph, 0,0, font.measureGlyphAdvance(glyph),0);
			}
			return glyphs;
		}
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		Font font = this.getFont();
		TextInfo origGlyphs = this.getTextInfo();
		
		final float FIT_TO_SCALE = 0.7f;
		TextInfo glyphs = this.buildGlyphs();
		
		RectF drawingArea = new RectF();
		RectF glyphBounds = new RectF();
		
		this.getBounds(drawingArea);
		int textSize = this.computeTextSize(drawingArea);
		
		textRenderer.setTextSize(textSize);
		textRenderer.setTextInfo(glyphs);
		textRenderer.measureBounds(glyphBounds);
		
		// Taking the smaller ratio keeps both width and height inside the area.
		float scale = Math.min(drawingArea.width() / glyphBounds.width(),
				drawingArea.height() / glyphBounds.height());
		int newTextSize = (int)(textSize * this.scaleRect(glyphBounds, scale, true));
		
		// One font family is drawn smaller when it has two glyphs
		if (font.getFamilyName().equals("970408759") && 
				origGlyphs.glyphCount() == 2 && origGlyphs.glyphId(0) != 67)
		{
			newTextSize *= FIT_TO_SCALE;
		}
		
		textRenderer.setTextSize(newTextSize);
		// The padded glyphs were used only for sizing, so the originals are measured again at the
		// final size for centering.
		textRenderer.setTextInfo(origGlyphs);
		textRenderer.measureBounds(glyphBounds);
		
		// Subtracting the left bearing centers the ink rather than the drawing origin.
		float x = (drawingArea.width() - glyphBounds.width()) / 2 - glyphBounds.left;
		float y = (drawingArea.height() - textRenderer.measureHeight()) / 2;
		
		this.drawBackdrop(canvas, drawingArea, x, x + glyphBounds.width(), y);
		// Move to render the text relative to the drawing area.
		// Also adjust into the center of the drawing area.
		canvas.save();
		// x and y are relative to the area, so its origin is added. Save and restore keep this
		// translation from affecting later drawing.
		canvas.translate(drawingArea.left + x, drawingArea.top + y);
		textRenderer.render(canvas);
		canvas.restore();
	}
}
