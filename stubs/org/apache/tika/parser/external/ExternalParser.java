/*
 * Stand-in for Tika's ExternalParser (tika-core's has no such static helper, and the package would
 * split across the jar): reads an external tool's output line by line and adds to the metadata
 * what the parser's patterns match (the first group, else the whole match) under each one's name.
 */
package org.apache.tika.parser.external;

import org.apache.tika.metadata.Metadata;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExternalParser {
    public final Map<Pattern, String> metadataPatterns = new LinkedHashMap<>();

    public static void extractMetadata(ExternalParser parser, InputStream stream, Metadata metadata) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            for (Map.Entry<Pattern, String> entry : parser.metadataPatterns.entrySet()) {
                Matcher matcher = entry.getKey().matcher(line);
                if (matcher.find()) {
                    metadata.add(entry.getValue(), matcher.groupCount() > 0 ? matcher.group(1) : matcher.group());
                }
            }
        }
    }
}
