package com.lanrato.riversdk.core.resupply.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One paid order still to be confirmed by the server: where to send it, what to send, the file
 * that keeps it on disk and how many attempts were made.
 */
public class ResupplyPurchaseInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String url;
    private final HashMap<String, String> purchaseRequestEntity;
    private final String fileName;
    private int retry = 0;

    /**
     * The params are copied, so later changes (the retry count) do not reach the caller's map.
     * fileName must be unique per order, as a second order with the same name replaces the first
     * on disk.
     */
    public ResupplyPurchaseInfo(String url, Map<String, String> purchaseRequestEntity, String fileName) {
        this.url = url;
        this.purchaseRequestEntity = new HashMap<String, String>(purchaseRequestEntity);
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getPurchaseRequestEntity() {
        return purchaseRequestEntity;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Counts one more attempt.
     */
    public void setRetry() {
        retry++;
    }

    public int getRetryTime() {
        return retry;
    }
}
