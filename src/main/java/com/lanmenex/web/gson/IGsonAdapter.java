/*
 * Reports the exact class that GsonHelper should register an adapter object for.
 */
package com.lanmenex.web.gson;

import org.eclipse.jdt.annotation.NonNull;

public interface IGsonAdapter {
	@NonNull
	public Class<?> getAdaptClass();
}
