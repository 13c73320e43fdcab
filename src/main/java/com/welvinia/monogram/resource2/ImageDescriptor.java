/*
 * Parses the image frames for the default, 3.5-inch iPhone and iPad layouts, each from a group of
 * four keys, along with optional aspect-ratio and tiling flags. load runs the base resource
 * parsing first and then reads each frame group the same way through readFrame. A frame or flag is
 * null when its keys are absent, so callers must handle null getter results.
 */
package com.welvinia.monogram.resource2;

import android.graphics.RectF;

import com.welvinia.monogram.util.JsonUtils;

import org.json.JSONObject;

/**
 * Base for all image descriptors.
 */
public abstract class ImageDescriptor extends ResourceDescriptor {
	private RectF frame, frameIphone35, frameIpad;
	
	private Boolean obeysAspectRatio, shouldTileImage;
	
	/**
	 * Turns an offset and size into edges. For example, x 5, y 10, w 100 and h missing give left
	 * 5, top 10, right 105 and bottom 10. The result is null only if all four keys are missing.
	 */
	private RectF readFrame(JSONObject json, String xName, String yName, String wName, String hName) {
		RectF result;
		
		Float x = JsonUtils.asFloat(json.opt(xName));
		Float y = JsonUtils.asFloat(json.opt(yName));
		Float w = JsonUtils.asFloat(json.opt(wName));
		Float h = JsonUtils.asFloat(json.opt(hName));
		
		if (x == null && y == null && w == null && h == null)
			result = null;
		else {
			result = new RectF();
			result.left = (x == null) ? 0 : x;
			result.top = (y == null) ? 0 : y;
			
			result.right = result.left + ((w == null) ? 0 : w);
			result.bottom = result.top + ((h == null) ? 0 : h);
		}
		
		return result;
	}
	
	public RectF getFrame() {
		return this.frame;
	}

	@Override
	public void load(JSONObject json) {
		super.load(json);
		this.frame = this.readFrame(json, "imageframeleftoffset", "imageframetopoffset", "imageframewidth", "imageframeheight");
		// These keys use the same names as the default frame, with a device suffix added.
		this.frameIphone35 = this.readFrame(json, "imageframeleftoffset_iphone3.5inch", "imageframetopoffset_iphone3.5inch", "imageframewidth_iphone3.5inch", "imageframeheight_iphone3.5inch");
		this.frameIpad = this.readFrame(json, "imageframeleftoffset_ipad", "imageframetopoffset_ipad", "imageframewidth_ipad", "imageframeheight_ipad");
		
		// The Boolean fields stay null when their key yields no value.
		this.obeysAspectRatio = JsonUtils.asBoolean(json.opt("obeysaspectratio"));
		this.shouldTileImage = JsonUtils.asBoolean(json.opt("shouldtileimage"));
	}

	public RectF getFrameIphone35() {
		return frameIphone35;
	}

	public RectF getFrameIpad() {
		return frameIpad;
	}

	public Boolean getObeysAspectRatio() {
		return this.obeysAspectRatio;
	}

	public Boolean getShouldTileImage() {
		return this.shouldTileImage;
	}
}
