/*
 * Loads a font resource's settings from JSON. These are the common resource fields, font name,
 * input type, scaling and stroke values, three optional character-mode groups and an optional
 * feature set. Each group is parsed from the same JSON object and then set to null when none of
 * its keys gave a value. Callers can therefore treat a null getter result as meaning the group is
 * absent. load must run before the getters, which return only what the last load stored.
 */
package com.welvinia.monogram.resource2;

import com.welvinia.monogram.util.JsonUtils;

import org.json.JSONObject;

public class FontDescriptor extends ResourceDescriptor {
	private String resourceFileName, fontName, inputType, specialFrameCharacter;
	private Float scaleFactor, strokeWidth, maximumScale;
	
	private FontCharacterMode mode2, mode3, mode4;
	private FontFeatures features;
	
	@Override
	public void load(JSONObject json) {
		// Loads the shared resource fields first. resourcefilename is then read again into this
		// class's own field for getBaseName.
		super.load(json);
		
		this.fontName = JsonUtils.asString(json.opt("fontname"));
		this.inputType = JsonUtils.asString(json.opt("fontinputtype"));
		this.specialFrameCharacter = JsonUtils.asString(json.opt("fontspecialframecharacter"));
		this.scaleFactor = JsonUtils.asFloat(json.opt("fontscalefactor"));
		this.strokeWidth = JsonUtils.asFloat(json.opt("strokewidth"));
		this.maximumScale = JsonUtils.asFloat(json.opt("maximumscale"));
		this.resourceFileName = JsonUtils.asString(json.opt("resourcefilename"));
		
		this.mode2 = new FontCharacterMode(2);
		this.mode2.load(json);
		// An empty group becomes null, so getMode2 returns null instead of an object with all-null
		// fields.
		if (this.mode2.isEmpty())
			this.mode2 = null;
		
		this.mode3 = new FontCharacterMode(3);
		this.mode3.load(json);
		if (this.mode3.isEmpty())
			this.mode3 = null;
		
		this.mode4 = new FontCharacterMode(4);
		this.mode4.load(json);
		if (this.mode4.isEmpty())
			this.mode4 = null;
		
		// The feature keys are read from the top level of the same JSON object, not from a nested
		// one.
		this.features = new FontFeatures();
		this.features.load(json);
		if (this.features.isEmpty())
			this.features = null;
	}

	public String getFontName() {
		return fontName;
	}

	public String getInputType() {
		return this.inputType;
	}
	
	public String getBaseName() {
		// Drops the last four characters. For example, "script.ttf" gives "script". A name of four
		// characters or fewer gives "".
		return (this.resourceFileName.length() > 4) ? this.resourceFileName.substring(0, this.resourceFileName.length() - 4) : "";
	}

	public Float getStrokeWidth() {
		return strokeWidth;
	}
	
	public Float getMaximumScale() {
		return maximumScale;
	}

	public FontCharacterMode getMode2() {
		return mode2;
	}

	public FontCharacterMode getMode3() {
		return mode3;
	}

	public FontCharacterMode getMode4() {
		return mode4;
	}

	public FontFeatures getFeatures() {
		return features;
	}
}
