/*
 * Reads the description, type name and file name keys that every resource shares. Subclasses call
 * load through super before reading their own keys.
 */
package com.welvinia.monogram.resource2;

import com.welvinia.monogram.contract.Descriptor;
import com.welvinia.monogram.util.JsonUtils;

import org.json.JSONObject;

/**
 * Base for all descriptors.
 */
public abstract class ResourceDescriptor implements Descriptor {
	private String description, typeName, fileName;
	
	public void load(JSONObject json) {
		this.description = JsonUtils.asString(json.opt("resourcedescription"));
		this.typeName = JsonUtils.asString(json.opt("resourcetypename"));
		// FontDescriptor reads this same key again into its own field.
		this.fileName = JsonUtils.asString(json.opt("resourcefilename"));
	}

	public String getFileName() {
		return this.fileName;
	}
}
