/*
 * Stand-in for the device's package parser, a shadow of the package manager named in robolectric.properties:
 * getPackageArchiveInfo reads the file at the time of the call, as a phone's parser does. The package name comes
 * from the platform parser (which under Robolectric cannot collect certificates), the signers from the file's v1
 * (JAR) signature as the JDK verifies it: every entry read in full, all signed by the same certificates. A file
 * that is no package, or is not signed throughout, gives null when signatures are asked for.
 */
package com.rennovex.stub.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.IOException;
import java.io.InputStream;
import java.security.CodeSigner;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowArchivePackageManager extends ShadowApplicationPackageManager {

    @RealObject
    private ApplicationPackageManager realManager;

    @Implementation
    @Override
    protected PackageInfo getPackageArchiveInfo(String archiveFilePath, int flags) {
        PackageInfo info = reflector(Parser.class, realManager)
                .getPackageArchiveInfo(archiveFilePath, flags & ~PackageManager.GET_SIGNATURES);
        if (info == null || (flags & PackageManager.GET_SIGNATURES) == 0) {
            return info;
        }
        info.signatures = signers(archiveFilePath);
        return info.signatures == null ? null : info;
    }

    /** The certificates every entry is signed with, or null. */
    private static Signature[] signers(String path) {
        List<Signature> signers = null;
        byte[] buffer = new byte[8192];
        try (JarFile jar = new JarFile(path, true)) {
            for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                JarEntry entry = entries.nextElement();
                if (entry.isDirectory() || entry.getName().matches("META-INF/(MANIFEST\\.MF|[^/]+\\.(SF|RSA|DSA|EC))")) {
                    continue;
                }
                try (InputStream in = jar.getInputStream(entry)) {
                    while (in.read(buffer) != -1) {
                        // the signature of an entry is checked as it is read to its end
                    }
                }
                CodeSigner[] codeSigners = entry.getCodeSigners();
                if (codeSigners == null) {
                    return null;
                }
                List<Signature> these = new ArrayList<>();
                for (CodeSigner signer : codeSigners) {
                    these.add(new Signature(signer.getSignerCertPath().getCertificates().get(0).getEncoded()));
                }
                if (signers == null) {
                    signers = these;
                } else if (!new HashSet<>(signers).equals(new HashSet<>(these))) {
                    return null;
                }
            }
        } catch (IOException | SecurityException | GeneralSecurityException e) {
            return null;
        }
        return signers == null ? null : signers.toArray(new Signature[0]);
    }

    /** The platform's own PackageManager.getPackageArchiveInfo. */
    @ForType(PackageManager.class)
    interface Parser {
        @Direct
        PackageInfo getPackageArchiveInfo(String archiveFilePath, int flags);
    }
}
