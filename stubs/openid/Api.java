// Stand-in for the OpenID device-id SDK, which no registry serves.
package openid;

/**
 * The OpenID service interface as the app holds it; the app casts it to Proxy to reach the binder.
 */
public interface Api {
}
