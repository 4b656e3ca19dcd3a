// Stand-in for the licence service's client: only what WordtTemplaterLicense calls.
package com.labs64.netlicensing.exception;

public class NetLicensingException extends Exception {

    public NetLicensingException(final String message) {
        super(message);
    }
}
