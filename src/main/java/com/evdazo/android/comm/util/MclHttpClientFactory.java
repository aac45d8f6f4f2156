package com.evdazo.android.comm.util;

import android.os.Build;
import android.util.Log;

import com.evdazo.android.comm.openid.OpenIDManager;
import com.evdazo.android.comm.util.auth.BearerAuthSchemeFactory;
import com.evdazo.intent.Const;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpEntityEnclosingRequest;
import cz.msebera.android.httpclient.HttpException;
import cz.msebera.android.httpclient.HttpHost;
import cz.msebera.android.httpclient.HttpRequest;
import cz.msebera.android.httpclient.HttpRequestInterceptor;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.ProtocolException;
import cz.msebera.android.httpclient.auth.AuthSchemeProvider;
import cz.msebera.android.httpclient.client.CredentialsProvider;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.msebera.android.httpclient.client.methods.HttpRequestWrapper;
import cz.msebera.android.httpclient.client.protocol.RequestAddCookies;
import cz.msebera.android.httpclient.client.protocol.RequestAuthCache;
import cz.msebera.android.httpclient.client.protocol.RequestClientConnControl;
import cz.msebera.android.httpclient.client.protocol.RequestDefaultHeaders;
import cz.msebera.android.httpclient.client.protocol.RequestExpectContinue;
import cz.msebera.android.httpclient.client.protocol.ResponseContentEncoding;
import cz.msebera.android.httpclient.client.protocol.ResponseProcessCookies;
import cz.msebera.android.httpclient.config.Registry;
import cz.msebera.android.httpclient.config.RegistryBuilder;
import cz.msebera.android.httpclient.config.SocketConfig;
import cz.msebera.android.httpclient.conn.socket.ConnectionSocketFactory;
import cz.msebera.android.httpclient.conn.socket.LayeredConnectionSocketFactory;
import cz.msebera.android.httpclient.entity.AbstractHttpEntity;
import cz.msebera.android.httpclient.impl.auth.BasicSchemeFactory;
import cz.msebera.android.httpclient.impl.auth.DigestSchemeFactory;
import cz.msebera.android.httpclient.impl.auth.NTLMSchemeFactory;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.DefaultHttpRequestRetryHandler;
import cz.msebera.android.httpclient.impl.client.DefaultRedirectStrategy;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.impl.conn.PoolingHttpClientConnectionManager;
import cz.msebera.android.httpclient.protocol.HttpContext;
import cz.msebera.android.httpclient.protocol.HttpProcessor;
import cz.msebera.android.httpclient.protocol.HttpProcessorBuilder;
import cz.msebera.android.httpclient.protocol.RequestContent;
import cz.msebera.android.httpclient.protocol.RequestTargetHost;
import cz.msebera.android.httpclient.protocol.RequestUserAgent;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

/**
 * Creates HttpClient instances with MCL specific features and limitations.
 */
public class MclHttpClientFactory {

    /**
     * Whether TLS protocols must be restricted to 1.2, which needs a custom Registry and Socket Factory.
     * @return {@code true} if we need to manually restrict protocol to TLS 1.2.
     */
    private static boolean shouldForceTLS12(){
        final int mclWindowsAdjustedUnrestrictedSdkVersion = 20; //KitKat Watch and above are not restricted.

        // Both conditions are required: only agent contexts on SDK levels below 20 are restricted.
        return Build.VERSION.SDK_INT < mclWindowsAdjustedUnrestrictedSdkVersion && Const.isAgentContext();
    }

