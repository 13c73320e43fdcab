// Stand-in for the in-app billing helper library: thrown when Base64 text cannot be decoded.
package com.welvinia.monogram.store.billing;

public class Base64DecodeException extends Exception 
{
	public Base64DecodeException(String message)
	{
		super(message);
	}
}
