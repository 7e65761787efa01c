/*
 * Holds everything one web service call returns: named properties, plain data tables looked up by
 * name, sync tables looked up by SyncDataTable, and the server status. Package-private add and set
 * methods fill it in. Public getters read it back, converting string property values to int,
 * boolean or DataTable afresh on each call. Plain tables are stored through an inner map whose
 * entries keep small tables parsed in memory and write larger ones to a private app file.
 * File-backed tables are re-read and re-parsed on every lookup. Clearing drops the in-memory data
 * or deletes the files.
 */
package uk.co.cytarix.android.utils.webmethods;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.usewebservice.utils.WebServerAvailability;
import uk.co.cytarix.android.utils.data.DataTable;
import uk.co.cytarix.android.utils.data.SyncDataTable;

public class MiderelWebResponse {

    public static final String TAG = MiderelWebResponse.class.getSimpleName();
    private HashMap<String, Object> properties;
    /**
     * The constructor leaves this null. Callers in this package call isServerClean on it straight
     * after getting a response, so it must be assigned before the response reaches them.
     */
    public WebServerAvailability serverStatus;
    private TablesHashMap cacheTables;
    /**
     * Sync tables are kept as raw strings with no size check, so unlike cacheTables they always
     * stay in memory.
     */
    private HashMap<SyncDataTable, String> syncTables;
    private final static String CACHE_DIR = "wscache";
    // Tables larger than this many characters are written to a file instead of kept in memory
    private final static long CACHE_TRIGGER = 10240;

    public MiderelWebResponse() {
        properties = new HashMap<String, Object>();
        cacheTables = new TablesHashMap();
        syncTables = new HashMap<SyncDataTable, String>();
    }

    public HashMap<String, Object> getProperties() {
        return this.properties;
    }

    /**
     * Returns null for a name that was never added. For a file-backed table each call reads the
     * file and builds a new DataTable, so keep the result rather than calling repeatedly.
     */
    public DataTable getDataTable(String tableName) {
        return this.cacheTables.get(tableName);
    }

    /**
     * Returns the raw table text, or null when this sync table was not returned.
     */
    public String getDataTable(SyncDataTable dataTableName) {
        return this.syncTables.get(dataTableName);
    }

    public boolean hasDataTable(String tableName) {
        return cacheTables.containsKey(tableName);
    }

    public boolean hasProperty(String propertyName) {
        return this.properties.containsKey(propertyName);
    }

    /**
     * Frees the data but keeps the key, so afterwards hasDataTable still answers true while
     * getDataTable returns null.
     */
    public void clearTable(String tableName) {
        this.cacheTables.clearOneCache(tableName);
    }

    /**
     * The stored value must be a String or the cast throws ClassCastException. NumberUtils.toInt
     * turns null or unparsable text into 0, so "12" gives 12 and "abc" gives 0. Only a missing key
     * throws.
     */
    public int getIntProperty(String propertyName) {
        if (this.properties.containsKey(propertyName)) {
            return NumberUtils.toInt((String) this.properties.get(propertyName));
        } else {
            throw new IllegalArgumentException("Web Response does not contain key :" + propertyName);
        }
    }

    public String getStringProperty(String propertyName) {
        if (this.properties.containsKey(propertyName)) {
            return (String) this.properties.get(propertyName);
        } else {
            throw new IllegalArgumentException("Web Response does not contain key :" + propertyName);
        }
    }


    /**
     * BooleanUtils.toBoolean accepts words such as "true" or "yes" in any case. Any other text, or
     * null, gives false rather than an error.
     */
    public boolean getBooleanProperty(String propertyName) {
        if (this.properties.containsKey(propertyName)) {
            return BooleanUtils.toBoolean((String) this.properties.get(propertyName));
        } else {
            throw new IllegalArgumentException("Web Response does not contain key :" + propertyName);
        }
    }

    /**
     * A null or empty value yields null instead of an empty table. Otherwise a new DataTable is
     * parsed from the string on every call.
     */
    public DataTable getDataTableProperty(String propertyName) {
        if (this.properties.containsKey(propertyName)) {
            String strTable = (String) this.properties.get(propertyName);
            if (StringUtils.isEmpty(strTable)) {
                return null;
            } else {
                return new DataTable(strTable);
            }

        } else {
            throw new IllegalArgumentException("Web Response does not contain key :" + propertyName);
        }
    }

    /**
     * A repeated name replaces the earlier value.
     */
    void addProperty(String name, Object property) {
        this.properties.put(name, property);
    }

    void addTable(String requestedItem, String strTable) {
        this.cacheTables.put(requestedItem, strTable);
    }

    void addSyncTable(SyncDataTable requestedItem, String strTable) {
        this.syncTables.put(requestedItem, strTable);
    }

