/*
 * Image resource that wraps its JSON properties in a DescriptorReference for
 * SimpleImageDescriptor, passing the flag true.
 */
package com.welvinia.monogram.resource;

import com.welvinia.monogram.resource2.DescriptorReference;
import com.welvinia.monogram.resource2.SimpleImageDescriptor;

public class ImageResource extends Resource {

    @Override
    public void setJsonProperties(String jsonProperties) {
        setReference(new DescriptorReference(SimpleImageDescriptor.class, jsonProperties, true));
    }
}
