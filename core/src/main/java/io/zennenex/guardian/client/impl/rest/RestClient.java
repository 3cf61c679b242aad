/*
 * Sends JSON REST calls over a pooled HttpClient to a list of interchangeable base URLs and fails
 * over between them. Each public get, post, put or delete picks a response handler and hands it to
 * requestWithHA. That method walks the base URLs starting from the last one that answered, retries
 * locally on a few connection errors, and turns non-success statuses into GuardianClientException
 * through processFailure. Response bodies are either discarded, parsed into a TypeReference, or
 * streamed to a caller's consumer. loginSpnego uses the same rotation and the same cookie store,
 * so cookies it obtains go out with later requests, and a lock makes concurrent callers wait for
 * one login.
 */
package io.zennenex.guardian.client.impl.rest;

import io.zennenex.guardian.client.impl.auth.SpnegoAuthenticator;

import io.zennenex.guardian.com.fasterxml.jackson.core.type.TypeReference;
import io.zennenex.guardian.com.fasterxml.jackson.databind.ObjectMapper;
import io.zennenex.guardian.common.exception.GuardianClientException;
import io.zennenex.guardian.org.apache.http.HttpEntity;
import io.zennenex.guardian.org.apache.http.HttpResponse;
import io.zennenex.guardian.org.apache.http.NoHttpResponseException;
import io.zennenex.guardian.org.apache.http.client.CookieStore;
import io.zennenex.guardian.org.apache.http.client.HttpClient;
import io.zennenex.guardian.org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import io.zennenex.guardian.org.apache.http.client.methods.HttpGet;
import io.zennenex.guardian.org.apache.http.client.methods.HttpPost;
import io.zennenex.guardian.org.apache.http.client.methods.HttpPut;
import io.zennenex.guardian.org.apache.http.client.methods.HttpRequestBase;
import io.zennenex.guardian.org.apache.http.conn.ConnectionPoolTimeoutException;
import io.zennenex.guardian.org.apache.http.conn.scheme.PlainSocketFactory;
import io.zennenex.guardian.org.apache.http.conn.scheme.Scheme;
import io.zennenex.guardian.org.apache.http.conn.scheme.SchemeRegistry;
import io.zennenex.guardian.org.apache.http.conn.ssl.SSLSocketFactory;
import io.zennenex.guardian.org.apache.http.cookie.Cookie;
import io.zennenex.guardian.org.apache.http.entity.ContentType;
import io.zennenex.guardian.org.apache.http.entity.StringEntity;
import io.zennenex.guardian.org.apache.http.impl.client.BasicCookieStore;
import io.zennenex.guardian.org.apache.http.impl.client.DefaultHttpClient;
import io.zennenex.guardian.org.apache.http.impl.conn.PoolingClientConnectionManager;
import io.zennenex.guardian.org.apache.http.params.BasicHttpParams;
import io.zennenex.guardian.org.apache.http.params.HttpParams;
import io.zennenex.guardian.org.apache.http.protocol.BasicHttpContext;
import io.zennenex.guardian.org.apache.http.protocol.HttpContext;
import io.zennenex.guardian.org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wrapper on apache httpclient library, provides methods for making
 * REST call in GET, PUT, POST and DELETE and conversion between JSON and POJO.
 *
 * RestClient will automatically fail over to next baseUrl if a request
 * is met with certain exception.
 */
public class RestClient implements IRestClient {

    private static final Logger LOG = LoggerFactory.getLogger(RestClient.class);
    private static final ContentType DEFAULT_CONTENT_TYPE = ContentType.APPLICATION_JSON;
    private static final int HTTP_OK = 200;
    private static final int HTTP_CREATED = 201;
    private static final int HTTP_UNAUTH = 401;
    private static final int HTTP_FORBIDDEN = 403;
    /**
     * Only 200 and 201 count as success in requestWithHA; a 302 is reported as an error carrying
     * 302 rather than handled as a response.
     */
    private static final int HTTP_REDIRECTION = 302;
    /**
     * Retry again and again until this number is depleted for certain errors
     */
    private static final int LOCAL_RETRY_TIMES = 5;

