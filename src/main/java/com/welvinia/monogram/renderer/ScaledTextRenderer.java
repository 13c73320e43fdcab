/*
 * Draws the renderer's text centered in its bounds at 60% of a size derived from them. The size
 * shrinks further only when the measured glyph bounds overflow the area.
 */
package com.welvinia.monogram.renderer;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.welvinia.monogram.graphics.Font;

public class ScaledTextRenderer extends Renderer
{
	/**
	 * Converts height by unitsPerEm/leading, takes the smaller of that and the width, and keeps
	 * 60% of it. For example, a factor of 0.8 on a 200x100 area gives min(80, 200) * 0.6 = 48.
	 */
	private int computeTextSize(RectF drawingArea)
	{
		Font font = this.getFont();
		float scalePerPixel = (float)font.getUnitsPerEm() / font.getLeading();
		
		float heightSize = drawingArea.height() * scalePerPixel;
		float widthSize = drawingArea.width();
		return (int)(Math.min(heightSize, widthSize) * 0.6f);
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		RectF drawingArea = new RectF();
		RectF glyphBounds = new RectF();
		
		this.getBounds(drawingArea);
		int textSize = this.computeTextSize(drawingArea);
		
		textRenderer.setTextSize(textSize);
		textRenderer.measureBounds(glyphBounds);
		
		// The scale stays 1 when the text already fits, so the text is never enlarged beyond the
		// initial size.
		float scale = 1;
		if (glyphBounds.width() > drawingArea.width() || glyphBounds.height() > drawingArea.height())
		{
			scale = Math.min(drawingArea.width() / glyphBounds.width(), 
					drawingArea.height() / glyphBounds.height());
		}
		
		int newTextSize = (int)(textSize * this.scaleRect(glyphBounds, scale, true));
		
		textRenderer.setTextSize(newTextSize);
		
		float x = (drawingArea.width() - glyphBounds.width()) / 2 - glyphBounds.left;
		float y = (drawingArea.height() - textRenderer.measureHeight()) / 2;
		
		this.drawBackdrop(canvas, drawingArea, x, x + glyphBounds.width(), y);
		// Move to render the text relative to the drawing area.
		// Also adjust into the center of the drawing area.
		canvas.save();
		canvas.translate(drawingArea.left + x, drawingArea.top + y);
		textRenderer.render(canvas);
		canvas.restore();
	}
}
