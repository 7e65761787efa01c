/*
 * Encrypts files, streams and short values with one AES/CBC cipher held by a lazily created
 * singleton, and decrypts stored files into copies under the app's internal files directory.
 * storeFile and storeStream write ciphertext to a vault path. getDecryptedFile reverses that into
 * a folder named after the vault area found in the source path, and returns the source itself when
 * decryption fails. Every operation shares the one Cipher and the storedEncrypted flag.
 * getDecryptedCopy runs the decryption on a background task and hands the result to a listener.
 */
package uk.co.cytarix.android.crypto;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.github.droidfu.concurrent.BetterAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.utils.file.FileSystemUtils;

public class FileVaultManager {

	private static final String TAG = FileVaultManager.class.getSimpleName();
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static FileVaultManager instance = null;
	// 128 bit AES key and initialisation vector
	private static final byte[] key = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	private static final byte[] iv = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	private SecretKeySpec secretKey = null;
	private IvParameterSpec initVector = null;
	/**
	 * Reset to true at the start of each decryption and cleared when it fails with an IOException,
	 * so it describes only the latest decryption.
	 */
	private boolean storedEncrypted = true;
	/**
	 * One Cipher shared by all operations; each operation calls init first, which discards any
	 * state left by the previous one.
	 */
	private Cipher cipher = null;
	private KeyGenerator keygen;
	private static final String CACHE_PREFIX = "cache_";

	/**
	 * Checked lookup failures become IllegalArgumentException, so getInstance throws an unchecked
	 * exception if the platform lacks AES or this transformation.
	 */
	private FileVaultManager() {
		String aes = "AES";
		String padding = "AES/CBC/PKCS5Padding";
		try {
			keygen = KeyGenerator.getInstance(aes);
			keygen.init(128);
			secretKey = new SecretKeySpec(key, aes);
			initVector = new IvParameterSpec(iv);
			cipher = Cipher.getInstance(padding);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException("Invalid Algorithm Identifier :" + aes);
		} catch (NoSuchPaddingException e) {
			throw new IllegalArgumentException("Invalid Cipher Padding :" + padding);
		}
	}

	public static FileVaultManager getInstance() {
		return instance != null ? instance : (instance = new FileVaultManager());

	}

	/**
	 * Builds root/dir/name and drops the directory when it is blank, e.g. root /v, dir 12/7 and
	 * name a.pdf give /v/12/7/a.pdf.
	 */
	public File getFile(EncryptedFile file) {
		String dir = file.getFileDirectory();
		String fName = StringUtils.defaultString(file.getFilename());
		File root = file.getVaultRoot();
		return FileUtils.getFile(root, StringUtils.isBlank(dir)?new String[]{fName}:(new String[] { dir, fName }));
	}

