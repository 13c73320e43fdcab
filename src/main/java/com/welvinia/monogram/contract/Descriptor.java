/*
 * Empty marker type implemented by the descriptor classes that load from JSON.
 */
package com.welvinia.monogram.contract;

public interface Descriptor {
}