    /**
     * Shared by every request and by SPNEGO login; it is attached to each request's context in
     * getStatusAndHttpEntity rather than to the client itself.
     */
    private CookieStore cookieStore;
    private HttpClient httpClient;
    private final ObjectMapper jsonParser;
    private final List<String> baseUrls;
    /**
     * Fixed at construction from the list size; every rotation below visits exactly this many base
     * URLs.
     */
    private final int numOfNodes;
    /**
     * Index of the base URL that last produced any HTTP response, success or error; each call
     * starts its rotation here. Example: with 3 URLs and firstAvailable 2 the order is 2, 0, 1.
     */
    private int firstAvailable = 0;
    private SpnegoAuthenticator spnegoAuthenticator;

    /**
     * Fair lock guarding spnegoOnGoing; the condition wakes threads waiting on another thread's
     * login, and spnegoWaitTimeout bounds that wait in milliseconds.
     */
    private Lock spnegoLoginLock = new ReentrantLock(true);
    private Condition condition = spnegoLoginLock.newCondition();
    private boolean spnegoOnGoing = false;
    private long spnegoWaitTimeout;

    /**
     * Constructor
     */
    public RestClient(
            List<String> baseUrls,
            Integer connectionTimeout,
            Integer socketTimeout,
            long connManagerTimeout,
            int maxPerRoute,
            int maxTotal,
            long spnegoWaitTimeout) {

        this.baseUrls = baseUrls;
        this.numOfNodes = baseUrls.size();

        HttpParams httpParams = new BasicHttpParams();
        // These keys are the classic HttpClient parameter names for connect timeout, socket read
        // timeout and the wait for a pooled connection; the last one drives
        // ConnectionPoolTimeoutException in retryImmediately.
        httpParams.setParameter("http.connection.timeout", connectionTimeout);
        httpParams.setParameter("http.socket.timeout", socketTimeout);
        httpParams.setParameter("http.conn-manager.timeout", connManagerTimeout);
        this.spnegoWaitTimeout = spnegoWaitTimeout;

        final SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(
                new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        try {
            // Initialized with null key and trust managers, so the platform defaults are used. If
            // this fails, only the http scheme is registered and https URLs cannot be served.
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(
                    null, null, new SecureRandom());
            SSLSocketFactory sf = new SSLSocketFactory(
                    sslContext, SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            schemeRegistry.register(new Scheme("https", 443, sf));
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            LOG.error("Failed to register https scheme. Https requests will not work: {}", e.getMessage());
        }

        PoolingClientConnectionManager connectionManager =
                new PoolingClientConnectionManager(schemeRegistry);
        // maxPerRoute caps connections to one base URL and maxTotal caps the whole pool; a request
        // waits up to connManagerTimeout for a free one.
        connectionManager.setDefaultMaxPerRoute(maxPerRoute);
        connectionManager.setMaxTotal(maxTotal);
        cookieStore = new BasicCookieStore();
        httpClient = new DefaultHttpClient(connectionManager, httpParams);
        ((DefaultHttpClient) httpClient).setRedirectStrategy(new ForbidRedirectStrategy());
        jsonParser = new ObjectMapper();
    }

    /**
     * Send GET request
     * @param url       the string form of RestResource, e.g., /policy/hive.default.t1
     * @param processor the consumer who is going to process the InputStream contained in response content
     * @return the value produced by the consumer
     * @throws GuardianClientException GUARDIAN_CLIENT_EXCEPTION
     */
    @Override
    public <T> T get(String url, InputStreamConsumer<T> processor) throws GuardianClientException {
        return requestProcessingInputStream(
                HttpMethod.GET, url, null, processor);
    }

    /**
     * Parses a 200 or 201 body into requestedType, returning null when the body is empty or does
     * not parse (see toObject).
     */
    @Override
    public <T> T get(String url, TypeReference<T> requestedType) throws GuardianClientException {
        return requestReturningEntity(HttpMethod.GET, url, null, requestedType);
    }

    @Override
    public void post(String url) throws GuardianClientException {
        // A null body means no entity is attached; the response is drained and dropped.
        post(url, null);
    }

    @Override
    public void post(String url, Object input) throws GuardianClientException {
        requestReturningNothing(HttpMethod.POST, url, input);
    }

    @Override
    public <T> T post(String url, Object input, InputStreamConsumer<T> processor)
            throws GuardianClientException {
        // The stream passed to processor is closed once it returns, so it must be read fully
        // inside the call.
        return requestProcessingInputStream(
                HttpMethod.POST, url, input, processor);
    }

    @Override
    public <T> T post(String url, Object input, TypeReference<T> requestedType) throws GuardianClientException {
        return requestReturningEntity(HttpMethod.POST, url, input, requestedType);
    }

    @Override
    public void put(String url) throws GuardianClientException {
        put(url, null);
    }

    @Override
    public void put(String url, Object input) throws GuardianClientException {
        requestReturningNothing(HttpMethod.PUT, url, input);
    }

    @Override
    public <T> T put(String url, Object input, TypeReference<T> requestedType) throws GuardianClientException {
        return requestReturningEntity(HttpMethod.PUT, url, input, requestedType);
    }

    @Override
    public void delete(String url) throws GuardianClientException {
        delete(url, null);
    }

    @Override
    public void delete(String url, Object input) throws GuardianClientException {
        requestReturningNothing(HttpMethod.DELETE, url, input);
    }

    /**
     * Perform SPNEGO login.
     * A timed condition await is performed for the case of concurrent SPNEGO login
     *
     * @throws GuardianClientException
     */
    public void loginSpnego() throws GuardianClientException {
        final boolean isDebug = LOG.isDebugEnabled();

        // The lock is held only to test and set spnegoOnGoing; the login itself runs unlocked so
        // waiters can time out independently.
        spnegoLoginLock.lock();

        try {
            // Another thread is logging in; its cookies land in the shared cookieStore, so this
            // thread only waits and returns once signalled.
            if (spnegoOnGoing) {
                // Wait for ongoing SPNEGO login to complete
                if (isDebug) {
                    LOG.debug("Thread {} is waiting for SPNEGO login to complete.", Thread.currentThread());
                }
                try {
                    // await returns false when spnegoWaitTimeout elapses without a signal, which
                    // becomes error 50111.
                    boolean done = condition.await(spnegoWaitTimeout, TimeUnit.MILLISECONDS);
                    if (!done) {
                        throw new GuardianClientException(
                                50111,
                                "SPNEGO wait timeout.");
                    }
                    if (isDebug) {
                        LOG.debug("Thread {} has done waiting for SPNEGO login to complete.", Thread.currentThread());
                    }
                } catch (InterruptedException ie) {
                    if (isDebug) {
                        LOG.debug("Thread {} encountered timeout on condition await for SPNEGO login. " +
                                "Timeout is {} milliseconds.", Thread.currentThread(), spnegoWaitTimeout);
                    }
                    throw new GuardianClientException(
                            50111, ie);
                }
                // The SPNEGO login has been performed by another thread sharing the same cookie store
                return;
            } else {
                // Perform SPNEGO login
                if (isDebug) {
                    LOG.debug("Thread {} is about to perform SPNEGO login.", Thread.currentThread());
                }
                // Set under the lock so exactly one thread at a time takes the login path; the
                // finally block below clears it.
                spnegoOnGoing = true;
            }
        } finally {
            spnegoLoginLock.unlock();
        }

        /* Spnego login is going to be performed on this thread */
        IOException exception = null;
        // Read once so the rotation order stays fixed for this call even if another thread moves
        // firstAvailable.
        int firstIndex = this.firstAvailable;
        try {
            boolean retry;
            for (int i = 0; i < numOfNodes; i++) {
                int index = (firstIndex + i) % numOfNodes;
                String baseUrl = baseUrls.get(index);
                try {
                    // This method calls the server and may encounter connect timeout or read timeout
                    List<Cookie> cookies = spnegoAuthenticator.doSpnegoSequence(baseUrl);
                    // The first server that completes the sequence becomes the start point for
                    // later requests.
                    this.firstAvailable = index;
                    for (Cookie cookie: cookies) {
                        cookieStore.addCookie(cookie);
                    }
                    return;
                } catch (IOException ioe) {
                    // True for every server but the last, which decides only the log level.
                    retry = i != numOfNodes - 1;
                    if (retry) {
                        LOG.warn(
                                "SPNEGO login failed with {} and will be retried on next server.",
                                baseUrl, ioe);
                    } else {
                        LOG.error(
                                "SPNEGO login failed with {} and no more servers to retry the request!",
                                baseUrl, ioe);
                    }
                    // Earlier failures are chained as suppressed exceptions, so the final error
                    // lists every server's cause.
                    if (exception != null) {
                        ioe.addSuppressed(exception);
                    }
                    exception = ioe;
                } catch (GuardianClientException gce) {
                    // The server has responded from this base url, so no retry on another server
                    this.firstAvailable = index;
                    LOG.error("SPNEGO login caught GuardianClientException.", gce);
                    throw gce;
                }
            }

            // Reached only when every server threw IOException; with an empty URL list the loop
            // never runs and exception is null.
            throw new GuardianClientException(61000, exception);
        } finally {
            // Runs on success and on every throw, so waiting threads are always released and a
            // later call can start a new login.
            spnegoLoginLock.lock();
            if (isDebug) {
                LOG.debug("Thread {} has done performing SPNEGO login.", Thread.currentThread());
            }
            spnegoOnGoing = false;
            condition.signalAll();
            spnegoLoginLock.unlock();
        }
    }

    public void setSpnegoAuthenticator(SpnegoAuthenticator spnegoAuthenticator) {
        this.spnegoAuthenticator = spnegoAuthenticator;
    }

    /**
     * Returns the value of a cookie when given the name.
     *
     * @param name the name of the cookie
     * @return the value of the cookie
     */
    public String getCookie(final String name) {
        // Returns the value of the first cookie whose name matches, or an empty string when none
        // matches or the store is empty.
        String token = "";
        List<Cookie> cookies = cookieStore.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (cookie.getName().equals(name)) {
                    token = cookie.getValue();
                    break;
                }
            }
        }
        return token;
    }

