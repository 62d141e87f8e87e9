/*
 * Stores response header values under lower-cased header names and returns the first value of a
 * header, such as location, or null.
 */
package de.obnoro.photography.web;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PageInfo {
    private static final String HEADER_KEY_LOCATION = "location";
    private Map<String, List<String>> headerValues = new HashMap<String, List<String>>();
    
    public void setHeaderValues(Set<Map.Entry<String, List<String>>> set) {
        for (Map.Entry<String, List<String>> entry: set) {
            String sKey = entry.getKey();
            // Lookups do not lower-case their key, so callers must pass lower-case names. An entry
            // whose name differs only in case replaces an earlier one, and a null name stays null.
            headerValues.put(sKey != null ? sKey.toLowerCase() : sKey, entry.getValue());
        }
    }

    public List<String> getHeaderValues(String sKey) {
        return headerValues.get(sKey);
    }

    public String getHeaderValue(String sKey) {
        List<String> list = headerValues.get(sKey);
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    public String getHeaderLocation() {
        return getHeaderValue(HEADER_KEY_LOCATION);
    }

}
