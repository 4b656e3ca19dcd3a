// Stand-in for the licence service's client: only what WordtTemplaterLicense calls.
package com.labs64.netlicensing.domain.vo;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ValidationResult {

    private final Map<String, Composition> validations = new HashMap<>();

    private Calendar ttl;

    public Calendar getTtl() {
        return ttl;
    }

    public void setTtl(final Calendar ttl) {
        this.ttl = ttl;
    }

    public Composition getProductModuleValidation(final String productModuleNumber) {
        return validations.get(productModuleNumber);
    }

    public void setProductModuleValidation(final String productModuleNumber, final Composition validation) {
        validations.put(productModuleNumber, validation);
    }
}
