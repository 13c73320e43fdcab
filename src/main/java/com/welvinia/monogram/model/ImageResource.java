/*
 * Image layer of a monogram, whose resource name is wrapped in a FontImageDescriptor reference; it
 * adds no fields to Resource.
 */
package com.welvinia.monogram.model;

import com.welvinia.monogram.resource2.DescriptorReference;
import com.welvinia.monogram.resource2.FontImageDescriptor;

public class ImageResource extends Resource {

    @Override
    public void setResourceName(String resourceName) {
        this.setDescriptor(new DescriptorReference(FontImageDescriptor.class, resourceName, true));
    }
}
