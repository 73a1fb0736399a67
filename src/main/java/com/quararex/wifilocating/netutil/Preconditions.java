/*
 * Throws IllegalArgumentException carrying the given message when the object is null.
 */
package com.quararex.wifilocating.netutil;

public abstract class Preconditions {
	public static void checkNotNull(Object obj, String message) {
		if (obj == null)
			throw new IllegalArgumentException(message);
	}
}
