/*
 * Makes update APKs for the example runner and the tests: a manifest-only APK packed by aapt and,
 * unless "signer" is "none", signed by the JDK's jarsigner with the key named by "signer" ("app",
 * the default, or "other"), each key made once per app data folder by keytool. On this stand-in
 * device the installed app is signed with the "app" key.
 *
 * Robolectric's package manager parses an APK's manifest but cannot collect its certificates
 * (android.util.jar.StrictJarFile reads no entry there: its native zip part is absent), so it answers null for any
 * APK when signing info is asked. For a signed APK the helper therefore reads the manifest with
 * the platform's own archive parser, verifies the JAR signature with the JDK, and registers that
 * PackageInfo for the path with ShadowPackageManager, as a device would answer.
 *
 * spec: path (required), package (default the app's), versionCode (default installed + 1),
 * signer ("app" | "other" | "none"), installs (whether this app may request installs, default true).
 */
package com.dravivik.studio.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowPackageManager;

public final class ExampleApks {
    private static final String PASSWORD = "example";
    private static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    private ExampleApks() {
    }

    public static File make(Context context, JSONObject spec) throws Exception {
        File apk = new File(spec.getString("path")).getCanonicalFile();
        File work = new File(context.getCacheDir(), "example-apks");
        new File(work, "manifest").mkdirs();
        apk.getParentFile().mkdirs();
        PackageManager pm = context.getPackageManager();
        ShadowPackageManager device = shadowOf(pm);
        String own = context.getPackageName();
        long installed = pm.getPackageInfo(own, 0).getLongVersionCode();
        File manifest = new File(work, "manifest/AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                + spec.optString("package", own) + "\" android:versionCode=\"" + spec.optLong("versionCode", installed + 1)
                + "\"><application /></manifest>").getBytes(StandardCharsets.UTF_8));
        run("aapt", "package", "-f", "-M", manifest.getPath(), "-I", FRAMEWORK, "-F", apk.getPath());
        device.getInternalMutablePackageInfo(own).signingInfo = signing(key(work, "app"));
        String signer = spec.optString("signer", "app");
        PackageInfo info = null;
        if (!signer.equals("none")) {
            key(work, signer);
            run(tool("jarsigner"), "-keystore", new File(work, signer + ".p12").getPath(), "-storepass", PASSWORD, apk.getPath(), signer);
            // The platform keeps what it read of an APK path, so it reads a copy under a new name.
            File copy = new File(work, System.nanoTime() + ".apk");
            Files.copy(apk.toPath(), copy.toPath());
            info = pm.getPackageArchiveInfo(copy.getPath(), 0);
            copy.delete();
            info.signingInfo = signing(verifiedSigner(apk));
        }
        // Null leaves the answer to the platform's parser, which cannot read an unsigned APK's signers.
        device.setPackageArchiveInfo(apk.getPath(), info);
        device.setCanRequestPackageInstalls(spec.optBoolean("installs", true));
        return apk;
    }

    /** The certificate of alias's key, making the key store first when it is not there yet. */
    private static Certificate key(File work, String alias) throws Exception {
        File store = new File(work, alias + ".p12");
        if (!store.isFile()) {
            run(tool("keytool"), "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD,
                    "-keypass", PASSWORD, "-alias", alias, "-keyalg", "EC", "-validity", "3650", "-dname", "CN=" + alias);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        return keys.getCertificate(alias);
    }

    /** The signer of the APK's manifest entry, after the JDK has checked the entry against it. */
    private static Certificate verifiedSigner(File apk) throws Exception {
        try (JarFile jar = new JarFile(apk, true)) {
            JarEntry entry = jar.getJarEntry("AndroidManifest.xml");
            try (InputStream in = jar.getInputStream(entry)) {
                in.readAllBytes();
            }
            Certificate[] signers = entry.getCertificates();
            if (signers == null) throw new IllegalStateException("No verified signer in " + apk);
            return signers[0];
        }
    }

    /** Robolectric's SigningInfo answers the signers set on its shadow. */
    private static SigningInfo signing(Certificate certificate) throws Exception {
        SigningInfo info = new SigningInfo();
        shadowOf(info).setSignatures(new Signature[] {new Signature(certificate.getEncoded())});
        return info;
    }

    private static String tool(String name) {
        return new File(System.getProperty("java.home"), "bin/" + name).getPath();
    }

    private static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) throw new IllegalStateException(String.join(" ", command) + ": " + output);
    }
}
