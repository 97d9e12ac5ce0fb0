package com.telnenix.api.school.android;

import java.util.ArrayList;

/**
 * Ordered list of String key/value pairs; duplicate keys are allowed and the insertion order is kept.
 */
public class ClientParameters {

	private final ArrayList<String> mKeys = new ArrayList<String>();
	private final ArrayList<String> mValues = new ArrayList<String>();

	public ClientParameters() {
	}

	public void add(String key, String value) {
		mKeys.add(key);
		mValues.add(value);
	}

	public void addAll(ClientParameters other) {
		if (other == null) {
			return;
		}
		for (int i = 0; i < other.size(); i++) {
			add(other.getKey(i), other.getValue(i));
		}
	}

	public int size() {
		return mKeys.size();
	}

	public String getKey(int location) {
		return mKeys.get(location);
	}

	public String getValue(int location) {
		return mValues.get(location);
	}

	/** The value of the first pair with this key, or null. */
	public String getValue(String key) {
		int i = mKeys.indexOf(key);
		return i < 0 ? null : mValues.get(i);
	}
}
