package com.cybelix.update;

import org.json.JSONException;

/**
 * A unit of work run by runRequest, which wraps its failures in UpdateServiceException.
 */
interface UpdateRequest<T> {

    /**
     * Computes a result, or throws an exception if unable to do so.
     * 
     * @return computed result
     * @throws JSONException
     */
    T call() throws JSONException;
}
