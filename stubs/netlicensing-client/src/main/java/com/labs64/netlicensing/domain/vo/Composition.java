// Stand-in for the licence service's client: only what WordtTemplaterLicense calls.
package com.labs64.netlicensing.domain.vo;

import java.util.HashMap;
import java.util.Map;

public class Composition {

    private final Map<String, Composition> properties = new HashMap<>();

    private String value;

    public Map<String, Composition> getProperties() {
        return properties;
    }

    public void put(final String key, final String value) {
        final Composition property = new Composition();
        property.value = value;
        properties.put(key, property);
    }

    public String getValue() {
        return value;
    }
}
