/*
 * Base class for sets of string key-value properties: subclasses decide how addProperty stores
 * entries, while lookups and key iteration read the shared properties map directly.
 */
package com.norsavan.client.dbpojo;

import java.util.HashMap;
import java.util.Iterator;

public abstract class AbsProperty {
    protected HashMap<String, String> properties = new HashMap<String, String>();

    abstract public int addProperty(String key, String value);

    public String getValue(String key) {
        // A null result means either that the key is absent or that it was stored with a null
        // value.
        if (properties != null && properties.containsKey(key)) {
            return properties.get(key);
        } else {
            return null;
        }
    }

    public Iterator<String> getIterator() {
        if (properties != null) {
            return properties.keySet().iterator();
        } else {
            return null;
        }
    }
}
