/*
 * Abstract base for image, style and brush resources, holding the values read from one ZRESOURCE
 * row together with its palettes. ResourceReader fills each object through the setters. Each
 * subclass differs only in how setJsonProperties turns the JSON text into a DescriptorReference,
 * stored through the protected setReference.
 */
package com.welvinia.monogram.resource;

import com.welvinia.monogram.resource2.DescriptorReference;

public abstract class Resource {
    private int countNew;

    private Palette[] palettes;

    private float thumbnailWidth;

    private int uid;

    private int order;

    private boolean dummy;

    private boolean usesSharedPalettes;

    private boolean slow;

    private DescriptorReference reference;

    public void setCountNew(int countNew) {
        this.countNew = countNew;
    }

    public void setThumbnailWidth(float thumbnailWidth) {
        this.thumbnailWidth = thumbnailWidth;
    }

    protected void setReference(DescriptorReference reference) {

        this.reference = reference;
    }

    /**
     * Subclasses choose the descriptor class and must call setReference with the result.
     */
    public abstract void setJsonProperties(String jsonProperties);

    public boolean isDummy() {
        return dummy;
    }

    public DescriptorReference getReference() {
        return reference;
    }

    public void setDummy(boolean dummy) {
        this.dummy = dummy;
    }

    public void setPalettes(Palette[] palettes) {
        this.palettes = palettes;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setSlow(boolean slow) {
        this.slow = slow;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUsesSharedPalettes(boolean usesSharedPalettes) {
        this.usesSharedPalettes = usesSharedPalettes;
    }

    public int getCountNew() {
        return countNew;
    }

    public int getOrder() {
        return order;
    }

    public float getThumbnailWidth() {
        return thumbnailWidth;
    }

    public int getUid() {
        return uid;
    }

    public boolean usesSharedPalettes() {
        return usesSharedPalettes;
    }

    /**
     * Needs setPalettes to have been called first. Flags [false, true, true] give 1, the first
     * default palette. Flags [false, false] give 0. An empty array gives -1.
     */
    public int getDefaultPaletteIndex() {

        for(int i = 0; i < palettes.length; ++i) {
            if(palettes[i].isDefault()) {
                return i;
            }
        }

        return palettes.length == 0 ? -1 : 0;
    }

    public Palette[] getPalettes() {
        return palettes;
    }
}
