/*
 * Obtains session cookies from a Guardian server in one SPNEGO round. doSpnegoSequence runs
 * negotiate inside ugi.doAs, so that identity's Kerberos credentials build the token. It then
 * checks the status and turns every Set-Cookie header into an HttpClient cookie. negotiate creates
 * the GSS context and POSTs the first token to the login url in an Authorization: Negotiate
 * header. It forces the request before leaving doAs.
 */
package io.zennenex.guardian.client.impl.auth;

import io.zennenex.guardian.client.impl.rest.RestResource;
import io.zennenex.guardian.common.exception.GuardianClientException;
import io.zennenex.guardian.org.apache.http.cookie.Cookie;
import io.zennenex.guardian.org.apache.http.impl.cookie.BasicClientCookie;

import java.io.IOException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.security.UserGroupInformation;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * Logs in to a Guardian server by SPNEGO: a Negotiate exchange, as the given Kerberos identity,
 * with the server's HTTP service on the server's login resource. The server answers with its
 * session cookies.
 */
public class SpnegoAuthenticator {

    /**
     * The SPNEGO mechanism OID, passed to createContext.
     */
    private static final String SPNEGO_OID = "1.3.6.1.5.5.2";

    private final UserGroupInformation ugi;
    private final int connectTimeout;
    private final int readTimeout;

    public SpnegoAuthenticator(UserGroupInformation ugi, int connectTimeout, int readTimeout) {
        this.ugi = ugi;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    /**
     * @throws IOException when the server does not answer within the timeouts, so that the caller
     *         tries the next one
     * @throws GuardianClientException when the server refuses the login
     */
    public List<Cookie> doSpnegoSequence(String baseUrl) throws IOException, GuardianClientException {
        // LOGIN is appended to baseUrl as is, so the two must join without a doubled or missing
        // slash.
        URL url = new URL(baseUrl + RestResource.LOGIN);
        HttpURLConnection connection;
        try {
            connection = ugi.doAs((PrivilegedExceptionAction<HttpURLConnection>) () -> negotiate(url));
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        // The status was already read inside negotiate; HttpURLConnection answers here from the
        // stored response.
        int status = connection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            throw new GuardianClientException(status, "SPNEGO login refused by " + baseUrl);
        }
        List<Cookie> cookies = new ArrayList<>();
        // Header names may come in any case, and the status line has a null key, which
        // equalsIgnoreCase rejects.
        for (Map.Entry<String, List<String>> headers : connection.getHeaderFields().entrySet()) {
            if (!"Set-Cookie".equalsIgnoreCase(headers.getKey())) {
                continue;
            }
            for (String header : headers.getValue()) {
                for (HttpCookie httpCookie : HttpCookie.parse(header)) {
                    // Only the name and value are kept. The domain is the login url's host and the
                    // path is /, so the cookies go with every request to that host.
                    BasicClientCookie cookie = new BasicClientCookie(httpCookie.getName(), httpCookie.getValue());
                    cookie.setDomain(url.getHost());
                    cookie.setPath("/");
                    cookies.add(cookie);
                }
            }
        }
        connection.disconnect();
        return cookies;
    }

    private HttpURLConnection negotiate(URL url) throws IOException {
        try {
            GSSManager manager = GSSManager.getInstance();
            Oid spnego = new Oid(SPNEGO_OID);
            // The target is HTTP@ plus the url's host, so the server must hold the key of the HTTP
            // service principal for exactly that host name.
            GSSName server = manager.createName("HTTP@" + url.getHost(), GSSName.NT_HOSTBASED_SERVICE);
            GSSContext context = manager.createContext(server, spnego, null, GSSContext.DEFAULT_LIFETIME);
            context.requestMutualAuth(true);
            // An empty input token starts the context and yields the first SPNEGO token.
            byte[] token = context.initSecContext(new byte[0], 0, 0);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Authorization", "Negotiate " + Base64.getEncoder().encodeToString(token));
            // Reading the status sends the request now, while still inside doAs; the caller reads
            // the rest of the response later, outside it.
            connection.getResponseCode();
            context.dispose();
            return connection;
        } catch (GSSException e) {
            // Wrapped as IOException, a GSS failure looks to callers like a connection failure.
            throw new IOException("SPNEGO token creation failed", e);
        }
    }
}
