/*
 * Gathers the data shown on the customer sign-off for a set of sessions: misc items and changed
 * meters from each session, a part summary across all of them, the primary meter of the latest
 * session and the further-work text. The misc and meter collections it fills are inherited from
 * the multi-equipment handler.
 */
package uk.co.cytarix.android.activities.jobs;

import java.util.ArrayList;
import java.util.TreeSet;

import org.apache.commons.lang3.ObjectUtils;

import uk.co.cytarix.android.tablebeans.jobs.AssignedPartTableBean;
import uk.co.cytarix.android.tablebeans.jobs.MiscTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionInfoTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionMetersTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;

class JobDetailHandler extends MultiEquipmentJobDetailHandler {

    private SessionMetersTableBean primaryMeter;

    public JobDetailHandler(CustomerSignOff context, CustomerSignOff.CustSignOffStateData data) {
        super(context, data);
    }

    /**
     * The set must not be empty, because last() throws on an empty set; its ordering decides which
     * session counts as latest for the primary meter.
     */
    public void loadData(TreeSet<SessionsTableBean> sessions) {
        ArrayList<Integer> sessionIds = new ArrayList<Integer>();
        for (SessionsTableBean bean : sessions) {
            Integer sessionId = bean.getSessionId();
            sessionIds.add(sessionId);
            misc.addAll(MiscTableBean.getMisc(bean.getJobID(), sessionId));
            loadMeters(bean.getSessionInfo());
        }
        loadParts(AssignedPartTableBean.getPartSummary(data.session.getJobID(), sessionIds));
        primaryMeter = SessionMetersTableBean.getPrimaryMeter(data.session.getJobID(), sessions.last().getSessionId());
        // Further-work text comes from the data's own session, not from the loop.
        setFurtherWork(data.session.getSessionInfo().getFurtherWorkDescription());

    }

    /**
     * Only meters whose hasChanged is true are kept, keyed by the bean itself, so equal beans
     * collapse into one entry.
     */
    private void loadMeters(SessionInfoTableBean session) {

        for (SessionMetersTableBean bean : SessionMetersTableBean.getSessionMeters(session.getJobID(), session.getSessionId())) {
            if (bean.hasChanged()) {
                meters.put(bean, bean);
            }
        }
    }

    /**
     * Counts only the changed meters collected by loadMeters, so two changed meters give true.
     */
    public boolean hasMultipleMeters() {
        return meters.size() > 1;
    }

    /**
     * Gives an empty string when there is no primary meter or its reading is null, otherwise the
     * reading's text.
     */
    public String getPrimaryMeterReading() {
        return primaryMeter != null ? ObjectUtils.defaultIfNull
                (primaryMeter.getMeter(), "").toString() : "";
    }

}
