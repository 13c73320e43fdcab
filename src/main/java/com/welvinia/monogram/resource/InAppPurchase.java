/*
 * Pairs a purchase code with the resource ids linked to it. ResourceReader fills both. The array
 * is stored and returned as given, not copied.
 */
package com.welvinia.monogram.resource;

public class InAppPurchase {

    private String code;
    private int[] resourceIds;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setResourceIds(int[] resourceIds) {
        this.resourceIds = resourceIds;
    }

    public int[] getResourceIds() {
        return resourceIds;
    }
}
