/*
 * Brush resource that wraps its JSON properties in a DescriptorReference for FontImageDescriptor,
 * passing the flag true.
 */
package com.welvinia.monogram.resource;

import com.welvinia.monogram.resource2.DescriptorReference;
import com.welvinia.monogram.resource2.FontImageDescriptor;

public class BrushResource extends Resource {

    @Override
    public void setJsonProperties(String jsonProperties) {
        setReference(new DescriptorReference(FontImageDescriptor.class, jsonProperties, true));
    }
}
