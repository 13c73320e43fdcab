/*
 * Reads optional font-feature switches from the top level of a font resource's JSON. These are
 * alternates and contextual alternates as integers, and ligatures, swashes, contextual ligatures
 * and custom kerning as booleans. Each field stays null when JsonUtils gives no value for its key.
 * FontDescriptor uses isEmpty to drop the whole object when no key was found.
 */
package com.welvinia.monogram.resource2;

import com.welvinia.monogram.contract.Descriptor;
import com.welvinia.monogram.util.JsonUtils;

import org.json.JSONObject;

public class FontFeatures implements Descriptor {
	private Integer alternates;
	private Boolean ligatures, swashes;
	private Integer contextualAlternates;
	private Boolean contextualLigatures, customKerning;

	/**
	 * Each call replaces all six fields, including setting to null any field whose key is now
	 * missing.
	 */
	public void load(JSONObject json) {
		this.alternates = JsonUtils.asInteger(json.opt("usealternates"));
		this.ligatures = JsonUtils.asBoolean(json.opt("enableligatures"));
		this.swashes = JsonUtils.asBoolean(json.opt("enableswashes"));
		this.contextualAlternates = JsonUtils.asInteger(json.opt("usecontextualalternates"));
		this.contextualLigatures = JsonUtils.asBoolean(json.opt("enablecontextualligatures"));
		this.customKerning = JsonUtils.asBoolean(json.opt("enablecustomkerning"));
	}

	public boolean isEmpty() {
		// True only when all six fields are null.
		return this.alternates == null && this.ligatures == null && this.swashes == null && this.contextualAlternates == null && this.contextualLigatures == null && this.customKerning == null;
	}

	public Integer getAlternates() {
		return alternates;
	}

	public Boolean getLigatures() {
		return ligatures;
	}

	public Boolean getSwashes() {
		return swashes;
	}

	public Integer getContextualAlternates() {
		return contextualAlternates;
	}

	public Boolean getContextualLigatures() {
		return contextualLigatures;
	}

	public Boolean getCustomKerning() {
		return customKerning;
	}
}
