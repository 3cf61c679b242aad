/*
 * Tells the HttpClient never to follow a redirect, so a 302 reaches RestClient as the response
 * itself.
 */
package io.zennenex.guardian.client.impl.rest;

import io.zennenex.guardian.org.apache.http.HttpRequest;
import io.zennenex.guardian.org.apache.http.HttpResponse;
import io.zennenex.guardian.org.apache.http.client.RedirectStrategy;
import io.zennenex.guardian.org.apache.http.client.methods.HttpUriRequest;
import io.zennenex.guardian.org.apache.http.protocol.HttpContext;

/**
 * Follows no redirect, so that RestClient sees a 302 and reports it.
 */
public class ForbidRedirectStrategy implements RedirectStrategy {

    @Override
    public boolean isRedirected(HttpRequest request, HttpResponse response, HttpContext context) {
        // False for every response, whatever its status.
        return false;
    }

    @Override
    public HttpUriRequest getRedirect(HttpRequest request, HttpResponse response, HttpContext context) {
        // Never asked: isRedirected answers false for every response.
        return null;
    }
}
