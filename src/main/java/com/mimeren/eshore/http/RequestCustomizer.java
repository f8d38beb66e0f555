/*
 * Hook that HttpExecutor calls to modify a built request before sending it.
 */
package com.mimeren.eshore.http;

import org.apache.http.client.methods.HttpRequestBase;

public interface RequestCustomizer {
	void customize(HttpRequestBase request);
}