    private void requestReturningNothing(HttpMethod httpMethod, String url, Object input)
            throws GuardianClientException {
        requestWithHA(httpMethod, url, input, new HttpRepEntityConsumer<Void>() {
            @Override
            public Void consume(HttpEntity repEntity) throws IOException {
                // Reads the entity to its end, which lets the pooled connection be reused.
                EntityUtils.consume(repEntity);
                return null;
            }
        });
    }

    private <T> T requestReturningEntity(HttpMethod httpMethod, String url, Object input, TypeReference<T> requestedType)
            throws GuardianClientException {
        return requestWithHA(httpMethod, url, input, new HttpRepEntityConsumer<T>() {
            @Override
            public T consume(HttpEntity repEntity) throws GuardianClientException, IOException {
                // The whole body is read into a string before parsing.
                return toObject(EntityUtils.toString(repEntity), requestedType);
            }
        });
    }

    private <T> T requestProcessingInputStream(HttpMethod httpMethod, String url, Object input,
            InputStreamConsumer<T> inputStreamConsumer) throws GuardianClientException {

        return requestWithHA(httpMethod, url, input, new HttpRepEntityConsumer<T>() {
            @Override
            public T consume(HttpEntity repEntity) throws GuardianClientException, IOException {
                // This stream is closed in requestWithHA's finally once consume returns, so the
                // consumer must not keep it.
                InputStream inputStream = repEntity.getContent();
                return inputStreamConsumer.consumeInputStream(inputStream);
            }
        });
    }

