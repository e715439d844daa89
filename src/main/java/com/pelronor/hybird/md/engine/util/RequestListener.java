/*
 * Callbacks for a request: progress counts, success with headers and body, or error with headers
 * and a message.
 */
package com.pelronor.hybird.md.engine.util;

import java.util.Map;

public interface RequestListener {
	
	public void onError(Map<String, String> header, String message);

	public void onSucess(Map<String, Object> header, String content);
	
	public void onProgress(int length, int progress);
	
}
