/*
 * Holds one DELETED_EQUIP row: a nullable Long key and a text value. DeletedEquipDao builds it
 * through the two-argument constructor or the setters and reads it back through the getters.
 */
package uk.co.cytarix.android.synchronization.database;

/**
 * Entity mapped to table "DELETED_EQUIP".
 */
public class DeletedEquip {

    /**
     * Null until the entity is inserted, after which the DAO sets it to the new row ID.
     */
    private Long EquipID;
    private String Equip;

    public DeletedEquip() {
    }

    public DeletedEquip(Long EquipID) {
        this.EquipID = EquipID;
    }

    public DeletedEquip(Long EquipID, String Equip) {
        this.EquipID = EquipID;
        this.Equip = Equip;
    }

    public Long getEquipID() {
        return EquipID;
    }

    public void setEquipID(Long EquipID) {
        this.EquipID = EquipID;
    }

    public String getEquip() {
        return Equip;
    }

    public void setEquip(String Equip) {
        this.Equip = Equip;
    }

}
