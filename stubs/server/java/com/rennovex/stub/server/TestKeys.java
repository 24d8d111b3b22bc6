/*
 * Stand-in for the release signing of the app's maker, for the backend stand-in and the device stand-in: this
 * project's own test keys, none of anyone else. Each name gets a self-signed RSA key made in this run by the
 * JDK's keytool (in a temporary keystore, deleted once read); sign() gives a package's v1 (JAR) signature made
 * with it by jdk.security.jarsigner.JarSigner. RELEASE signs the app package the download host serves, and the
 * device stand-in installs the app with its certificate.
 */
package com.rennovex.stub.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipFile;

import jdk.security.jarsigner.JarSigner;

public final class TestKeys {
    /** The key of the app's releases. */
    public static final String RELEASE = "release";
    /** The app's package as the build makes it: aapt's resource package with the manifest of com.rennovex.car. */
    public static final String APP_PACKAGE = System.getProperty("stub.server.package", "target/resources.ap_");

    private static final char[] PASSWORD = "stand-in".toCharArray();
    private static final Map<String, KeyStore.PrivateKeyEntry> keys = new HashMap<>();

    private TestKeys() {
    }

    /** The named key's certificate, encoded. */
    public static byte[] certificate(String name) {
        try {
            return key(name).getCertificate().getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The package file signed (v1, JAR signature) with the named key. */
    public static byte[] sign(File file, String name) throws IOException {
        KeyStore.PrivateKeyEntry key = key(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipFile zip = new ZipFile(file)) {
            JarSigner signer = new JarSigner.Builder(key.getPrivateKey(), CertificateFactory.getInstance("X.509")
                    .generateCertPath(Arrays.asList(key.getCertificateChain()))).signerName("CERT").build();
            signer.sign(zip, out);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        return out.toByteArray();
    }

    private static synchronized KeyStore.PrivateKeyEntry key(String name) {
        KeyStore.PrivateKeyEntry key = keys.get(name);
        if (key != null) {
            return key;
        }
        try {
            Path dir = Files.createTempDirectory("test-key");
            Path store = dir.resolve(name + ".p12");
            Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-keystore", store.toString(), "-storetype", "PKCS12", "-storepass", new String(PASSWORD),
                    "-alias", name, "-keyalg", "RSA", "-keysize", "2048", "-validity", "10000",
                    "-dname", "CN=" + name + ", O=Stand-in test key").redirectErrorStream(true).start();
            String said = new String(keytool.getInputStream().readAllBytes());
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool: " + said);
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(store)) {
                keyStore.load(in, PASSWORD);
            }
            Files.delete(store);
            Files.delete(dir);
            key = (KeyStore.PrivateKeyEntry) keyStore.getEntry(name, new KeyStore.PasswordProtection(PASSWORD));
        } catch (IOException | GeneralSecurityException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        keys.put(name, key);
        return key;
    }
}
