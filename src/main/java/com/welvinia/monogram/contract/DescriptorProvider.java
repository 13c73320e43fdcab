/*
 * Gives a caller a Descriptor without revealing how or when it gets built.
 */
package com.welvinia.monogram.contract;

public interface DescriptorProvider {
	public Descriptor provide();
}
