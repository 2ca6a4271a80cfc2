/*
 * Checked exception carrying an optional message, with no cause constructor.
 */
package com.zendetro.mobile.post;

public final class PostException extends Exception {
	public PostException() {
		super();
	}

	public PostException(String err) {
		super(err);
	}
}
