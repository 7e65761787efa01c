/*
 * Declares what a holder of job meter beans must supply: its meter list, primary meter, unread
 * meters, creation and reset of meters, and the job and session IDs.
 */
package uk.co.cytarix.android.tablebeans.jobs;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

public interface MeterContext<M extends JobMetersTableBean> extends Serializable {
    List<M> getMeters();
    JobMetersTableBean newMeter(String meterName);
    void resetMeters();
    boolean isMeterEditable();
    boolean isNewSale();
    JobMetersTableBean getPrimaryMeter();
    Collection<M> getMetersWithoutReadings();
    CharSequence getListTitle();
    Integer getJobID();
	Integer getSessionId();
}
