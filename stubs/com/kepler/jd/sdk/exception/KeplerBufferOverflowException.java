package com.kepler.jd.sdk.exception;

/** Stand-in for the JD Kepler SDK's exception type. */
public class KeplerBufferOverflowException extends Exception {
	public KeplerBufferOverflowException(String message) {
		super(message);
	}
}
