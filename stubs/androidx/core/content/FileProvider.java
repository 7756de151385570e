/*
 * Stand-in for androidx.core's FileProvider (androidx.core is not served here): reads the roots of
 * the provider declared for an authority from its android.support.FILE_PROVIDER_PATHS meta-data
 * XML. files-path roots lie under the app's files folder, cache-path roots under its cache folder.
 */
package androidx.core.content;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import paths.ProviderRoots;

public final class FileProvider {
    private FileProvider() {
    }

    public static ProviderRoots getPathStrategy(Context context, String authority) {
        PackageManager pm = context.getPackageManager();
        ProviderInfo info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null) {
            throw new IllegalArgumentException("Couldn't find meta-data for provider with authority " + authority);
        }
        Map<String, File> roots = new LinkedHashMap<>();
        try (XmlResourceParser in = info.loadXmlMetaData(pm, "android.support.FILE_PROVIDER_PATHS")) {
            if (in == null) {
                throw new IllegalArgumentException("Missing android.support.FILE_PROVIDER_PATHS meta-data");
            }
            for (int type = in.next(); type != XmlPullParser.END_DOCUMENT; type = in.next()) {
                if (type != XmlPullParser.START_TAG) continue;
                // Only files-path and cache-path give roots in this stub; androidx's FileProvider
                // also maps root-path and the external-path tags, which are skipped here.
                File base = "files-path".equals(in.getName()) ? context.getFilesDir()
                        : "cache-path".equals(in.getName()) ? context.getCacheDir() : null;
                if (base == null) continue;
                String path = in.getAttributeValue(null, "path");
                // A missing or empty name is stored as is, unlike androidx, which throws.
                roots.put(in.getAttributeValue(null, "name"),
                        new File(base, path == null ? "" : path).getCanonicalFile());
            }
        } catch (IOException | XmlPullParserException e) {
            throw new IllegalArgumentException("Failed to parse android.support.FILE_PROVIDER_PATHS meta-data", e);
        }
        return new ProviderRoots(authority, roots);
    }

    /** The path without one trailing "/". */
    public static String removeTrailingSlash(String path) {
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }
}