    /**
     * Make a CloseableHttpClient with MCL specific tweaks.
     * @return a CloseableHttpClient customized for MCL.
     */
    public static CloseableHttpClient makeFreshClient(CredentialsProvider credentialsProvider){
        // Create an HttpClient with a pooling connection manager.
        final int connTimeOutInMs = 1000 *30;
        // SO timeout is the socket read timeout: 1000 * 30 = 30000 ms of silence before a read
        // fails.
        SocketConfig socketConfig = SocketConfig.custom().setSoTimeout(connTimeOutInMs).build();
        final boolean forceTLS12 = shouldForceTLS12();
        // The registry is built with the TLS flag, so the pool's HTTPS connections follow the same
        // restriction.
        final Registry<ConnectionSocketFactory> mclRegistry = CertificateLoader.getMclRegistry( forceTLS12 );
        PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager(mclRegistry);
        cm.setDefaultSocketConfig(socketConfig);

        // Scheme names are matched against the server's WWW-Authenticate challenge; "Bearer" lets
        // OAuth2 challenges be answered.
        Registry<AuthSchemeProvider> authSchemeRegistry =
                RegistryBuilder.<AuthSchemeProvider>create()
                        .register("Basic", new BasicSchemeFactory())
                        .register("Digest", new DigestSchemeFactory())
                        .register("NTLM", new NTLMSchemeFactory())
                        .register("Bearer", new BearerAuthSchemeFactory())
                        .build();

        final HttpClientBuilder httpClientBuilder = HttpClientBuilder.create()
                .setConnectionManager(cm)
                .setRedirectStrategy(new MclRedirectStrategy())
                .setDefaultCredentialsProvider(credentialsProvider)
                .setDefaultAuthSchemeRegistry(authSchemeRegistry)
                .setProxyAuthenticationStrategy( new MclProxyAuthenticationStrategy() )
                .useSystemProperties()
                .setRoutePlanner( new MclProxyRoutePlanner(null) )
                .setHttpProcessor(makeHttpProcessor());

        if(forceTLS12) {
            //We can just reuse the SSL layer here.
            httpClientBuilder.setSSLSocketFactory( (LayeredConnectionSocketFactory)mclRegistry.lookup( "https" ) );
        }

        return httpClientBuilder.build();
    }

    /**
     * Default Redirect Strategy but with support for rediect counts coming from the Executor.
     */
    private static class MclRedirectStrategy extends DefaultRedirectStrategy {

        /**
         * Redirect is handled normally, unless the Exector is requesting the max redirects.
         * A count of 0 stops redirects, a negative count means no limit, otherwise each redirect decrements it.
         */
        @Override
        public boolean isRedirected(HttpRequest request, HttpResponse response, HttpContext context) throws ProtocolException {
            // The value must be stored as a Long; another numeric type fails the cast.
            Object reqRedirectCount = context.getAttribute( "max-redirect" );
            if( reqRedirectCount != null ) {
                final long maxRedirects = (Long)reqRedirectCount;
                if( maxRedirects == 0 )
                    return false;
                if( maxRedirects < 0 )
                    return super.isRedirected( request, response, context );

                // A positive count is decremented only when a redirect is actually followed, e.g.
                // 2 allows two redirects and the third is refused at 0.
                boolean isNormallyRedirected = super.isRedirected( request, response, context );
                if( isNormallyRedirected )
                    context.setAttribute( "max-redirect", maxRedirects - 1 );

                return isNormallyRedirected;
            }
            else {
                return super.isRedirected( request,response, context );
            }
        }
    }

    /**
     * Input controlled Accept-Encoding header injection. It does not override existing header.
     * But if the header value is empty string, then remove it.
     */
    private static class MclRequestAcceptEncoding implements HttpRequestInterceptor {

        private final String acceptEncoding;

        public MclRequestAcceptEncoding( final List<String> encodings ){
            if( encodings == null || encodings.isEmpty())
                acceptEncoding = "gzip,deflate";
            else {
                StringBuilder sb = new StringBuilder();
                // e.g. ["gzip", "br"] gives "gzip,br"; a null or empty list falls back to
                // "gzip,deflate".
                for( int i = 0; i < encodings.size(); ++i ){
                    if( i > 0 )
                        sb.append(",");

                    sb.append( encodings.get( i ) );
                }
                acceptEncoding = sb.toString();
            }
        }

        public MclRequestAcceptEncoding(){
            this( null );
        }

