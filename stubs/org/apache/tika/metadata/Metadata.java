/*
 * Stand-in for Tika's Metadata (tika-core is served, but its ExternalParser lacks the static helper
 * used here and the package would split across the jar): values by name, in the order added.
 */
package org.apache.tika.metadata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Metadata {
    public final Map<String, List<String>> values = new LinkedHashMap<>();

    public void add(String name, String value) {
        values.computeIfAbsent(name, key -> new ArrayList<>()).add(value);
    }
}
