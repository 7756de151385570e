/*
 * Stand-in for androidx.core's FileProvider path strategy (not served here): the provider's
 * authority and its roots, each root's name to its canonical folder, in the paths file's order.
 */
package paths;

import java.io.File;
import java.util.Map;

public final class ProviderRoots {
    public final String authority;
    public final Map<String, File> roots;

    public ProviderRoots(String authority, Map<String, File> roots) {
        this.authority = authority;
        this.roots = roots;
    }
}
