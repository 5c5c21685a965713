package com.lornevan.enote.notepad.logic.model.browser;

/**
 * Told when the browser's pages have been read.
 */
public interface ILoadDataObersver {
	void loaded();
}
