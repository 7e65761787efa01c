/*
 * Opens the keystore file that CertificateHelper writes, using the same file name and password
 * constants, which are package-private so both helpers share them.
 */
package uk.co.cytarix.android.helpers;

import android.content.Context;

import java.io.FileInputStream;
import java.security.KeyStore;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.exceptions.MiderelSoapSSLException;

/**
 * This helper class provides assistance with retrieving the application {@link KeyStore}.
 */
public final class KeystoreHelper {
    static final String MIDEREL_KEYSTORE = "miderelKeystore";

    /**
     * Used both to load and to store the keystore; changing it makes existing keystore files
     * unreadable.
     */
    static final String THE_WORD = "KEYSTORE_PASSWORD_PLACEHOLDER";

    /**
     * Private constructor prevent instantiation of this class.
     */
    private KeystoreHelper() {
    }

    public static KeyStore getKeyStore(final Context context) throws MiderelSoapSSLException {
        // Any failure, such as a missing file before a certificate is installed, a wrong password
        // or a corrupt file, is rethrown as MiderelSoapSSLException with the same no-certificate
        // message and the original cause.
        try {
            KeyStore localKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            final FileInputStream fis = context.openFileInput(MIDEREL_KEYSTORE);
            localKeyStore.load(fis, THE_WORD.toCharArray());
            fis.close();
            return localKeyStore;
        } catch (Exception e) {
            throw new MiderelSoapSSLException(ApplicationContext.getContext().getString(R.string.noAvailableSecurityCertificate), e);
        }
    }
}
