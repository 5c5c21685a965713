package com.elnovex.enote.draft.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A map that keeps its entries in the order they were put and reaches them by index too; putting
 * a key again replaces its value in place.
 */
public class SortHashMap<K, V> {
	private final List<K> keys = new ArrayList<K>();
	private final List<V> values = new ArrayList<V>();

	public void put(K key, V value) {
		int index = keys.indexOf(key);
		if (index >= 0) {
			values.set(index, value);
		} else {
			keys.add(key);
			values.add(value);
		}
	}

	public int size() {
		return keys.size();
	}

	public K getKey(int index) {
		return keys.get(index);
	}

	public V getValueByIndex(int index) {
		return values.get(index);
	}

	/** The index of the first entry with that value, or 0 (the first entry) when none has it. */
	public int getIndexByValue(V value) {
		return Math.max(0, values.indexOf(value));
	}
}
