/*
 * Chooses the proxy for each HttpClient request, preferring the application proxy from
 * MclProxyResolver and otherwise using the platform's default ProxySelector. determineProxy looks
 * up the proxy by the scheme of the request URI; NO_PROXY gives a direct route, while a missing
 * entry or a bypassed host falls through to determineSystemProxy, which keeps only the first
 * DIRECT or HTTP choice of the selector.
 */
package com.evdazo.android.comm.util;

import cz.msebera.android.httpclient.HttpException;
import cz.msebera.android.httpclient.HttpHost;
import cz.msebera.android.httpclient.HttpRequest;
import cz.msebera.android.httpclient.client.methods.HttpRequestWrapper;
import cz.msebera.android.httpclient.conn.SchemePortResolver;
import cz.msebera.android.httpclient.impl.conn.DefaultRoutePlanner;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

public class MclProxyRoutePlanner extends DefaultRoutePlanner
{
   public MclProxyRoutePlanner(SchemePortResolver schemePortResolver)
   {
      super( schemePortResolver );
   }

   @Override
   protected HttpHost determineProxy( final HttpHost target, final HttpRequest request, final HttpContext context) throws HttpException
   {
      // The request must be an HttpRequestWrapper, or this cast throws ClassCastException.
      final HttpRequestWrapper wrapper = (HttpRequestWrapper) request;
      final MclProxyResolver.MclProxyInfo applicationProxy = MclProxyResolver.getCurrentProxy(wrapper.getURI().getScheme());

      // Identity check against the shared sentinel; returning null tells DefaultRoutePlanner to
      // route without a proxy.
      if (applicationProxy == MclProxyResolver.MclProxyInfo.NO_PROXY)
      {
         return null;
      }

      if (applicationProxy == null)
      {
         // in this case, the proxy had not been resolved (is null).  We then
         // need to resolve the system-wide proxy settings.
         return determineSystemProxy(target, request, context);
      }
      else
      {
         // A bypassed host is not sent directly but goes through the system proxy settings
         // instead.
         if (applicationProxy.isByPass(target.getHostName()))
         {
            return determineSystemProxy(target, request, context);
         }
         else
         {
            return applicationProxy.getHttpHost();
         }
      }
   }

   /**
    * Asks the default ProxySelector about the target URI and converts its choice to an HttpHost; a
    * DIRECT choice yields null, so the connection goes without a proxy.
    */
   protected HttpHost determineSystemProxy( final HttpHost target, final HttpRequest request, final HttpContext context)
         throws HttpException
   {
      final URI targetURI;
      try {
         targetURI = new URI(target.toURI());
      } catch (final URISyntaxException ex) {
         throw new HttpException("Cannot convert host to URI: " + target, ex);
      }
      final ProxySelector proxySelector = ProxySelector.getDefault();
      final List<Proxy> proxies = proxySelector.select(targetURI);
      final Proxy p = chooseProxy(proxies);
      HttpHost result = null;
      // chooseProxy never returns SOCKS, so only HTTP can remain here; the returned host uses the
      // default http scheme.
      if (p.type() == Proxy.Type.HTTP) {
         if (!(p.address() instanceof InetSocketAddress)) {
            throw new HttpException("Unable to handle non-Inet proxy address: "+ p.address());
         }
         final InetSocketAddress isa = (InetSocketAddress) p.address();
         // assume default scheme (http)
         result = new HttpHost(getHost(isa), isa.getPort());
      }
      return result;
   }

   private String getHost(final InetSocketAddress isa)
   {
      // An unresolved address keeps its hostname; a resolved one is given in numeric form.
      if (isa.isUnresolved())
      {
         return isa.getHostName();
      }
      else
      {
         return isa.getAddress().getHostAddress();
      }
   }

   /**
    * Returns the first DIRECT or HTTP entry, so a list of SOCKS then HTTP picks the HTTP proxy; an
    * empty or all-SOCKS list gives Proxy.NO_PROXY.
    */
   private Proxy chooseProxy(final List<Proxy> proxies)
   {
      Proxy result = null;
      // take the first direct or HTTP entry
      for (int i = 0; result == null && i < proxies.size(); i++) {
         final Proxy p = proxies.get(i);
         switch (p.type()) {
            case DIRECT:
            case HTTP:
               result = p;
               break;
         }
      }
      // otherwise connect without a proxy
      if (result == null) {
         result = Proxy.NO_PROXY;
      }
      return result;
   }
}
