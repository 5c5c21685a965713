/*
 * Keeps paragraphs in the order they were added, duplicates included; getParagraph(i) reads that
 * order and throws for any index outside 0 to count() - 1.
 */
package com.elnovex.pennable.enote.content;

import java.util.ArrayList;
import java.util.List;

/**
 * The paragraphs of a document, in order.
 */
public class Paragraphs {
	private final List<Paragraph> paragraphs = new ArrayList<Paragraph>();

	public void add(Paragraph paragraph) {
		paragraphs.add(paragraph);
	}

	public int count() {
		return paragraphs.size();
	}

	public Paragraph getParagraph(int index) {
		return paragraphs.get(index);
	}
}
