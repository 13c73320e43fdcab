/*
 * Style resource that wraps its JSON properties in a DescriptorReference for FontDescriptor,
 * passing the flag true.
 */
package com.welvinia.monogram.resource;

import com.welvinia.monogram.resource2.DescriptorReference;
import com.welvinia.monogram.resource2.FontDescriptor;

public class StyleResource extends Resource {
    @Override
    public void setJsonProperties(String jsonProperties) {
        setReference(new DescriptorReference(FontDescriptor.class, jsonProperties, true));
    }
}
