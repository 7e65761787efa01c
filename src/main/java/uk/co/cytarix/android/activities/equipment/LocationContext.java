/*
 * Interface for an object holding a site location that can be read, replaced and persisted with
 * update.
 */
package uk.co.cytarix.android.activities.equipment;

import uk.co.cytarix.android.tablebeans.jobs.SiteLocationsTableBean;

public interface LocationContext {
    void update();
    SiteLocationsTableBean getLocation();
    void setLocation(SiteLocationsTableBean location);
}
