package com.greedygame.android.exceptions;

public class FileCorruptException extends Exception {

	/**
	 * Fixed, so the serialized form stays the same.
	 */
	private static final long serialVersionUID = -2871410478413374720L;

	public FileCorruptException(String message) {
		super(message);
	}

}
