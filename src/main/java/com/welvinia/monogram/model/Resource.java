/*
 * Base for the layers of a monogram: a numeric uid, a DescriptorReference whose kind each subclass
 * picks in setResourceName, and an optional array of colors. readFromJson and toJson handle these
 * shared keys, and subclasses extend both by calling super first.
 */
package com.welvinia.monogram.model;

import com.welvinia.monogram.resource2.DescriptorReference;
import com.welvinia.monogram.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Resource {

	private Integer uid;
	private DescriptorReference descriptor;
	private int[] colors;

	protected void setDescriptor(DescriptorReference descriptor) {
		this.descriptor = descriptor;
	}

	public abstract void setResourceName(String resourceName);

	public Integer getUid() {
		return this.uid;
	}

	public void setUid(Integer uid) {
		this.uid = uid;
	}

	public DescriptorReference getDescriptor() {
		return this.descriptor;
	}

	protected void readFromJson(JSONObject json) {
		this.uid = JsonUtils.asInteger(json.opt("uid"));
		// The stored "jsonProperties" string is handed to setResourceName, so the subclass decides
		// which descriptor class wraps it.
		this.setResourceName(JsonUtils.asString(json.opt("jsonProperties")));
		JSONArray list = json.optJSONArray("colors");
		// Without a "colors" array the existing colors stay as they were; entries that are not
		// numbers read as 0.
		if (list != null) {
			int count = list.length();
			this.colors = new int[count];
			for (int i = 0; i < count; ++i) {
				this.colors[i] = list.optInt(i, 0);
			}
		}
	}

	public int[] getColors() {
		return this.colors;
	}

	public void setColors(int[] colors) {
		this.colors = colors;
	}

	/**
	 * Converts the contents of the object into a JSONObject.
	 */
	protected JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// Null fields are left out rather than written, so a resource with no uid, descriptor
			// JSON or colors produces fewer keys.
			if (this.uid != null) {
				json.put("uid", this.uid);
			}
			if (this.descriptor != null && this.descriptor.getJson() != null) {
				json.put("jsonProperties", this.descriptor.getJson());
			}
			if (this.colors != null) {
				JSONArray list = new JSONArray();
				for (int color : this.colors) {
					list.put(color);
				}
				json.put("colors", list);
			}
		}
		catch (JSONException ex) {
			ex.printStackTrace();
		}
		return json;
	}

}