        @Override
        public void process( HttpRequest request, HttpContext context ) throws HttpException, IOException {
            // A caller's non-blank header is kept as is; a blank one is dropped, not replaced, so
            // the request goes out without Accept-Encoding.
            if( !request.containsHeader( "Accept-Encoding" ) ) {
                request.addHeader( "Accept-Encoding", acceptEncoding);
            }
            else {
                Header acceptEncodingHdr = request.getFirstHeader( "Accept-Encoding" );
                if( acceptEncodingHdr.getValue() == null || acceptEncodingHdr.getValue().trim().length() == 0 )
                    request.removeHeader( acceptEncodingHdr );
            }
        }
    }

    /**
     * This interceptor is reponsible for cleaning up the requests right before it is sent to the server.
     * 1. It scans all the headers and removes any header without value.
     */
    private static class MclRequestHeaderCleanUp implements HttpRequestInterceptor {

        public MclRequestHeaderCleanUp() {
        }

        @Override
        public void process( HttpRequest request, HttpContext context ) throws HttpException, IOException {
            // Iterates over the array returned by getAllHeaders, so removing headers inside the
            // loop is allowed.
            for( Header hdr: request.getAllHeaders() ){
                if( hdr.getValue() == null || hdr.getValue().length() == 0 ){
                    request.removeHeader( hdr );
                    // The entity's content type is cleared too, so the entity no longer carries
                    // the empty value that was removed.
                    if( hdr.getName().equalsIgnoreCase( "content-type" ) && request instanceof HttpEntityEnclosingRequest ){
                        HttpEntity entity = ((HttpEntityEnclosingRequest)request).getEntity();
                        if( entity instanceof AbstractHttpEntity ){
                            ((AbstractHttpEntity) entity ).setContentType((Header)null );
                        }
                    }
                }
            }
        }
    }
    /**
     * When making request to OAuth2 backend, sometimes developers wants to make OAuth2 requests
     * preemptively (sending the header before 401 response). This interceptor makes sure that
     * if access token is available, it will be included in the header. Anything else will have to
     * be done via CredentialProvider and AuthState.
     */
    private static class PreemptiveOAuthSetter implements HttpRequestInterceptor {
        @Override
        public void process( HttpRequest request, HttpContext context ) throws HttpException, IOException {
            // Only wrapped requests are handled, since target and original request are read from
            // the wrapper.
            if(request instanceof HttpRequestWrapper) {
                HttpRequestWrapper reqWrapper = (HttpRequestWrapper)request;

                HttpHost target = reqWrapper.getTarget();
                // The host comes from the wrapper's target, or else from the original request's
                // URI; with neither, nothing is added.
                String host = (target != null) ? target.getHostName() : null;
                if (host == null && reqWrapper.getOriginal() instanceof HttpRequestBase){
                    URI hostUri = ((HttpRequestBase) reqWrapper.getOriginal()).getURI();
                    if( hostUri != null )
                        host = hostUri.getHost();
                }

                if( host != null ){
                    OpenIDManager openIDManager = OpenIDManager.forHost( host );
                    if( openIDManager != null ){
                        // An Authorization header the caller set is left untouched, and hosts not
                        // yet authenticated get no token fetch.
                        if( request.getFirstHeader( "Authorization" ) == null && openIDManager.isAuthenticated()){
                            // A fresh monitor per request, so waits for different requests never
                            // contend on one lock.
                            final Object LOCK = new Object[0];
                            final TokenCredHolder ref = new TokenCredHolder(); //this is an object, so its reference can live past the end of the block.
                            final AtomicBoolean DONE = new AtomicBoolean( false );

                            // The lock is held before the token action starts, so the callback's
                            // notify blocks until this thread is inside wait and cannot be lost.
                            synchronized( LOCK ) {
                                AuthState.AuthStateAction action = new AuthState.AuthStateAction() {
                                    @Override public void execute( String accessToken, String idToken, AuthorizationException ex ) {
                                        try {
                                            if( accessToken != null ) {
                                                ref.token = accessToken;
                                            }
                                        } finally {
                                            // Set in finally so the waiting thread is released
                                            // even when the token is missing or an error was
                                            // passed.
                                            DONE.set( true );
                                            synchronized( LOCK ) {
                                                LOCK.notify();
                                            }
                                        }
                                    }
                                };

                                try {
                                    openIDManager.performActionWithFreshTokens( action );
                                } catch( Exception e ) {
                                    Log.e( "MCLDJ", "Error when retreiving token", e );
                                }
                                // The callback may already have run, for example synchronously on
                                // this thread, which re-enters the lock; then there is nothing to
                                // wait for.
                                if( !DONE.get() ) {
                                    try {
                                        // Waits at most 10000 ms (10 s); on timeout or interrupt
                                        // the request goes on, with a header only if a token
                                        // arrived by then.
                                        LOCK.wait( 10000 );
                                    } catch( InterruptedException e ) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Saved after every attempt, including failed or timed-out ones.
                            openIDManager.saveCurrentState();

                            // With no token the request is sent without Authorization and any 401
                            // goes through the normal credentials flow.
                            if( ref.token != null ){
                                request.addHeader( "Authorization", "Bearer " + ref.token );
                            }
                        }
                    }
                }
            }
        }

        private class TokenCredHolder {
            String token;
        }
    }

    /**
     * Builds MCL's HTTP processor, which chains (by position) the interceptors that handle an HTTP request and its response.
     * @return the configured HttpProcessor.
     */
    private static HttpProcessor makeHttpProcessor(){
        final HttpProcessorBuilder httpProcessorBuilder = HttpProcessorBuilder.create();

        //Intercepts server resp. to detect 401 and capture nonce. Make sure this is executed first.
        httpProcessorBuilder.addFirst( new ServerAuthenticationResponseInterceptor() );

        //Intercepts 200 response to detect create nonce. Should be placed after 401.
        httpProcessorBuilder.addLast( new NextNonceResponseInterceptor() );

        //========== OK to place tweaks after this
        httpProcessorBuilder.addAll(
                 new RequestDefaultHeaders( null ),
                 new RequestContent(),
                 new RequestTargetHost(),
                 new RequestClientConnControl(),
                 new RequestUserAgent(Const.getUserAgent()),
                 new RequestExpectContinue() );

        //Add Cookies per context
        httpProcessorBuilder.add( new RequestAddCookies());
        // Runs before the clean-up, and a blank Accept-Encoding has already been removed here.
        httpProcessorBuilder.add( new MclRequestAcceptEncoding() );
        // Runs after the headers above are added, so empty values they produced are removed before
        // sending.
        httpProcessorBuilder.add( new MclRequestHeaderCleanUp() );
        //Add OAuth2's "preemptive authentication" header
        httpProcessorBuilder.add( new PreemptiveOAuthSetter() );
        //Add Authentication
        httpProcessorBuilder.add( new RequestAuthCache() );

        //Cookie detection
        httpProcessorBuilder.add( new ResponseProcessCookies() );

        //Response encoding detection
        httpProcessorBuilder.add( new ResponseContentEncoding() );

        return httpProcessorBuilder.build();
    }

    /**
     * Allow for pushing the timeout for connection to a specified point in time.
     */
    private static class MclHttpRequestRetryHandler extends DefaultHttpRequestRetryHandler {
        public MclHttpRequestRetryHandler( int retryCount, boolean requestSentRetryEnabled ) {
            super( retryCount, requestSentRetryEnabled );
        }

        @Override
        public boolean retryRequest( IOException exception, int executionCount, HttpContext context ) {
            Object timeoutTimestamp = context.getAttribute("mcl.timeout.timestamp");
            // The attribute is read through toString, so it may be a Long or a numeric string of
            // epoch milliseconds; once that time has passed, no retry happens whatever the count.
            if( timeoutTimestamp != null && Long.valueOf( timeoutTimestamp.toString() ) < System.currentTimeMillis() ){
                Log.d("MCLDJ-RETRY", "give up... mcl timeout");
                return false;
            }

            // Before the deadline, the default retry rules decide.
            boolean retryText  = super.retryRequest( exception, executionCount, context );
            Log.d("MCLDJ-RETRY", retryText ? "default strategy says 'retry'" : "default strategy says 'give up'");

            return retryText;
        }
    }
}
