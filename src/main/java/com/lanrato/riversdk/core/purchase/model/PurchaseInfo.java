/*
 * An immutable, Serializable record of one order. The constructor sets all eight fields once and
 * the getters only read them. Games37JSMethod either builds one from the page's JSON or reads one
 * back from WebViewActivity's purchase_info extra. Being Serializable is what lets it travel as an
 * Intent or Bundle extra.
 */
package com.lanrato.riversdk.core.purchase.model;

import java.io.Serializable;

/**
 * One order as the game placed it; handed to the purchase view in its Bundle.
 */
public class PurchaseInfo implements Serializable {
    /**
     * Java serialization compares this value when reading an instance back, so changing it makes
     * any previously written extra fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private final String roleId;
    private final String roleName;
    private final String roleLevel;
    private final String serverId;
    private final String productId;
    private final String cpOrderId;
    private final String ext;
    /**
     * When built from page JSON, a missing or non-numeric purchaseType arrives here as 0, because
     * of optInt.
     */
    private final int purchaseType;

    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId,
                        String productId, String cpOrderId, String ext, int purchaseType) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.ext = ext;
        this.purchaseType = purchaseType;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getProductId() {
        return productId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getExt() {
        return ext;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    @Override
    public String toString() {
        // Only five of the eight fields are printed, so roleName, roleLevel and ext never appear
        // in log lines built from this.
        return "PurchaseInfo{productId=" + productId + ", cpOrderId=" + cpOrderId + ", serverId=" + serverId
                + ", roleId=" + roleId + ", purchaseType=" + purchaseType + "}";
    }
}
