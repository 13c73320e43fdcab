/*
 * Holds a JSON string and a descriptor class, and builds the descriptor at most once, on the first
 * getDescriptor or provide call. With readyOnDemand false, nothing is ever built and both calls
 * return null. With it true, the constructor checks that the class has a public no-argument
 * constructor, so a bad type fails early rather than at first use.
 */
package com.welvinia.monogram.resource2;

import com.welvinia.monogram.contract.Descriptor;
import com.welvinia.monogram.contract.DescriptorProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class DescriptorReference implements DescriptorProvider {
	private final Class type;
	private final String json;
	
	private ResourceDescriptor descriptor;
	private boolean loaded;
	
	public DescriptorReference(Class type, String json, boolean readyOnDemand) {
		this.type = type;
		this.json = json;
		
		if (readyOnDemand) {
			this.loaded = false;
			try {
				// Throws IllegalArgumentException here, rather than failing later during lazy
				// loading.
				type.getConstructor();
			} catch (NoSuchMethodException e) {
				throw new IllegalArgumentException("The provided type does not have a default public constructor.");
			}
		} else {
			this.loaded = true; // marks as loaded so no instance is ever constructed
		}
	}
	
	public String getJson() {
		return this.json;
	}
	
	public ResourceDescriptor getDescriptor() {
		// A null json leaves loaded false and returns null on each call. A built descriptor is
		// returned from the cached field.
		if (this.descriptor == null && !this.loaded && this.json != null) {
			try {
				JSONObject jsonObject = new JSONObject(this.json);
				this.descriptor = (ResourceDescriptor)this.type.newInstance();
				this.descriptor.load(jsonObject);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Set even after a failure, so a failed build is never retried.
			this.loaded = true;
		}
		
		return this.descriptor;
	}

	@Override
	public Descriptor provide() {
		return this.getDescriptor();
	}
}
