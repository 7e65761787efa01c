/*
 * Restores a device export in stages that share state through the instance fields. openZip
 * decrypts an AES zip into the FileSystemUtils root with the password from Preferences, keeping at
 * most the Miderel database, the preferences XML and Sync.db. checkZip reads device and user names
 * from both the database settings table and the preferences XML, and requires the two sources to
 * agree and the recorded APK version to match. processZip, valid only after a successful checkZip
 * on the same instance, copies the database and preferences into the app's data directory and has
 * ApplicationContext reset the database. It then deletes the extracted files.
 */
package uk.co.cytarix.android.utils.data.support;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import de.idyl.winzipaes.AesZipFileDecrypter;
import de.idyl.winzipaes.impl.AESDecrypterBC;
import de.idyl.winzipaes.impl.ExtZipEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.zip.DataFormatException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.Preferences;
import uk.co.cytarix.android.exceptions.ImportException;
import uk.co.cytarix.android.tablebeans.ColumnNames;
import uk.co.cytarix.android.tablebeans.settings.SettingsTableBean;
import uk.co.cytarix.android.usewebservice.utils.MiderelVersion;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.AbstractDatabaseBean;
import uk.co.cytarix.android.utils.file.FileSystemUtils;

/**
 * The Importer object unpacks the passed zip file then attempts to import the database and extract user & pda name
 */

public class Importer implements ColumnNames, ApplicationContext.DBController {

    private static final String TAG = Importer.class.getSimpleName();
    /**
     * Joining with no separator gives the selection "Key = ? ", which binds exactly one setting
     * name per query.
     */
    private static final String SETTING_WHERE =
            StringUtils.join(new String[]{"Key", " = ? "});
    /**
     * Open only while getValuesFromImportDB runs, and it points at the extracted Miderel copy, not
     * the live database.
     */
    SQLiteDatabase db;
    private File workArea = FileSystemUtils.getRoot();
    /**
     * Maps each zip entry name to its extracted file. openZip replaces the map on every call, and
     * cleanUpExtracted deletes every file it lists.
     */
    Hashtable<String, File> extracted = new Hashtable<String, File>();
    private String impVersionNumber = null;
    private String pda = null;
    private String user = null;
    private String companyName = null;

    /**
     * The method is used for the first stage of importing a file. It will open the zip, check contents and setup pre-import
     * @param zipFile
     * @return successful import status
     * @throws DataFormatException
     */

    public ImportState checkZip(File zipFile) throws ImportException, DataFormatException {
        ImportState result = ImportState.CLEAN;
        result = openZip(zipFile);
        // openZip throws for any result other than CLEAN, so this branch always runs when it
        // returns, and checkZip either returns CLEAN or throws.
        if(result.equals(ImportState.CLEAN)) {
            PdaIdentity impDb = getValuesFromImportDB();
            // Besides returning the names, this call fills companyName, pda, user and
            // impVersionNumber, and isVersionSame and the getters read those fields afterwards.
            PdaIdentity impPref = getValuesFromImportPreferences();
            if(!impDb.equals(impPref)) {
                throw new ImportException(ApplicationContext.getContext().getString(R.string.importMismatch,
                        impDb.toString(),impPref.toString()));
            }
            if(!isVersionSame()) {
                throw new ImportException(ApplicationContext.getContext().getString(R.string.importRequireApk) + impVersionNumber);
            }
                result = ImportState.CLEAN;
        }
        return result;
    }

    /**
     * The method does the work of import, copying the extracted database and preferences into place,
     * then removes the extracted files.
     * @throws ImportException
     */
    public ImportState processZip() throws ImportException {
        ImportState result = ImportState.CLEAN;
        try {
            importDB(extracted.get("Miderel"));
            importPreferences(extracted.get("uk.co.cytarix.android_preferences.xml"));
            ApplicationContext.getContext().resetDB(this);
        } catch(ImportException ie) {
            throw ie;
        } finally {
            // The extracted files are deleted even after a failed copy, so processZip cannot be
            // retried without running checkZip again.
            cleanUpExtracted();
        }
        return result;
    }

