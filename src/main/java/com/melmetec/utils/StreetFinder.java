/*
 * Holds one process-wide cache of street lists per city, reached through a lazily created
 * singleton. Lists are stored with addStreets and read back either whole or filtered by a name
 * prefix. A single hash value is kept for the whole cache and is replaced by each successful
 * addStreets, whatever city it was for.
 */
package com.melmetec.utils;

import com.melmetec.services.model.Street;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StreetFinder {

    private static StreetFinder _instance;

    private Map<String, List<Street>> _streets = new HashMap<>();

    private String hash;

    private StreetFinder() { }

    public static StreetFinder getInstance() {
        if (_instance == null) {
            _instance = new StreetFinder();
        }
        return _instance;
    }

    /**
     * Returns the cached list itself, or an empty list when the city has none.
     */
    public List<Street> getStreets(final String city) {
        List<Street> result = _streets.get(city);
        if (result == null) {
            result = new ArrayList<>(0);
        }
        return result;
    }

    /**
     * Returns null when the city is not cached but a possibly empty list when it is, so callers
     * can tell "not loaded" from "no match". Matching is a case-insensitive prefix test on Name
     * with null treated as "". Results stop at numResult, e.g. 5 gives the first five matches in
     * list order.
     */
    public List<Street> getStreets(final String city, final String find, final int numResult) {
        List<Street> streets = _streets.get(city);
        if (streets != null) {
            final String findString = find.toLowerCase(Locale.getDefault());
            List<Street> result = new ArrayList<>(numResult);
            for (Street it : streets) {
                String name = it.Name != null ? it.Name : "";
                if (name.toLowerCase(Locale.getDefault()).startsWith(findString)) {
                    result.add(it);
                }
                if (result.size() == numResult) {
                    break;
                }
            }
            return result;
        } else {
            return null;
        }
    }

    public void addStreets(final String city, final List<Street> streets, final String hash) {
        // A null list changes neither the cache nor the hash.
        if (streets != null) {
            _streets.put(city, streets);
            this.hash = hash;
        }
    }

    public String getHash() {
        return hash;
    }
}