    /**
     * Takes the caller's map itself, not a copy, so later addProperty calls also write into that
     * map.
     */
    void setProperties(HashMap<String, Object> savedProperties) {
        this.properties = savedProperties;
    }

    public void cleanUp() {
    }

    /**
     * Deletes cached files and drops in-memory tables. The inner table map itself is set to null
     * rather than emptied, so this must be the last table operation on the response.
     */
    public void clearTables() {
        this.cacheTables.clearCaches();
        this.syncTables.clear();
    }

    private class TablesHashMap {
        private HashMap<String, DataTableCache> tables;

        TablesHashMap() {
            this.tables = new HashMap<String, DataTableCache>();
        }

        public void put(String dataTableName, String content) {
            Log.d(TAG, "putting name - " + dataTableName);
            this.tables.put(dataTableName, new DataTableCache(dataTableName, content));
        }

        /**
         * The argument is the table name used as the map key. An unknown name returns null without
         * creating an entry.
         */
        public DataTable get(String content) {
            Log.d(TAG, "Getting Data Table for " + content);
            return this.tables.get(content) == null ? null : this.tables.get(content).getDataTable();
        }

        public boolean containsKey(Object key) {
            return this.tables.containsKey(key);
        }

        /**
         * Unknown names are ignored, and the entry stays in the map after its data is removed.
         */
        public void clearOneCache(String tableName) {
            Log.d(TAG, "Removing data for " + tableName);
            if (this.tables.get(tableName) != null) {
                this.tables.get(tableName).removeData();
                // Asks the runtime to reclaim the table that was just released.
                System.gc();
            }
        }


        public void clearCaches() {
            for (DataTableCache table : this.tables.values()) {
                table.removeData();
            }
            this.tables = null;
        }

    }

    /**
     * Holds one table in one of two forms: parsed in memory (dataContent set, isCached false), or
     * as a file path with dataContent null.
     */
    private class DataTableCache {

        private boolean isCached;
        private boolean isCompressed;
        private File cacheLocation;
        private DataTable dataContent;

        /**
         * Text longer than CACHE_TRIGGER goes to a file. A 10,241-character table is written to
         * disk, while one of exactly 10,240 characters is parsed and kept in memory.
         */
        DataTableCache(String name, String content) {
            this.isCompressed = ApplicationContext.isCompressed(content);
            if (content.length() > CACHE_TRIGGER) {
                this.cacheLocation = saveResultToDevice(name, content, isCompressed);
                this.isCached = true;
                this.dataContent = null;
                Log.d(TAG, name + " is cached " + isCached);
                Log.d(TAG, " cache location = " + this.cacheLocation.getAbsolutePath());
            } else {
                this.cacheLocation = null;
                this.isCached = false;
                this.dataContent = new DataTable(content);
            }
            Log.d(TAG, name + " is cached " + isCached);
        }

        private File saveResultToDevice(String name, String content, boolean isCompressed) {
            try {
                Context cx = ApplicationContext.getContext();
                // openFileOutput creates or truncates the file in the app's private files
                // directory. getFileStreamPath then gives its File so commons-io can write the
                // text. The table name is the file name, so two tables with the same name share
                // one file.
                cx.openFileOutput(name, Context.MODE_PRIVATE);
                File cacheFile = cx.getFileStreamPath(name);
                FileUtils.writeStringToFile(cacheFile, content);
                return cacheFile;
            } catch (IOException ioe) {
                // Turns the checked IOException into an unchecked error that carries the table
                // name and content length.
                throw new MiderelRuntimeException("Unable to write web response value to device", name + " = " + content.length() + ioe.getMessage());
            }

        }

        /**
         * File-backed tables are read and parsed again on every call, which gives a new instance
         * each time. In-memory tables return the same instance.
         */
        public DataTable getDataTable() {
            if (this.isCached) {
                return new DataTable(getResultFromDevice());
            } else {
                return this.dataContent;
            }

        }

        private String getResultFromDevice() {
            try {
                // Reads with the same default charset that writeStringToFile used, so the text
                // comes back unchanged.
                String content = FileUtils.readFileToString(cacheLocation);
                return content;
            } catch (IOException e) {
                throw new MiderelRuntimeException("Unable to read cached web response value ", cacheLocation.getAbsolutePath());
            }

        }

        /**
         * deleteQuietly ignores a failed delete. In both branches a later getDataTable returns
         * null, because isCached is reset and dataContent was already null for file-backed tables.
         */
        public void removeData() {
            if (isCached) {
                if (this.cacheLocation != null) {
                    FileUtils.deleteQuietly(cacheLocation);
                    this.cacheLocation = null;
                    this.isCached = false;
                }
            } else {
                this.dataContent = null;
            }
        }
    }
}