	/**
	 * Returns false unless external storage is mounted, and needs strictly more free bytes than
	 * requested, so asking for exactly the free space gives false.
	 */
	public boolean hasAvailableCapacity(final long requiredSize) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return false;
		}
		return FileSystemUtils.getAvailableSpace(Environment.getExternalStorageDirectory().getPath()) > requiredSize;
	}

	/**
	 * Encrypts only when the target does not exist yet and the source does; otherwise the path is
	 * returned untouched, so an existing stored file is never overwritten.
	 */
	public File storeFile(final File file, final EncryptedFile target) throws IOException {		
		File result = getFile(target);
		if (!result.exists() && file.exists()) {
			CipherOutputStream out = null;
			try {
				cipher.init(Cipher.ENCRYPT_MODE, secretKey, initVector);
				// openOutputStream creates any missing parent directories of the target.
				out = new CipherOutputStream(FileUtils.openOutputStream(result), cipher);				
				FileUtils.copyFile(file, out);
				out.flush();
				// Closing finishes the cipher and writes the final padded block; without it the
				// stored file would be cut short.
				out.close();
			} catch (InvalidKeyException e) {
				throw new IllegalArgumentException("Unexpected Key Exception", e);
			} catch (InvalidAlgorithmParameterException e) {
				throw new IllegalArgumentException("Unexpected Algorithm Exception", e);
			} catch (IOException e) {
				Log.w(TAG, "Unable to create target file :" + result.getAbsolutePath(), e);
				IOUtils.closeQuietly(out);
				// Removes the partial file; otherwise the exists check above would skip it on the
				// next attempt.
				FileUtils.deleteQuietly(result);
				throw new IOException("Unable to create target file :" + result.getAbsolutePath());
			} finally {
				IOUtils.closeQuietly(out);
			}
		} 
		return result;
	}

	/**
	 * Copies a stream based on input parameter into an encrypted stream based on
	 * instatiated file entity. Target file must not already exist
	 * 
	 * @param inputStream
	 *            the source stream
	 * @param outFile
	 *            the private file entity to use
	 * 
	 * @return the file generated from the data stream
	 * 
	 */
	public File storeStream(final InputStream inputStream, File outFile) {
		// Unlike storeFile, an IOException is only logged and the partial file removed, so callers
		// get outFile back even when it no longer exists.
		if (!outFile.exists()) {
			CipherOutputStream out = null;
			try {
				cipher.init(Cipher.ENCRYPT_MODE, secretKey, initVector);
				out = new CipherOutputStream(FileUtils.openOutputStream(outFile), cipher);
				byte[] data = new byte[8192];
				int count;
				while ((count = inputStream.read(data, 0, data.length)) != -1) {
					out.write(data, 0, count);
				}
				// The last padded block is written only when out is closed in the finally block.
				out.flush();
			} catch (InvalidKeyException e) {
				throw new IllegalArgumentException("Unexpected Key Exception", e);
			} catch (InvalidAlgorithmParameterException e) {
				throw new IllegalArgumentException("Unexpected Algorithm Exception", e);
			} catch (IOException e) {
				Log.w(TAG, "Unable to create target file :" + outFile.getAbsolutePath(), e);
				IOUtils.closeQuietly(out);
				FileUtils.deleteQuietly(outFile);
			} finally {
				// Runs only when encryption was attempted; if outFile already exists, the caller's
				// stream is left open.
				IOUtils.closeQuietly(inputStream);
				IOUtils.closeQuietly(out);
			}
		} 
		return outFile;
	}

	/**
	 * The task's progress dialog is disabled, and the listener receives the path from the task's
	 * after callback.
	 */
	public void getDecryptedCopy(File file, FileReadyListener listener) {
		Log.d(TAG, "attempting to retrieve file :" + file.getAbsolutePath());
		GetDecryptedFileTask getDecrypted = new GetDecryptedFileTask(ApplicationContext.getContext(), listener);
		getDecrypted.disableDialog();
		getDecrypted.execute(new File[]{file});
	}

	/**
	 * These entry points are synchronized so that their use of the shared cipher and flag does not
	 * interleave.
	 */
	public synchronized File getDecryptedFile(final File file) {
		return getDecryptedFile(file, false);
	}

	public synchronized File getDecryptedFileForThumbnail(final File file) {
		return getDecryptedFile(file, true);
	}

	/**
	 * Writes the plaintext to filesDir/area/name, e.g. .../MiderelJobAttachments/12/7/a.pdf
	 * becomes filesDir/MiderelJobAttachments/a.pdf, or cache_a.pdf for a thumbnail; the job and
	 * session folders are dropped.
	 */
	private File getDecryptedFile(File file, boolean forThumbnail) {
		File newFile = file;
		CipherOutputStream c = null;		
		storedEncrypted = true;	
		Context context = ApplicationContext.getContext();
		try {
			String newName = null;
			File target = null;
			
			try {
				newName = forThumbnail ? (CACHE_PREFIX + newFile.getName() ) : newFile.getName();
				Log.d(TAG, "decrypted file name to use = " + newName + "thumbnail = " + forThumbnail);
				String dirName = getDirName(newFile.getPath()); 
				File rootDir = new File(context.getFilesDir(), dirName);
				new File(rootDir.getPath()).mkdirs();				
				target = new File(rootDir, newName);
				// An existing copy with the same name is overwritten.
				FileOutputStream out = new FileOutputStream(target);
				cipher.init(Cipher.DECRYPT_MODE, secretKey, initVector);
				c = new CipherOutputStream(out, cipher);
				FileUtils.copyFile(newFile, c);
				c.flush();				
				c.close();
				newFile = new File(context.getFilesDir() + File.separator + dirName + File.separator + newName);
				
			} catch (IOException e) {
				// Any IOException here is taken to mean the source was not encrypted. The flag is
				// cleared, the partial copy deleted, and the original path returned so the caller
				// reads the source directly.
				Log.w(TAG, "Unable to create target file :" + newFile.getAbsolutePath(), e);
				Log.d(TAG,"Implies file was not encrypted");
				storedEncrypted = false;
				IOUtils.closeQuietly(c);
				FileUtils.deleteQuietly(target);
				newFile = file;
			} catch (InvalidKeyException e) {
				throw new IllegalArgumentException("Unexpected Key Exception", e);
			} catch (InvalidAlgorithmParameterException e) {
				throw new IllegalArgumentException("Unexpected Algorithm Exception", e);
			}
			
			
		} finally {
			IOUtils.closeQuietly(c);
		}
		return newFile;
	}	

	public static interface FileReadyListener {
		public void onFileAvailable(final File file);
	}
	
	/**
	 * Returns the first area name contained in the path, checked in this order; log paths are
	 * matched by their own text but mapped to LOGCAT's folder.
	 */
	private String getDirName(String str) {
		if (str.contains(FileVault.JOBS_DOCUMENT.getDocRoot())) {
			return FileVault.JOBS_DOCUMENT.getDocRoot();
		}
		else if (str.contains(FileVault.EQUIP_DOCUMENT.getDocRoot())) {
			return FileVault.EQUIP_DOCUMENT.getDocRoot();
		}
		else if (str.contains(FileVault.MAKE_MODEL_MANUAL.getDocRoot())) {
			return FileVault.MAKE_MODEL_MANUAL.getDocRoot();
		}
		else if (str.contains(FileVault.JOB_ATTACHMENT.getDocRoot())) {
			return FileVault.JOB_ATTACHMENT.getDocRoot();
		}
		else if (str.contains(FileVault.MESSAGE_ATTACHMENT.getDocRoot())) {
			return FileVault.MESSAGE_ATTACHMENT.getDocRoot();
		}
		else if (str.contains("Miderel/logs")) {
			return FileVault.LOGCAT.getDocRoot();
		}
		return "";
		
	}

	
	
	/**
	 * Runs getDecryptedFile off the UI thread; the listener may receive the source path itself
	 * when decryption failed.
	 */
	public class GetDecryptedFileTask extends BetterAsyncTask<File, String, File> {
		
		final String TAG = GetDecryptedFileTask.class.getSimpleName();
		
		private FileReadyListener listener;

	    public GetDecryptedFileTask(Context ctx, FileReadyListener listener) {
	        super(ctx);    
	        this.listener = listener;
	    }

	    @Override
	    protected File doCheckedInBackground(Context context, File... params) throws Exception
	    {
	        // Only the first file passed to execute is decrypted.
	        return getDecryptedFile(params[0]);
	    }
	    
	    @Override
	    protected void after(Context ctx, File result)
	    {
	    	if (listener != null) {
	    		listener.onFileAvailable(result);	    	
	    	} 
	    }

	    @Override
	    protected void handleError(Context ctx, Exception e)
	    {
	    	if (e instanceof InvalidKeyException) {
	    		throw new IllegalArgumentException("Unexpected Key Exception", (InvalidKeyException) e);
	    	}
	    	else if (e instanceof  InvalidAlgorithmParameterException) {
	    		throw new IllegalArgumentException("Unexpected Algorithm Exception", (InvalidAlgorithmParameterException) e);
	    	}    		
	        // Any other failure is shown as a long toast and logged, and the listener is not
	        // called.
	        Toast.makeText(ctx, e.getMessage(), Toast.LENGTH_LONG).show();	        
	        Log.w(TAG, "Error has occurred", e);

	    }
		
	}

	public boolean wasStoredEncrypted() {
		return storedEncrypted;
	}
	
	/**
	 * getBytes uses the platform default charset, as does new String in decryptValue, so a round
	 * trip holds on the same device.
	 */
	public static byte[] encryptValue(String s) {
		FileVaultManager vault = FileVaultManager.getInstance();
		return vault.runCipher(s.getBytes(), Cipher.ENCRYPT_MODE);
		
	}

	public static String decryptValue(byte[] b) {
		FileVaultManager vault = FileVaultManager.getInstance();
		return new String ( vault.runCipher(b, Cipher.DECRYPT_MODE));
		
	}
	
	/**
	 * Processes the whole input in one doFinal call; with PKCS5 padding a 5-byte input encrypts to
	 * 16 bytes and a 16-byte input to 32. Decrypt input that is not a multiple of 16 bytes, or
	 * that has bad padding, fails as IllegalArgumentException.
	 */
	private byte[] runCipher(byte[] s, int cipherMode) {
		try {
			cipher.init(cipherMode, secretKey, initVector);
			byte[] cipherText = cipher.doFinal(s);
			return cipherText;
		} catch (InvalidKeyException e) {
			throw new IllegalArgumentException("Unexpected Key Exception", e);
		} catch (InvalidAlgorithmParameterException e) {
			throw new IllegalArgumentException("Unexpected Algorithm Exception", e);
		} catch (IllegalBlockSizeException e) {
			throw new IllegalArgumentException("Illegal Block Size", e);
		} catch (BadPaddingException e) {
			throw new IllegalArgumentException("Bad Padding for Encryption", e);
		}
	}
}
