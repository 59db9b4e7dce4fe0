package com.bellalor.volume.interfaces;

public interface InputDataValidator {

	/**
	 * title names the field (its hint text); returns whether input is acceptable for it.
	 */
	public boolean isValidInput(String title, String input);

}
