package com.galdemex.common.base;

/**
 * Argument checks in the style of com.google.common.base.Preconditions.
 */
public final class Preconditions {

	private Preconditions() {
	}

	/**
	 * Returns reference, or throws NullPointerException with errorMessage when it is null.
	 */
	public static <T> T checkNotNull(T reference, Object errorMessage) {
		if (reference == null) {
			// String.valueOf turns a null errorMessage into the text "null" instead of failing.
			throw new NullPointerException(String.valueOf(errorMessage));
		}
		return reference;
	}
}