    private void processFailure(int status, HttpEntity repEntity) throws GuardianClientException, IOException {
        // Checked before the body is read, so a 302 yields an exception carrying only the status.
        if (status == HTTP_REDIRECTION) {
            throw new GuardianClientException(status);
        }

        String res = EntityUtils.toString(repEntity);
        LOG.debug("Get response: " + res);
        try {
            // A body that parses into RestResult supplies the exception's code and message. A body
            // that does not parse, including one with extra fields the default ObjectMapper
            // rejects, falls into the catch below.
            RestResult result = jsonParser.readValue(res, RestResult.class);
            throw new GuardianClientException(result.returnCode, result.errorMessage);
        } catch (IOException e) {
            // Cannot parse error body
            // Throw the status code itself upon 401/403 response
            if (status == HTTP_UNAUTH || status == HTTP_FORBIDDEN) {
                // For 401 and 403 with an unreadable body, the status itself is the error code, so
                // callers can tell an auth failure from other errors.
                throw new GuardianClientException(status);
            } else {
                // Any other unparseable error body is passed on raw as the message with code
                // 61010.
                throw new GuardianClientException(
                        61010, res);
            }
        }
    }

    /**
     * The request processing logic shared by all API methods
     *
     * @param httpMethod GET, POST, DELETE, PUT
     * @param url REST API URL to be appended to one of the eligible baseUrls
     * @param input a not-null object would cause a POST/PUT request to put its JSON string representation
     *              as request body
     * @param consumer The consumer who is going to take the http response and perform the real work
     * @param <T> The return type of the T consume(HttpEntity entity) function
     * @return The return value on successful request processing.
     * For a read request, the fetched data, i.e. entity, is row binary while it is expected to produce
     * one or more JSON responses if converted to string.
     * For a write request, the return value should be null.
     * @throws GuardianClientException
     */
    private <T> T requestWithHA(HttpMethod httpMethod, String url, Object input, HttpRepEntityConsumer<T> consumer)
            throws GuardianClientException {

        // Rejects any url without a leading slash before any network work, since it is appended
        // directly to each base URL.
        validateUrl(url);

        int firstIndex = this.firstAvailable;
        IOException exception = null;

        for (int i = 0; i < numOfNodes; i++) {
            boolean retry;
            // Example: firstIndex 1 with 3 nodes visits indexes 1, 2, 0, wrapping once.
            int index = (firstIndex + i) % numOfNodes;
            String baseUrl = baseUrls.get(index);
            String fullUrl = baseUrl + url;

            // A fresh request and entity are built for every server tried, so a failed attempt's
            // state is not reused.
            HttpRequestBase request = getHttpRequestBase(httpMethod, fullUrl);

            // Only non-null input gets a body; both GET methods pass null, so this cast only ever
            // sees PUT, POST or the DELETE subclass.
            if (input != null) {
                HttpEntity entity = getEntity(input);
                ((HttpEntityEnclosingRequestBase) request).setEntity(entity);
            }

            try {
                // Local retry for a few times only applies to the current active server
                // If all retries fail, retry on other servers will be attempted
                StatusAndEntity statusAndHttpEntity = null;
                // Local retries stay on the same server and only for the errors retryImmediately
                // accepts.
                int retryTimes = LOCAL_RETRY_TIMES;
                while (true) {
                    try {
                        statusAndHttpEntity = getStatusAndHttpEntity(request);
                    } catch (IOException ioe) {
                        // Short-circuit keeps the counter for other errors. With 5, the check
                        // passes on failures one to five and fails on the sixth, so one server
                        // gets at most six attempts.
                        if (retryImmediately(ioe) && retryTimes-- > 0) {
                            LOG.warn("Request {} {} failed and will retry immediately.",
                                    httpMethod.toString(), fullUrl, ioe);
                            continue;
                        } else {
                            // Rethrown to the outer catch, which moves on to the next server.
                            throw ioe;
                        }
                    }
                    break;
                }

                // Any HTTP response, even an error status, marks this server as reachable for the
                // next call.
                this.firstAvailable = index;

                int status = statusAndHttpEntity.getStatus();
                HttpEntity repEntity = statusAndHttpEntity.getEntity();

                try {
                    if (status == HTTP_REDIRECTION) {
                        throw new GuardianClientException(status);
                    } else if (status == HTTP_OK || status == HTTP_CREATED) {
                        // The consumer runs before the finally below closes the content stream.
                        return consumer.consume(repEntity);
                    } else {
                        // processFailure method either finishes normally (no return value is expected)
                        // or throws exception/error
                        processFailure(status, repEntity);
                        // Not reached in practice, since processFailure always throws; it only
                        // satisfies the compiler.
                        return null;
                    }
                } catch (IOException ioe) {
                    // processFailure method may also throw IOException
                    throw new GuardianClientException(
                            61010, ioe);
                } finally {
                    // Closing the content releases the connection back to the pool whatever path
                    // left the try; close errors are ignored so they cannot hide the real result.
                    if (repEntity != null) {
                        try {
                            repEntity.getContent().close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            } catch (IOException ioe) {
                // True for every server but the last, which only changes the log level.
                retry = i != numOfNodes - 1;
                if (retry) {
                    LOG.warn("Request {} {} failed and will be retried on next server.",
                            httpMethod.toString(), fullUrl, ioe);
                } else {
                    LOG.error("Request {} {} failed and no more servers to retry the request!",
                            httpMethod.toString(), fullUrl, ioe);
                }
                // Earlier failures are chained as suppressed exceptions, so the final error shows
                // each server's cause.
                if (exception != null) {
                    ioe.addSuppressed(exception);
                }
                exception = ioe;
            }
        }

        // Every server failed with an IOException, or the URL list was empty and exception is
        // null.
        throw new GuardianClientException(61000, exception);
    }

    private HttpRequestBase getHttpRequestBase(HttpMethod httpMethod, String fullUrl) {
        HttpRequestBase request;

        switch (httpMethod) {
            case GET:
                request = new HttpGet(fullUrl);
                break;
            case PUT:
                request = new HttpPut(fullUrl);
                break;
            case POST:
                request = new HttpPost(fullUrl);
                break;
            case DELETE:
                // DELETE uses a subclass that can carry a body, unlike the library's plain delete
                // request.
                request = new HttpDeleteWithBody(fullUrl);
                break;
            default:
                // Unreachable with the four enum constants, all of which are handled above.
                throw new IllegalArgumentException();
        }

        return request;
    }

    private enum HttpMethod {
        GET,
        POST,
        PUT,
        DELETE
    }

    private interface HttpRepEntityConsumer<T> {
        T consume(HttpEntity repEntity)
                throws GuardianClientException, IOException;
    }

    /**
     * Decides which IOExceptions are retried on the same server. NoHttpResponseException means the
     * connection was made but no response came back; other IOExceptions, such as connect failures,
     * go straight to the next server.
     */
    private boolean retryImmediately(IOException ioe) {
        if (ioe instanceof NoHttpResponseException) {
            return true;
        } else if (ioe instanceof ConnectionPoolTimeoutException) {
            // 'Timeout waiting for connection from pool' in Apache client error message
            return true;
        } else {
            return false;
        }
    }

    private StatusAndEntity getStatusAndHttpEntity(HttpRequestBase request) throws IOException {
        // A new context per request carrying the shared cookie store, so stored cookies are sent
        // and cookies set by the response are saved into it.
        HttpContext httpContext = new BasicHttpContext();
        httpContext.setAttribute("http.cookie-store", cookieStore);
        HttpResponse response = httpClient.execute(request, httpContext);
        int status = response.getStatusLine().getStatusCode();
        // The entity can be null for responses without a body; requestWithHA checks for that
        // before closing.
        HttpEntity repEntity = response.getEntity();

        return new StatusAndEntity(status, repEntity);
    }

    /**
     * Shape of the error body read in processFailure; Jackson fills the package-private fields
     * through these public setters.
     */
    public static class RestResult {
        int returnCode;
        String errorMessage;
        String detailMessage;

        public String getErrorMessage() {
            return errorMessage;
        }

        public int getReturnCode() {
            return returnCode;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public void setReturnCode(int returnCode) {
            this.returnCode = returnCode;
        }

        public String getDetailMessage() {
            return detailMessage;
        }

        public void setDetailMessage(String detailMessage) {
            this.detailMessage = detailMessage;
        }
    }

    /**
     * Pairs a status code with the unread response entity so requestWithHA can close the entity
     * after handling the status.
     */
    private static class StatusAndEntity {
        int status;
        HttpEntity repEntity;

        public StatusAndEntity(int status, HttpEntity repEntity) {
            this.status = status;
            this.repEntity = repEntity;
        }

        public int getStatus() {
            return status;
        }

        public HttpEntity getEntity() {
            return repEntity;
        }
    }

    /**
     * Reuses HttpPost's entity support and only reports the method name as DELETE, so a DELETE can
     * carry a JSON body and pass the entity cast in requestWithHA.
     */
    private class HttpDeleteWithBody extends HttpPost {

        public HttpDeleteWithBody(){
            super();
        }
        public HttpDeleteWithBody(final URI uri) {
            super(uri);
        }
        public HttpDeleteWithBody(final String uri) {
            super(uri);
        }
        @Override
        public String getMethod() {
            return "DELETE";
        }
    }

    private <T> HttpEntity getEntity(T input) throws GuardianClientException {
        HttpEntity entity;
        // A String is sent as-is, assumed to be JSON already; serializing it again would wrap it
        // in quotes.
        if (input instanceof String) {
            entity = new StringEntity((String) input, DEFAULT_CONTENT_TYPE);
        } else {
            // Serialize POJO object as JSON string to pass as body in the request
            try {
                // Any other object is serialized with Jackson, and any failure is reported as
                // error 61001.
                String json = jsonParser.writeValueAsString(input);
                entity = new StringEntity(json, DEFAULT_CONTENT_TYPE);
            } catch (Exception e) {
                throw new GuardianClientException(
                        61001, e);
            }
        }

        return entity;
    }

    /**
     * Converts JSON string to POJO.
     * @param input JSON string format data
     * @param <T> POJO
     * @return POJO object, or null if parsing fails
     * @throws GuardianClientException GUARDIAN_CLIENT_EXCEPTION
     */
    private <T> T toObject(String input, TypeReference<T> requestedType) throws GuardianClientException {
        try {
            // Any parse failure, including an empty body, is logged and becomes a null return
            // rather than an exception, so callers must handle null.
            return jsonParser.readValue(input, requestedType);
        } catch (Exception e) {
            // The http response string is either empty or cannot be converted to the requested type
            // because of a JSON parsing error
            LOG.warn("Failed to parse http response {}", input, e);
        }

        return null;
    }

    private static void validateUrl(String url) throws GuardianClientException {
        // Example: "/policy/x" passes and "policy/x" is rejected with error 55001.
        if (!url.startsWith("/")) {
            throw new GuardianClientException(
                    55001, "RestClient methods only accept relative url.");
        }
    }
}
