/*
 * Background layer of a monogram: a Resource that also stores a background path under the
 * "backgroundPath" key, and whose resource name is wrapped in a SimpleImageDescriptor reference.
 */
package com.welvinia.monogram.model;

import com.welvinia.monogram.resource2.DescriptorReference;
import com.welvinia.monogram.resource2.SimpleImageDescriptor;
import com.welvinia.monogram.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundResource extends Resource {

    private String backgroundPath;


    public String getBackgroundPath() {
        return this.backgroundPath;
    }

    public void setBackgroundPath(String backgroundPath) {
        this.backgroundPath = backgroundPath;
    }

    @Override
    protected void readFromJson(JSONObject json) {
        // The base read runs first; it also calls setResourceName, which sets the descriptor
        // before the path is read.
        super.readFromJson(json);
        this.backgroundPath = JsonUtils.asString(json.opt("backgroundPath"));
    }

    @Override
    protected JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("backgroundPath", this.backgroundPath);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return json;
    }

    @Override
    public void setResourceName(String resourceName) {
        this.setDescriptor(new DescriptorReference(SimpleImageDescriptor.class, resourceName, true));
    }
}
