/*
 * Checked exception type offering a message-less constructor and one taking a message.
 */
package com.fenreren.tianyi.plugin.post;

public class LawlessDataDirectionException extends Exception {
	private static final long serialVersionUID = 1L;

	public LawlessDataDirectionException() {
		super();
	}

	public LawlessDataDirectionException(String message) {
		super(message);
	}

}
