/*
 * Text layer of a monogram: it adds the typed text, stored under "inputText", and wraps its
 * resource name in a FontDescriptor reference.
 */
package com.welvinia.monogram.model;

import com.welvinia.monogram.resource2.DescriptorReference;
import com.welvinia.monogram.resource2.FontDescriptor;
import com.welvinia.monogram.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TextResource extends Resource {

	private String text;

	public String getText() {
		return this.text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	protected void readFromJson(JSONObject json) {
		// super runs first, so the uid, colors and descriptor are set before the text field is
		// read.
		super.readFromJson(json);
		this.text = JsonUtils.asString(json.opt("inputText"));
	}

	@Override
	protected JSONObject toJson() {
		JSONObject json = super.toJson();
		try {
			json.put("inputText", this.text);
		}
		catch (JSONException ex) {
			ex.printStackTrace();
		}
		return json;
	}

	@Override
	public void setResourceName(String resourceName) {
        this.setDescriptor(new DescriptorReference(FontDescriptor.class, resourceName, true));
    }
}
