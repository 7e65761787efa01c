/*
 * The full equipment contract combines the make/model, LocationContext and condition contracts
 * with service types, user reference fields, site equipment ID, notes, serial number and an isNew
 * flag. getJobTypes takes a date and returns a database Cursor. Because the contract is
 * Serializable, implementations can be written out whole, and their non-transient fields must be
 * serializable too.
 */
package uk.co.cytarix.android.activities.equipment;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;

import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.tablebeans.equipment.EquipSvcTypeTableBean;
import uk.co.cytarix.android.tablebeans.equipment.EquipUserRef1TableBean;

public interface Equipment extends EquipMakeModelContext, LocationContext, ConditionContext, Serializable {
    ArrayList<EquipSvcTypeTableBean> getSvcTypes();

    void setSvcTypes(ArrayList<EquipSvcTypeTableBean> svcTypes);

    void resetSvcTypes(ArrayList<EquipSvcTypeTableBean> svcTypes);

    Integer getUserRef1EquipID();

    void setEquipUserRef1(EquipUserRef1TableBean userRef1Equip);

    String getSiteEquipID();

    void setSiteEquipID(String samlsRef);

    String getUserRef2Equip();

    void setUserRef2Equip(String siteEquipID);

    String getUserRef3Equip();

    void setUserRef3Equip(String usetStr3);

    String getUserRef4Equip();

    void setUserRef4Equip(String userStr4);

    String getNotes();

    void setNotes(String notes);

    String getSerialNo();

    void setSerialNo(String serialNo);

    Cursor getJobTypes(LocalDateTime dt);

    boolean isNew();
}
