/*
 * STAND-IN (stubs/): replaces the merchant's signing component, the client of an outside signing
 * server, which can't be had here. It makes and checks real PKCS#7 (CMS) detached signatures, as
 * Base64 text, with BouncyCastle and the keys of the PKCS#12 keystore that NetSignServer.properties
 * names on the classpath.
 */
package com.bravero.netpay.b2cAPI;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.encoders.Base64;

public class NetSignServer {
    /** true once the settings and the keystore have loaded */
    public static boolean isAPIPropertySetted = false;

    private static KeyStore keyStore;
    private static char[] password;

    private byte[] plainText;
    private int lastErrnum = 0;

    public NetSignServer() {
        if (isAPIPropertySetted) return;
        try {
            Properties settings = new Properties();
            try (InputStream in = NetSignServer.class.getResourceAsStream("/NetSignServer.properties")) {
                settings.load(in);
            }
            char[] pw = settings.getProperty("password").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = NetSignServer.class.getResourceAsStream("/" + settings.getProperty("keyStore"))) {
                ks.load(in, pw);
            }
            keyStore = ks;
            password = pw;
            isAPIPropertySetted = true;
        } catch (Exception e) {
            lastErrnum = -1;
        }
    }

    public void NSSetPlainText(byte[] plain) {
        plainText = plain;
    }

    /** Signs the plain text with the key whose certificate subject is dn; null on failure. */
    public byte[] NSDetachedSign(String dn) {
        try {
            X500Principal subject = new X500Principal(dn);
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                X509Certificate cert = (X509Certificate) keyStore.getCertificate(alias);
                if (!keyStore.isKeyEntry(alias) || !subject.equals(cert.getSubjectX500Principal())) continue;
                CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
                gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                        .build(new JcaContentSignerBuilder("SHA256withRSA").build((PrivateKey) keyStore.getKey(alias, password)), cert));
                gen.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
                CMSSignedData signed = gen.generate(new CMSProcessableByteArray(plainText), false);
                lastErrnum = 0;
                return Base64.encode(signed.getEncoded());
            }
            lastErrnum = -2;
        } catch (Exception e) {
            lastErrnum = -1;
        }
        return null;
    }

    /** Checks a detached signature over plain against the signer certificate it carries. */
    public void NSDetachedVerify(byte[] signMsg, byte[] plain) {
        try {
            CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(plain), Base64.decode(signMsg));
            int checked = 0;
            for (SignerInformation signer : signed.getSignerInfos().getSigners()) {
                X509CertificateHolder cert = (X509CertificateHolder) signed.getCertificates().getMatches(signer.getSID()).iterator().next();
                if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert))) {
                    lastErrnum = -3;
                    return;
                }
                checked++;
            }
            lastErrnum = checked > 0 ? 0 : -3;
        } catch (Exception e) {
            lastErrnum = -4;
        }
    }

    public int getLastErrnum() {
        return lastErrnum;
    }
}
