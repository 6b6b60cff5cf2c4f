/*
 * Maps keys to values in two layers. A strong LinkedHashMap keeps the 16 most recently accessed
 * entries. A HashMap of weak references lets the garbage collector reclaim any value not held
 * elsewhere. Each put and get first drains the reference queue to drop entries whose values were
 * collected, reporting each one to an optional eviction listener.
 */
package com.valreren.galaxy.space.lock.screen;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class WeakCache<K, V> {

	private static final class WeakEntry<K, V> extends WeakReference<V> {

		K key;

		@SuppressWarnings("unchecked")
		public WeakEntry(K k, V v, ReferenceQueue q) {

			super(v, q);
			key = k;
		}
	}

	public interface EvictionListener {

		void onEvicted(Object o);
	}

	private EvictionListener evictionListener;
	
	private final HashMap<K, WeakEntry<K, V>> entries = new HashMap<K, WeakEntry<K, V>>();
	
	public void setEvictionListener(EvictionListener l) {
		evictionListener = l;
	}
	
	private void expungeStaleEntries() {

		for (WeakEntry entry = (WeakEntry) queue.poll(); entry != null; entry = (WeakEntry) queue
				.poll()) {
			
			if (evictionListener != null) {
				// A weak reference is already cleared when it reaches the queue, so the listener
				// may receive null here.
				evictionListener.onEvicted(entry.get());
			}

			// Removes by key only while the key still maps to this entry, not to a newer one.
			if (entries.get(entry.key) == entry)
				entries.remove(entry.key);
		}
	}

	private ReferenceQueue<V> queue = new ReferenceQueue<V>();

	/**
	 * Access order (true) plus removeEldestEntry keep at most 16 values strongly reachable; for
	 * example, a 17th distinct key pushes out the least recently used one.
	 */
	private final HashMap<K, V> recent = new LinkedHashMap<K, V>(16, 0.75F,
			true) {

		@Override
		protected boolean removeEldestEntry(
				Map.Entry<K, V> eldest) {
			return size() > 16;
		}
	};

	public synchronized V put(K k, V v) {
		expungeStaleEntries();

		recent.put(k, v);

		WeakEntry<K, V> previous = entries
				.put(k, new WeakEntry<K, V>(k, v, queue));

		// Returns the previous value only if it has not been collected yet.
		return previous != null ? previous.get() : null;
	}

	public synchronized V get(K k) {
		expungeStaleEntries();

		// The strong map is checked first; on a miss, the weak map may still return the value if
		// the collector has not reclaimed it.
		V v = recent.get(k);

		if (v == null) {

			WeakEntry<K, V> entry = entries.get(k);
			v = entry == null ? null : entry.get();
		}

		return v;
	}

}
