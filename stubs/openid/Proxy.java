// Stand-in for the OpenID device-id SDK, which no registry serves.
package openid;

import android.os.Binder;
import android.os.IBinder;

/**
 * Client side of the OpenID service. With no service behind it, remote is a plain local binder that
 * answers no call, so a request through it yields no id.
 */
public class Proxy implements Api {
    public final IBinder remote = new Binder();
}
