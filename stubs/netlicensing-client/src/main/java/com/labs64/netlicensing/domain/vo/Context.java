// Stand-in for the licence service's client: only what WordtTemplaterLicense calls.
package com.labs64.netlicensing.domain.vo;

public class Context {

    private String baseUrl;

    private SecurityMode securityMode;

    private String apiKey;

    public void setBaseUrl(final String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setSecurityMode(final SecurityMode securityMode) {
        this.securityMode = securityMode;
    }

    public void setApiKey(final String apiKey) {
        this.apiKey = apiKey;
    }
}
