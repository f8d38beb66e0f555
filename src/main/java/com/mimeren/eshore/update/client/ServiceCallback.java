/*
 * Work that UpdateServiceClient.execute runs, wrapping its JSON and I/O failures.
 */
package com.mimeren.eshore.update.client;

import java.io.IOException;

import org.json.JSONException;

interface ServiceCallback<T> {
	T call() throws UpdateException, JSONException, IOException;
}
