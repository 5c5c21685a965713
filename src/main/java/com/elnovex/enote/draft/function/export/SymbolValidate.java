package com.elnovex.enote.draft.function.export;

/**
 * Checks file names for the characters a file system does not accept.
 */
public class SymbolValidate {
	private static final String INVALID = "\\/:*?\"<>|";

	public static boolean hasInvalidSymbol(String name) {
		for (int i = 0; i < name.length(); i++) {
			if (INVALID.indexOf(name.charAt(i)) >= 0) {
				return true;
			}
		}
		return false;
	}
}
