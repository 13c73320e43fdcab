/*
 * Reads one numbered character-mode group of font settings from JSON, using key names that have
 * the mode number inside them. FontDescriptor builds one for each of modes 2, 3 and 4, and keeps
 * it only when isEmpty is false.
 */
package com.welvinia.monogram.resource2;

import com.welvinia.monogram.contract.Descriptor;
import com.welvinia.monogram.util.JsonUtils;

import org.json.JSONObject;

public class FontCharacterMode implements Descriptor {
	private int mode;
	
	private String fontName;
	private Integer leftOffset, topOffset, unitsPerEm, kerning;
	
	protected FontCharacterMode(int mode) {
		this.mode = mode;
	}
	
	/**
	 * Puts the mode number into the key pattern. For example, mode 3 turns
	 * "font%dcharactermodekerning" into "font3charactermodekerning".
	 */
	private String formatKey(String keyFormat) {
		return String.format(keyFormat, this.mode);
	}

	public void load(JSONObject json) {
		this.fontName = JsonUtils.asString(json.opt(this.formatKey("fontnamefor%dcharactermode")));
		this.leftOffset = JsonUtils.asInteger(json.opt(this.formatKey("font%dcharactermodeleftoffsetinunits")));
		this.topOffset = JsonUtils.asInteger(json.opt(this.formatKey("font%dcharactermodetopoffsetinunits")));
		this.unitsPerEm = JsonUtils.asInteger(json.opt(this.formatKey("font%dcharactermodeunitsperem")));
		this.kerning = JsonUtils.asInteger(json.opt(this.formatKey("font%dcharactermodekerning")));
	}

	/**
	 * True only when every field is null, meaning JsonUtils produced no value for any of the five
	 * keys of this mode.
	 */
	public boolean isEmpty() {
		return this.fontName == null && this.leftOffset == null && this.topOffset == null && this.unitsPerEm == null && this.kerning == null;
	}

	public String getFontName() {
		return fontName;
	}
}
