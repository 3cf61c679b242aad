/*
 * Calls take urls relative to the server's base url; request bodies go out and answers come back
 * as JSON. An InputStreamConsumer reads a raw body such as keytab bytes, a TypeReference names the
 * JSON type to bind, and the void forms return nothing. Failures arrive as
 * GuardianClientException.
 */
package io.zennenex.guardian.client.impl.rest;

import io.zennenex.guardian.com.fasterxml.jackson.core.type.TypeReference;
import io.zennenex.guardian.common.exception.GuardianClientException;

/**
 * REST calls on a url relative to the server's base url; bodies and answers are JSON.
 */
public interface IRestClient {

    <T> T get(String url, InputStreamConsumer<T> processor) throws GuardianClientException;

    <T> T get(String url, TypeReference<T> requestedType) throws GuardianClientException;

    void post(String url) throws GuardianClientException;

    void post(String url, Object input) throws GuardianClientException;

    <T> T post(String url, Object input, InputStreamConsumer<T> processor) throws GuardianClientException;

    <T> T post(String url, Object input, TypeReference<T> requestedType) throws GuardianClientException;

    void put(String url) throws GuardianClientException;

    void put(String url, Object input) throws GuardianClientException;

    <T> T put(String url, Object input, TypeReference<T> requestedType) throws GuardianClientException;

    void delete(String url) throws GuardianClientException;

    void delete(String url, Object input) throws GuardianClientException;
}
