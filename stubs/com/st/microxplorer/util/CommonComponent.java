/*
 * Stand-in for the host program, which is not part of this project: the registry of common
 * component providers.
 */
package com.st.microxplorer.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Common component providers, by name
 */
public class CommonComponent {
	private static Map<String, CommonComponentProvider> providers = new HashMap<String, CommonComponentProvider>();

	/**
	 * Register a provider; it replaces any earlier one of that name
	 */
	public static void addProvider(String name, CommonComponentProvider provider) {
		providers.put(name, provider);
	}

	/**
	 * @return the provider of that name, null when there is none
	 */
	public static CommonComponentProvider getProvider(String name) {
		return providers.get(name);
	}
}
