// Stand-in for the licence service's client: only what WordtTemplaterLicense calls.
package com.labs64.netlicensing.domain.vo;

public enum SecurityMode {
    APIKEY_IDENTIFICATION
}
