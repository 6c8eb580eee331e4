package com.evtelin.cache;

/**
 * A request that could not be sent: its url, its form body and the tracker version that made it.
 * The id names its file in the cache.
 */
public class CachedRequest {
    private final String url;
    private final String postData;
    private final String version;
    private String id;

    public CachedRequest(String url, String postData, String version) {
        this.url = url;
        this.postData = postData;
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public String getPostData() {
        return postData;
    }

    public String getVersion() {
        return version;
    }

    String getId() {
        return id;
    }

    void setId(String id) {
        this.id = id;
    }
}
