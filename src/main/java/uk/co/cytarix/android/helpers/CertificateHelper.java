/*
 * Copies a bundled certificate asset into a cache folder, parses it as X.509, checks its dates,
 * and stores it under a fixed alias in a password-protected keystore file in the app's private
 * files. installCertificate opens the asset and hands the stream to createFileFromInputStream,
 * which writes it to a temporary file. populateKeystore then reads that file, loads the existing
 * keystore file if there is one or starts an empty one, adds the certificate and writes the
 * keystore back. The keystore file name and password are shared with KeystoreHelper, which reads
 * the same file later. populateKeystore logs its failures and does not rethrow them.
 */
package uk.co.cytarix.android.helpers;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import org.apache.commons.io.FileUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.exceptions.MiderelCryptoException;

/**
 * The CertificateHelper install a certificate for SOAP communications.
 */
public final class CertificateHelper {

    private static final String TAG = CertificateHelper.class.getSimpleName();

    /**
     * Every parsed certificate is stored under this one alias, so a later setCertificateEntry
     * replaces the earlier entry and the keystore keeps at most one entry for it.
     */
    public static final String CERTIFICATE_ALIAS = "Miderel";

    /**
     * Private constructor prevent instantiation of this class.
     */
    private CertificateHelper() {
    }

    /**
     * Entry point for all external classes. Installs certificate into the keystore.
     *
     * @param context context
     * @return boolean returns true once the certificate file was created and handed to the keystore
     */
    public static boolean installCertificate(final Context context) {
        // The path is relative to the app's assets folder; a missing asset throws IOException,
        // which is caught below so the method returns false.
        final AssetManager assets = context.getAssets();
        try {
            final InputStream inputStream = assets.open("certificate/live.crt");
            final File certificate = createFileFromInputStream(inputStream);
            // Null means the temp folder could not be created or the copy failed.
            if (certificate != null) {
                // Passing true makes populateKeystore read the Uri path as a plain file and delete
                // it afterwards; populateKeystore reports no failure, so true here only means the
                // copy succeeded.
                populateKeystore(Uri.fromFile(certificate), true);
                return true;
            } else {
                Log.d("ServiceSight", "Certificate not installed properly!!");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Returns the temporary certificate location.
     *
     * @return temporary certificate location
     */
    private static File getTempCertFile() {
        // This is the folder under the cache directory, not the certificate file itself; the file
        // is created inside it.
        final String miderelTempFolder = "MiderelTemp";
        return new File(ApplicationContext.getContext().getCacheDir(), miderelTempFolder);
    }

    /**
     * Create a certificate file from a resource.
     *
     * @param inputStream input stream used to create the certificate file
     * @return created certificate file
     */
    private static File createFileFromInputStream(final InputStream inputStream) {
        try {
            final File path = getTempCertFile();

            // mkdirs runs only when the folder is missing, and a failed create returns null so the
            // caller skips the install.
            if (!path.exists() && !path.mkdirs()) {
                return null;
            }

            // Resolves to MiderelTemp/MiderelCertificate and replaces any earlier copy.
            final File certificateFile = new File(path, "/MiderelCertificate");
            final OutputStream outputStream = new FileOutputStream(certificateFile);
            // Copies in 1 KB chunks; read returns -1 at end of stream, which ends the loop.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.close();
            // The caller's stream is closed here too, so the caller must not reuse it.
            inputStream.close();
            return certificateFile;
        } catch (IOException e) {
            Log.d(TAG, "createFileFromInputStream Exception " + e.getMessage());
            return null;
        }
    }

    /**
     * Tries to create a keystore using the certificate at the specified uri.
     *
     * @param uri           location of the certificate file
     * @param fileOnStorage whether the certificate file is stored on storage
     */
    public static void populateKeystore(final Uri uri, final boolean fileOnStorage) {
        final String dialogTitle = getString(R.string.securityCertificate);
        final String dialogSuccess = getString(R.string.certificateSuccessfulInstall);
        // Error details are appended to this text in the catch blocks below.
        String dialogErrorStub = getString(R.string.certificateFailedInstallReason);

        boolean isCertificateInstalled = false;

        File localFile = null;

        try {
            InputStream fis;
            // With true, the Uri's path is opened directly as a file; otherwise the content
            // resolver opens it, which handles content Uris that have no file path.
            if (fileOnStorage) {
                localFile = new File(uri.getPath());
                fis = new FileInputStream(localFile);
            } else {
                fis = ApplicationContext.getContext().getContentResolver().openInputStream(uri);
            }

            Context ctx = ApplicationContext.getContext();

            KeyStore localKeyStore = null;

            Log.d(TAG, "Keystore type " + KeyStore.getDefaultType());

            // Looks for the keystore file among the app's private files; loading it keeps existing
            // entries, so the new certificate is added to them.
            for (String fileName : ctx.fileList()) {
                if (fileName.equals(KeystoreHelper.MIDEREL_KEYSTORE)) {
                    localKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                    final InputStream keystoreStream = ctx.openFileInput(fileName);
                    // The same password must be used here, in store below and in KeystoreHelper; a
                    // mismatch makes load throw IOException.
                    localKeyStore.load(keystoreStream, KeystoreHelper.THE_WORD.toCharArray());
                    keystoreStream.close();
                    break;
                }
            }

            // No keystore file yet: load with a null stream initialises an empty keystore, which
            // must happen before entries can be set.
            if (localKeyStore == null) {
                final KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
                ks.load(null, KeystoreHelper.THE_WORD.toCharArray());
                localKeyStore = ks;
            }

            final BufferedInputStream bis = new BufferedInputStream(fis);

            final CertificateFactory cf = CertificateFactory.getInstance("X.509");

            // Reads certificates one after another while bytes remain, so a stream holding several
            // is parsed in turn. Each is date-checked first, and an out-of-date one throws, so
            // nothing is written to the keystore file.
            while (bis.available() > 0) {
                final Certificate cert = cf.generateCertificate(bis);
                checkValidity(cert);
                localKeyStore.setCertificateEntry(CERTIFICATE_ALIAS, cert);
            }

            // Save the new keystore contents
            final FileOutputStream out = ctx.openFileOutput(KeystoreHelper.MIDEREL_KEYSTORE, Context.MODE_PRIVATE);
            // MODE_PRIVATE overwrites the previous keystore file with the full updated contents.
            localKeyStore.store(out, KeystoreHelper.THE_WORD.toCharArray());
            out.close();

            // Set before cleanup, so an IOException while deleting the temp folder is still logged
            // but not treated as a failed install.
            isCertificateInstalled = true;

            bis.close();

            // localFile is set only on the plain-file path, so content Uris are never deleted;
            // deleteDirectory removes the whole temp folder.
            if (localFile != null) {
                FileUtils.deleteQuietly(localFile);
                FileUtils.deleteDirectory(getTempCertFile());
            }
        } catch (NoSuchAlgorithmException nsa) {
            Log.e(TAG, "No such algorithm ", nsa);
            TextUtils.concat(dialogErrorStub, getString(R.string.noSuchAlgorithm));
        } catch (FileNotFoundException fnf) {
            Log.e(TAG, "File not found ", fnf);
            dialogErrorStub += fnf.getMessage();
        } catch (KeyStoreException kse) {
            Log.e(TAG, "Keystore exception ", kse);
            dialogErrorStub += kse.getMessage();
        } catch (CertificateException ce) {
            Log.e(TAG, "Problem with certificate", ce);
            dialogErrorStub += (getString(R.string.problemCertificateDash) + ce.getMessage());
        } catch (MiderelCryptoException pce) {
            // Raised by checkValidity for an expired or not-yet-valid certificate; its message
            // already comes from a string resource.
            dialogErrorStub += (getString(R.string.problemCertificateDash) + pce.getMessage());
        } catch (IOException ioe) {
            Log.e(TAG, "File io problem ", ioe);
            dialogErrorStub += ioe.getMessage();
        }

        if (!isCertificateInstalled) {
            final String dialogTitle2 = "Installion of Security Certificate Failed";
            Log.d(TAG, dialogTitle2);
        }
    }

    /**
     * Ensure the certificate has a valid date.
     *
     * @param cert certificate
     */
    private static void checkValidity(final Certificate cert) throws MiderelCryptoException {
        // checkValidity compares the dates with the current time. The cast holds because the
        // certificates come from the X.509 factory, and the two date exceptions are turned into
        // MiderelCryptoException with resource messages.
        try {
            ((X509Certificate) cert).checkValidity();
            Log.i(TAG, "Certificate is OK");
        } catch (CertificateExpiredException e) {
            throw new MiderelCryptoException(getString(R.string.certificateExpired));
        } catch (CertificateNotYetValidException e) {
            throw new MiderelCryptoException(getString(R.string.certificateNotYetValid));
        }
    }


    /**
     * Easily retrieve a string.
     *
     * @param stringRes string resource id
     * @return string requested
     */
    private static String getString(@StringRes final int stringRes) {
        // Relies on the application-wide context being available whenever these helpers run.
        final Context context = ApplicationContext.getContext();
        return context.getString(stringRes);
    }
}
