/*
 * Holds one saved design: its id, its preview, thumbnail and export paths, the version it was
 * created with, and an ordered list of layer resources. It converts to and from JSON, using a
 * numeric resourceType to choose the Resource subclass: 0 for background, 1 for image, 2 for text.
 * parse and the copy constructor both go through readFromJson, and toString returns the toJson
 * output.
 */
package com.welvinia.monogram.model;

import com.welvinia.monogram.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Monogram {

	private Integer monogramId;
	private String previewPath;
	private String thumbnailPath;
	private int versionCreated;
	private String exportPath;
	private List<Resource> resources = new ArrayList<>();

	public Monogram() {
	}

	public Monogram(Monogram source) {
		// Copying through toJson and readFromJson builds new Resource objects, unlike copyFrom,
		// which shares the source's list.
		this.readFromJson(source.toJson());
	}

	public static Monogram parse(String json) {
		Monogram monogram = null;
		if (json != null) {
			try {
				JSONObject source = new JSONObject(json);
				monogram = new Monogram();
				monogram.readFromJson(source);
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
		// Null comes back both for null input and for text that is not a JSON object.
		return monogram;
	}

	public Integer getMonogramId() {
		return this.monogramId;
	}

	public void setMonogramId(Integer monogramId) {
		this.monogramId = monogramId;
	}

	protected void readFromJson(JSONObject json) {
		this.monogramId = JsonUtils.asInteger(json.opt("monogramID"));
		this.previewPath = JsonUtils.asString(json.opt("previewPath"));
		this.thumbnailPath = JsonUtils.asString(json.opt("thumbnailPath"));
		this.exportPath = JsonUtils.asString(json.opt("exportPath"));
		this.versionCreated = json.optInt("versionCreated", 0);
		// Resources.
		this.resources.clear();
		// The list was cleared just before, so reading into an existing object replaces its
		// resources instead of appending to them.
		JSONArray list = json.optJSONArray("resources");
		if (list != null) {
			int count = list.length();
			for (int i = 0; i < count; ++i) {
				JSONObject resourceJSON = list.optJSONObject(i);
				if (resourceJSON != null) {
					Resource resource = null;
					// Entries with a missing or unknown resourceType fall through the switch with
					// resource still null and are dropped, as are array items that are not
					// objects.
					int resourceType = resourceJSON.optInt("resourceType", -1);
					switch (resourceType) {
						case 0: resource = new BackgroundResource(); break;
						case 1: resource = new ImageResource(); break;
						case 2: resource = new TextResource(); break;
					}
					if (resource != null) {
						resource.readFromJson(resourceJSON);
						this.resources.add(resource);
					}
				}
			}
		}
	}

	public String getPreviewPath() {
		return this.previewPath;
	}

	public void setPreviewPath(String previewPath) {
		this.previewPath = previewPath;
	}

	public String getThumbnailPath() {
		return this.thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public int getVersionCreated() {
		return this.versionCreated;
	}

	public void setVersionCreated(int versionCreated) {
		this.versionCreated = versionCreated;
	}

	public void setExportPath(String exportPath) {
		this.exportPath = exportPath;
	}

	public List<Resource> getResources() {
		return this.resources;
	}

	public void copyFrom(Monogram source) {
		this.monogramId = source.monogramId;
		this.previewPath = source.previewPath;
		this.thumbnailPath = source.thumbnailPath;
		this.versionCreated = source.versionCreated;
		this.exportPath = source.exportPath;
		// The resources list is shared, not copied, so later changes to either object's list show
		// up in both.
		this.resources = source.resources;
	}

	/**
	 * Converts the contents of the object into a JSONObject.
	 */
	protected JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("monogramID", this.monogramId);
			json.put("previewPath", this.previewPath);
			json.put("thumbnailPath", this.thumbnailPath);
			json.put("exportPath", this.exportPath);
			json.put("versionCreated", this.versionCreated);
			// Resources.
			JSONArray list = new JSONArray();
			for (Resource resource : this.resources) {
				Integer resourceType = null;
				// Any Resource subclass other than these three gets no type and is left out of the
				// array, so it does not survive a round trip.
				if (resource instanceof BackgroundResource) {
					resourceType = 0;
				}
				else if (resource instanceof ImageResource) {
					resourceType = 1;
				}
				else if (resource instanceof TextResource) {
					resourceType = 2;
				}
				if (resourceType != null) {
					JSONObject resourceJSON = resource.toJson();
					// The type is added after the subclass writes its own fields, so readFromJson
					// can choose the same class again.
					resourceJSON.put("resourceType", resourceType);
					list.put(resourceJSON);
				}
			}
			json.put("resources", list);
		}
		catch (JSONException ex) {
			ex.printStackTrace();
		}
		return json;
	}

	@Override
	public String toString() {
		return this.toJson().toString();
	}

}
