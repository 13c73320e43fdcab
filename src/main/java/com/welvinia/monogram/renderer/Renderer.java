/*
 * Base for the monogram renderers. It holds one TextRenderer, the target bounds and an optional
 * scale cap, and subclasses implement draw by measuring, scaling and centring text through these.
 * The setters only forward to the TextRenderer or copy values, and they return this so calls can
 * be chained. Callers set bounds, font and text info before draw, because each subclass reads them
 * while drawing. Subclasses may swap the TextRenderer's text info during draw.
 */
package com.welvinia.monogram.renderer;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.welvinia.monogram.graphics.Font;
import com.welvinia.monogram.graphics.TextInfo;
import com.welvinia.monogram.graphics.TextRenderer;

public abstract class Renderer {
	/**
	 * Shared by all setters and by subclasses, whose draw methods change its text size.
	 */
	protected final TextRenderer textRenderer = new TextRenderer();
	private RectF bounds = new RectF();
	/**
	 * A value of 0 turns the cap off. Any other value limits the scaled rect to that percentage of
	 * the bounds on each axis.
	 */
	private float scalePercent = 0;
	
	/**
	 * Scales the coordinates about the origin rather than the rect's centre, and returns the
	 * factor actually used. For example, with scalePercent 50 and 200x100 bounds the container is
	 * 100x50. An 80x40 rect at factor 2 becomes 160x80, which is too big, so the factor drops to 2
	 * * min(50/80, 100/160) = 1.25.
	 */
	protected float scaleRect(RectF rect, float scaleFactor, boolean maxScaleToAspect) {
		if (maxScaleToAspect && this.scalePercent != 0) {
			float capFraction = this.scalePercent / 100f;
			
			float containerWidth = capFraction * this.bounds.width();
			float containerHeight = capFraction * this.bounds.height();
			
			float scaledWidth = rect.width() * scaleFactor;
			float scaledHeight = rect.height() * scaleFactor;
			
			if (scaledHeight > containerHeight || scaledWidth > containerWidth)
				scaleFactor *= Math.min(containerHeight / scaledHeight, containerWidth / scaledWidth);
		}
		
		rect.set(rect.left * scaleFactor, rect.top * scaleFactor, rect.right * scaleFactor, rect.bottom * scaleFactor);
		
		return scaleFactor;
	}
	
	/**
	 * Scales the provided rectangle in place by the supplied factor.
	 */
	protected void scaleRect(RectF rect, float scaleFactor) {
		// Passing false skips the scale-percent cap.
		this.scaleRect(rect, scaleFactor, false);
	}
	
	public Renderer setStrokeWidth(float strokeWidth) {
		this.textRenderer.setStrokeWidth(strokeWidth);
		
		return this;
	}
	
	public Renderer setColor(int color) {
		this.textRenderer.setColor(color);
		
		return this;
	}
	
	public Renderer setFont(Font font) {
		this.textRenderer.setFont(font);
		
		return this;
	}
	
	public Renderer setTextInfo(TextInfo textInfo) {
		this.textRenderer.setTextInfo(textInfo);
		
		return this;
	}
	
	public Font getFont() {
		return this.textRenderer.getFont();
	}
	
	public TextInfo getTextInfo() {
		return this.textRenderer.getTextInfo();
	}
	
	/**
	 * Empty hook that each draw calls before rendering the text, with the centred left, right and
	 * top positions.
	 */
	protected void drawBackdrop(Canvas canvas, RectF bounds, float left, float right, float baseline) {
		
	}
	
	public abstract void draw(Canvas canvas);

	public void getBounds(RectF dst) {
		// Copies into dst, so callers cannot change the stored bounds through it.
		dst.set(this.bounds);
	}

	public Renderer setBounds(RectF bounds) {
		// Copies the values, so later changes to the caller's rect have no effect here.
		this.bounds.set(bounds);
		
		return this;
	}
	
	public Renderer setScalePercent(float scalePercent) {
		this.scalePercent = scalePercent;
		
		return this;
	}
}
