/*
 * Contract for serial-number beans: parcelable and serializable, exposing serial, store id and
 * selection flag.
 */
package uk.co.cytarix.android.tablebeans.jobs;

import android.os.Parcelable;

import java.io.Serializable;

public interface SerialNumber extends Parcelable, Serializable {
    public String getSerialNo();
    public Integer getStoreId();
    public void setStoreId(Integer stockLineHeaderId);
    
    public boolean isSelected();
    public void setSelected(boolean selected);
}
