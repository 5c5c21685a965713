/*
 * Wraps a java.util.HashMap and exposes only a few of its methods, each passing straight through.
 * values() is the inner map's live view, so later puts and removes show up in it.
 */
package com.nj.wellsign.young.verticalScreen.hq.doc.viewer;

import java.util.Collection;
import java.util.HashMap;

class DV_HashMap<K, V> {
	private HashMap<K, V>		mHashMap;
	
	public DV_HashMap( int capacity ) {
		mHashMap = new HashMap<K, V>( capacity );
	}
	
	public V put( K key, V value ) {
		return mHashMap.put( key, value );
	}
	
	public void putAll( DV_HashMap<K, V> src ) {
		mHashMap.putAll( src.mHashMap );
	}
	
	public V get( K key ) {
		return mHashMap.get( key );
	}
	
	public V remove( K key ) {
		return mHashMap.remove( key );
	}
	
	public int size() {
		return mHashMap.size();
	}
	
	public Collection<V> values() {
		return mHashMap.values();
	}
	
	public void clear() {
		mHashMap.clear();
	}
}
