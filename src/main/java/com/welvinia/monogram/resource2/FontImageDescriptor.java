/*
 * Adds a font frame rectangle to an image descriptor. It is read from four offset and size keys,
 * after the base image fields are loaded.
 */
package com.welvinia.monogram.resource2;

import android.graphics.RectF;

import com.welvinia.monogram.util.JsonUtils;

import org.json.JSONObject;

public class FontImageDescriptor extends ImageDescriptor {
	private RectF fontFrame;
	
	public FontImageDescriptor() {
		// This default is replaced by load, which sets either null or a new rect.
		this.fontFrame = new RectF();
	}
	
	@Override
	public void load(JSONObject json) {
		super.load(json);
		
		Float x = JsonUtils.asFloat(json.opt("fontframeleftoffset"));
		Float y = JsonUtils.asFloat(json.opt("fontframetopoffset"));
		Float w = JsonUtils.asFloat(json.opt("fontframewidth"));
		Float h = JsonUtils.asFloat(json.opt("fontframeheight"));
		
		// If all four keys are missing, the frame is null. Otherwise each missing part counts as
		// 0: x 10, y 20, w 50 and no h give the rect (10, 20, 60, 20).
		if (x == null && y == null && w == null && h == null)
			this.fontFrame = null;
		else {
			this.fontFrame = new RectF();
			this.fontFrame.left = (x == null) ? 0 : x;
			this.fontFrame.top = (y == null) ? 0 : y;
			
			this.fontFrame.right = this.fontFrame.left + ((w == null) ? 0 : w);
			this.fontFrame.bottom = this.fontFrame.top + ((h == null) ? 0 : h);
		}
	}
	
	public RectF getFontFrame() {
		return this.fontFrame;
	}
}
