// Stand-in for the OpenID device-id SDK, which no registry serves.
package openidservice;

import com.cysaren.xxword.columns.textbook.LoginDialogView;

/**
 * Connection to the OpenID service for one owner. No service is ever bound, so the owner never
 * receives an id.
 */
public class OpenIdConnection {
    public final LoginDialogView owner;

    public OpenIdConnection(LoginDialogView owner) {
        this.owner = owner;
    }
}
