package com.rensalix.arzneiaktuell.app;

/**
 * A THERAFOX check of a product by the user, as migrated from the legacy store into the user database.
 */
public class UserDataTherafoxCheck {
    private int productId;
    private String user;

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
