/*
 * Holds one color palette read from a ZPALETTE row: color slots, flags for free and default, a
 * countNew value and a sort order.
 */
package com.welvinia.monogram.resource;

public class Palette {

    private int countNew;

    /**
     * Ten slots, of which ResourceReader fills 0 to 8. An index outside 0 to 9 throws
     * ArrayIndexOutOfBoundsException.
     */
    private int[] colors = new int[10];

    private int order;

    private boolean isFreePalette;
    private boolean isDefaultPalette;

    public void setCountNew(int countNew) {
        this.countNew = countNew;
    }

    public void setColor(int index, int color) {
        colors[index] = color;
    }

    public void setDefault(boolean isDefault) {
        this.isDefaultPalette = isDefault;
    }

    /**
     * Returns the internal array itself, so changes made by a caller alter this palette.
     */
    public int[] getColors() {
        return colors;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setFree(boolean free) {
        this.isFreePalette = free;
    }

    public boolean isDefault() {
        return isDefaultPalette;
    }

    public boolean isFree() {
        return isFreePalette;
    }

    public int getCountNew() {
        return countNew;
    }

    public int getOrder() {
        return order;
    }

}