    private PdaIdentity getValuesFromImportDB() throws ImportException {
        try {
            db = SQLiteDatabase.openOrCreateDatabase(extracted.get("Miderel"), null);
            SettingsTableBean deviceBean = getSettingValue("DeviceName");
            SettingsTableBean userBean = getSettingValue("UserName");
            return new PdaIdentity (deviceBean.getValue(), userBean.getValue());
        } finally {
            // Closes the extracted database even when a setting lookup throws because a key is
            // missing.
            if (db != null) db.close();
        }
    }

    private PdaIdentity getValuesFromImportPreferences() throws ImportException {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput( new InputStreamReader( new FileInputStream(extracted.get("uk.co.cytarix.android_preferences.xml")) ) );
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                if(eventType == XmlPullParser.START_TAG)
                {
                    // Each preference element carries its key in a name attribute and its value as
                    // element text. nextText reads that text and moves the parser to the matching
                    // end tag.
                    String attValue = xpp.getAttributeValue(null, "name") ;
                    if(StringUtils.isNotBlank(attValue))
                    {
                        if(attValue.equals("companyName")) companyName = xpp.nextText();
                        if(attValue.equals("pdaName")) pda = xpp.nextText();
                        if(attValue.equals("pdaUserName")) user = xpp.nextText();
                        if(attValue.equals("miderelAPKVersion")) impVersionNumber = xpp.nextText();
                    }
                }
                eventType = xpp.next();
            }
            System.out.println("End document");
            // The message names whichever value is missing, checking the device first. For
            // example, with pda set and user null it names the user field, and with pda null it
            // names the device.
            if(pda == null || user == null) {
                throw new ImportException(ApplicationContext.getContext().getString(
                        R.string.missingDataImportedPreferences,
                        (StringUtils.isBlank(pda)?ApplicationContext.getContext().getString(R.string.deviceName):ApplicationContext.getContext().getString(R.string.userNameLC))));
            }
            if(impVersionNumber == null)
                throw new ImportException(ApplicationContext.getContext().getString(R.string.cannotImportEarlierVersion));
        } catch (Exception e) {
            Log.w(TAG, "Parsing preferences xml: ", e);
            throw new ImportException(e);
        }
        return new PdaIdentity(pda, user);
    }

    private ImportState openZip(File zipFile) throws ImportException, DataFormatException {
        ImportState result = ImportState.CLEAN;
        String password = Preferences.getPasswordForEncryption();
        // A new map per call means files from an earlier openZip are no longer tracked or cleaned
        // up by this instance.
        extracted = new Hashtable<String, File>();
        try {
            if(!workArea.exists()){
                workArea.mkdirs();
            }
            AesZipFileDecrypter zipDecrypter = new AesZipFileDecrypter(zipFile, new AESDecrypterBC());
            List<ExtZipEntry> extZipEntryList = zipDecrypter.getEntryList();
            for(int i = 0; i < extZipEntryList.size();i++){
                Log.v(TAG, "Unzipping " + extZipEntryList.get(i).getName());
                // The name check below limits entries to three fixed file names, so every
                // extracted file is written directly inside workArea.
                File entry = new File(workArea, extZipEntryList.get(i).getName());
                ExtZipEntry zipContents = zipDecrypter.getEntry(extZipEntryList.get(i).getName());
                // An entry is rejected if it is a directory, has any other name, or arrives once
                // three names are already held. The first rejection ends the loop before that
                // entry is extracted.
                if(extZipEntryList.get(i).isDirectory()){
                    result = ImportState.INVALID_ZIP_CONTENTS;
                    break;
                } else if(!(extZipEntryList.get(i).getName().equals("Miderel") || extZipEntryList.get(i).getName().equals("uk.co.cytarix.android_preferences.xml")
                        || extZipEntryList.get(i).getName().equals("Sync.db"))){
                    result = ImportState.INVALID_ZIP_CONTENTS;
                    break;
                } else if(extracted.size()==3) {
                    result = ImportState.INVALID_ZIP_CONTENTS;
                    break;
                }
                zipDecrypter.extractEntry(zipContents, entry, password);
                extracted.put(extZipEntryList.get(i).getName(), entry);
            }
            // An archive with no entries ends up here with nothing extracted and is rejected too.
            if(extracted.size()==0){
                result = ImportState.INVALID_ZIP_CONTENTS;
            }
            // Before throwing, any files already extracted are deleted, and the message carries
            // the state name, e.g. INVALID_ZIP_CONTENTS.
            if(result != ImportState.CLEAN) {
                if(extracted.size()>0) {
                    cleanUpExtracted();
                }
                throw new ImportException(ApplicationContext.getContext().getString(R.string.importCheckZipContents, result.name()));
            }
        } catch (ImportException e) {
            throw e;
        } catch(Exception e) {
            Log.e(TAG, "unzip", e);
            throw new ImportException("Problem extracting from zip file ", e);
        }
        return result;
    }

    private SettingsTableBean getSettingValue(String key) throws ImportException {
        Cursor c = null;
        SettingsTableBean result = new SettingsTableBean();
        try {
            c = db.query(SettingsTableBean.TABLE, SettingsTableBean.COLUMNS, SETTING_WHERE, new String[]{key}, null, null, null);
            if (!c.moveToFirst()) {
                // An empty result means the export has no row for this key, and the key is passed
                // as the format argument of the message.
                throw new ImportException(ApplicationContext.getContext().getString(R.string.cannotImportEarlierVersion,key));
            }
            result = AbstractDatabaseBean.getBean(SettingsTableBean.class, c);
        } finally {
            LangUtils.closeQuietly(c);
        }
        return result;
    }


    public String getImpVersionNumber() {
        return impVersionNumber;
    }

    public String getPdaName() {
        return pda;
    }

    public String getUserName() {
        return user;
    }

    public String getCompanyName() {
        return companyName;
    }

    private boolean isVersionSame() {
        // The result rests on the equals of the object that MiderelVersion.getInstance returns,
        // compared with the version string read from the preferences.
        return(MiderelVersion.getInstance().equals(impVersionNumber));
    }

    private static void importDB(File input) throws ImportException {
        // File(parent, child) treats the absolute child as relative, so with the data directory at
        // /data the target is /data/data/uk.co.cytarix.android/databases/Miderel.
        // FileUtils.copyFile overwrites any existing file there.
        importFile(input, new File(Environment.getDataDirectory(), StringUtils.join(new String[]{"/data/uk.co.cytarix.android/databases/", "Miderel"})));
    }

    private static void importPreferences(File input) throws ImportException {
        importFile(input, new File(Environment.getDataDirectory(), StringUtils.join(new String[]{"/data/uk.co.cytarix.android/shared_prefs/",
                "uk.co.cytarix.android_preferences.xml"})));
    }

    private static void importFile(File input, File destination) throws ImportException {
        try {
            FileUtils.copyFile(input, destination);
        } catch (IOException io) {
            throw new ImportException("Problem importing file: " + input.getName(),io);
        }
    }

    private void cleanUpExtracted() {
        for(File f : extracted.values()) {
            f.delete();
        }
    }

    /**
     * Pairs a device name with a user name. The device name must match exactly, while the user
     * name ignores case. hashCode upper-cases the user name so that pairs which compare equal also
     * hash alike.
     */
    private class PdaIdentity {
        public String pdaName;
        public String userName;
        public PdaIdentity (String pda, String user) {
            pdaName = pda;
            userName = user;
        }
        public boolean equals(Object other) {
            boolean same = false;
            if (other == null) return false;
            if (!(other instanceof PdaIdentity)) return false;
            return same = pdaName.equals(((PdaIdentity)other).pdaName) && userName.equalsIgnoreCase(((PdaIdentity)other).userName);
        }
        @Override
        public int hashCode() {
            return new HashCodeBuilder(23, 53)
            .append(pdaName)
            .append(userName.toUpperCase(Locale.getDefault()))
            .toHashCode();
        }
        @Override
        public String toString() {
            // The user name comes first, which is the form shown in the importMismatch message.
            return userName + " - " + pdaName;
        }
    }

    @SuppressWarnings("unused")
    public enum ImportState {
        CANCELLED,
        CLEAN,
        INVALID_ZIP_CONTENTS,
        MISMATCH_BETWEEN_FILES,
        IMPORT_FAILED
    }
}
