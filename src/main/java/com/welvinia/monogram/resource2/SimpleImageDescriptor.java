/*
 * Image descriptor that has only the base image and resource fields.
 */
package com.welvinia.monogram.resource2;

import org.json.JSONObject;

public class SimpleImageDescriptor extends ImageDescriptor {
	public void load(JSONObject json) {
		super.load(json);
	}
}
