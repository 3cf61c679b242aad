/*
 * Callers pass lambdas such as in -> in.readAllBytes() to take a whole body as bytes.
 */
package io.zennenex.guardian.client.impl.rest;

import io.zennenex.guardian.common.exception.GuardianClientException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a response body; the stream is closed after it returns.
 */
public interface InputStreamConsumer<T> {

    T consumeInputStream(InputStream inputStream) throws GuardianClientException, IOException;
}
