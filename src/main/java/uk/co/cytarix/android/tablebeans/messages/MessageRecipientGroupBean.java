/*
 * Maps one row of the recipient group lookup table to a bean and back through ContentValues, and
 * loads a single row either by numeric ID or by group name. Both public getInstance overloads pass
 * through a private helper, which picks the column to query from whichever argument is non-null,
 * reads the first matching row into a bean and closes the cursor. Equality and hashing use both
 * fields, while ordering uses only the name, ignoring case.
 */
package uk.co.cytarix.android.tablebeans.messages;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.tablebeans.lookups.LookupTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;

public class MessageRecipientGroupBean extends LookupTableBean implements Comparable<MessageRecipientGroupBean> {

    private static final long serialVersionUID = -1;

    //Table
    public static final String TABLE = DBTable.MESSAGE_REC_GROUP.getTableName();
    public static final String[] COLUMNS = {"RecipientGroupID", "RecipientGroup"};

    //Fields
    private int recipientGroupID;
    private String recipientGroup;

    public int getRecipientGroupID() {
        return recipientGroupID;
    }

    public void setRecipientGroupID(int recipientGroupID) {
        this.recipientGroupID = recipientGroupID;
    }

    public String getRecipientGroup() {
        return recipientGroup;
    }

    public void setRecipientGroup(String recipientGroup) {
        this.recipientGroup = recipientGroup;
    }

    @Override
    public void setContentValues(ContentValues cv) {
        cv.put("RecipientGroupID", recipientGroupID);
        cv.put("RecipientGroup", recipientGroup);
    }

    @Override
    public void setFrom(ContentValues cv) {
        // getAsInteger returns null when the column is absent or cannot be converted, and unboxing
        // that null into the int field throws a NullPointerException.
        recipientGroupID = cv.getAsInteger("RecipientGroupID");
        recipientGroup = cv.getAsString("RecipientGroup");
    }

    /**
     * Get an Item
     *
     * @param recipientGroupID The Recipient Group ID
     * @return The MessageRecipientGroupBean
     * @throws SQLException if an error occurs.
     */
    public static MessageRecipientGroupBean getInstance(Integer recipientGroupID)
            throws SQLException {
        // The name is passed as null so the helper queries the ID column.
        return getInstance("RecipientGroupID", recipientGroupID, null);
    }

    /**
     * Get an item.
     *
     * @param recipientGroup The Recipient Group
     * @return The MessageRecipientGroupBean
     */
    public static MessageRecipientGroupBean getInstance(String recipientGroup) {
        return getInstance("RecipientGroup", null, recipientGroup);
    }

    /**
     * index is the column to match on; if both values are null the result is null, and if both are
     * set an IllegalArgumentException is thrown, so exactly one value drives the query.
     */
    private static MessageRecipientGroupBean getInstance(String index, Integer recipientGroupID, String recipientGroup) {
        MessageRecipientGroupBean bean = null;
        if ((recipientGroup == null) && (recipientGroupID == null)) {
            return null;
        }
        if ((recipientGroup != null) && (recipientGroupID != null)) {//Only use one
            throw new IllegalArgumentException("Cannot query by both id and name!");
        }
        Cursor c = null;
        try {
            DBManager db = ApplicationContext.getContext().getDBManager();
            if (recipientGroup != null) {
                c = db.getItem(TABLE, index, COLUMNS, recipientGroup);
            }
            else {
                // intValue cannot hit null here, because the earlier checks leave the ID as the
                // only non-null value.
                c = db.getItem(TABLE, index, COLUMNS, recipientGroupID.intValue());
            }
            // Only the first row is read; with no match the bean stays null and null is returned.
            if (c.moveToFirst()) {
                bean = getBean(MessageRecipientGroupBean.class, c);
            }
        }
        finally {
            // The cursor is closed even when getItem or getBean throws, in which case c may still
            // be null.
            LangUtils.closeQuietly(c);
        }

        return bean;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }

        MessageRecipientGroupBean other = (MessageRecipientGroupBean) obj;

        return new EqualsBuilder()
                .append(recipientGroupID, other.recipientGroupID)
                .append(recipientGroup, other.recipientGroup)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Both fields are appended, matching equals, so equal beans hash alike.
        return new HashCodeBuilder(11, 47)
                .append(recipientGroupID)
                .append(recipientGroup)
                .toHashCode();
    }

    @Override
    public int compareTo(MessageRecipientGroupBean another) {
        // Only the name counts, ignoring case, so groups with IDs 1 and 2 named "Staff" and
        // "staff" compare as 0 although equals returns false; a null name on either side throws
        // NullPointerException.
        return recipientGroup.compareToIgnoreCase(another.recipientGroup);
    }
}
