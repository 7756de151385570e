/*
 * Checks a downloaded APK and hands it to the system installer. open() confines the path to the
 * private updates directory. It then requires the same package name, a higher version code and
 * identical signing-certificate fingerprints as the installed app, and it makes sure install
 * permission is granted. Last, it builds a content URI from the configured provider roots and
 * starts a VIEW intent. Every failed check throws a user-facing message before anything is
 * launched.
 */
package com.dravivik.studio;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import paths.ProviderRoots;

public final class AndroidUpdateInstaller {

    public static final AndroidUpdateInstaller INSTANCE = new AndroidUpdateInstaller();

    private AndroidUpdateInstaller() {
    }

    public final void open(Activity activity, String path) throws PackageManager.NameNotFoundException, IOException, NoSuchAlgorithmException {
        // Both sides are canonicalized, so the parent comparison uses resolved paths; for example,
        // "updates/../x.apk" resolves to a different parent and is rejected.
        File updatesDir = new File(activity.getFilesDir(), "MangaStudio/updates").getCanonicalFile();
        File apkFile = new File(path).getCanonicalFile();
        // The file must sit directly in the updates directory, not in a subfolder. It must also be
        // a regular file whose text after the last dot is exactly "apk", so "a.APK" fails.
        if (!Objects.equals(apkFile.getParentFile(), updatesDir) || !StringsKt.substringAfterLast(apkFile.getName(), '.', "").equals("apk") || !apkFile.isFile()) {
            throw new IllegalArgumentException("Choose a verified APK from Dravivik's private update cache.");
        }
        PackageManager packageManager = activity.getPackageManager();
        // The same flags are used for both lookups, so the installed and archived PackageInfo
        // expose signer data in the field that certificates() reads for this SDK level.
        int signatureFlags = Build.VERSION.SDK_INT >= 28 ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES;
        PackageInfo installedInfo = packageManager.getPackageInfo(activity.getPackageName(), signatureFlags);
        PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apkFile.getPath(), signatureFlags);
        if (archiveInfo == null) {
            throw new IllegalStateException("Android could not read the downloaded APK.");
        }
        if (!Objects.equals(archiveInfo.packageName, activity.getPackageName())) {
            throw new IllegalArgumentException("The update belongs to another app.");
        }
        // Equal versions are rejected too, so reinstalling the same build fails.
        if (version(archiveInfo) <= version(installedInfo)) {
            throw new IllegalArgumentException("The update is not newer than the installed app.");
        }
        // The sets are compared regardless of order; an extra or missing signer on either side
        // fails.
        if (!Objects.equals(certificates(archiveInfo), certificates(installedInfo))) {
            throw new IllegalArgumentException("The APK publisher does not match the installed Dravivik app.");
        }
        // Without install permission, this package's settings screen is opened and the call
        // aborts; open() must be called again after the user grants it.
        if (!packageManager.canRequestPackageInstalls()) {
            activity.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + activity.getPackageName())));
            throw new IllegalStateException("Allow updates from Dravivik in Android settings, then tap Install update again.");
        }
        ProviderRoots strategy = FileProvider.getPathStrategy(activity, activity.getPackageName() + ".updates");
        String canonicalPath;
        try {
            canonicalPath = apkFile.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + apkFile);
        }
        // Pick the most specific configured root that contains the file.
        Map.Entry<String, File> entry = null;
        for (Map.Entry<String, File> candidate : strategy.roots.entrySet()) {
            String rootPath = candidate.getValue().getPath();
            // Requiring the "/" after the root means a root matches only at a directory boundary.
            // Because the length comparison is strict, the first entry seen wins among equally
            // long roots.
            if (FileProvider.removeTrailingSlash(canonicalPath).startsWith(FileProvider.removeTrailingSlash(rootPath) + "/")
                    && (entry == null || rootPath.length() > entry.getValue().getPath().length())) {
                entry = candidate;
            }
        }
        if (entry == null) {
            throw new IllegalArgumentException("Failed to find configured root that contains " + canonicalPath);
        }
        String rootPath = entry.getValue().getPath();
        // Drops the root and its separator; for example, root "/d/files" and file
        // "/d/files/updates/x.apk" give "updates/x.apk".
        String relativePath = rootPath.endsWith("/") ? canonicalPath.substring(rootPath.length())
                : canonicalPath.substring(rootPath.length() + 1);
        // The root's name becomes the first path segment, and "/" is kept unencoded so each
        // directory stays its own segment.
        String encodedPath = Uri.encode(entry.getKey()) + "/" + Uri.encode(relativePath, "/");
        Uri uri = new Uri.Builder().scheme("content").authority(strategy.authority).encodedPath(encodedPath).build();
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    private static final long version(PackageInfo packageInfo) {
        // Both packages go through the same branch, so their versions are compared on the same
        // scale.
        return Build.VERSION.SDK_INT >= 28 ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
    }

    /** SHA-256 fingerprints of the package's signing certificates, as lowercase hex. */
    private static final Set<String> certificates(PackageInfo packageInfo) throws IOException, NoSuchAlgorithmException {
        Signature[] contentsSigners;
        // Reads the signers from the field matching the flags requested in open() for this SDK
        // level.
        if (Build.VERSION.SDK_INT >= 28) {
            SigningInfo signingInfo = packageInfo.signingInfo;
            if (signingInfo == null) {
                throw new IllegalStateException("APK signing information is missing.");
            }
            contentsSigners = signingInfo.getApkContentsSigners();
        } else {
            contentsSigners = packageInfo.signatures;
        }
        // Rejects an empty or absent signer list here, so two empty sets are never compared as
        // equal.
        if (contentsSigners == null || contentsSigners.length == 0) {
            throw new IllegalArgumentException("APK publisher signature is missing.");
        }
        ArrayList<String> fingerprints = new ArrayList<>(contentsSigners.length);
        for (Signature signature : contentsSigners) {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
            Appendable builder = new StringBuilder();
            builder.append("");
            int count = 0;
            for (byte element : digest) {
                if (++count > 1) {
                    builder.append("");
                }
                builder.append(toHex(element));
            }
            builder.append("");
            fingerprints.add(builder.toString());
        }
        return CollectionsKt.toSet(fingerprints);
    }

    private static final CharSequence toHex(byte b) {
        // Masking with 255 lifts negative bytes into 0..255 before formatting; for example, -1
        // becomes "ff".
        return String.format("%02x", b & 255);
    }
}
