/*
 * Loads job detail data for a job that spans several sessions. Misc items are collected session by
 * session, both job-level and per-equipment, and then a single part summary is loaded that covers
 * all the collected sessions.
 */
package uk.co.cytarix.android.activities.jobs;

import java.util.ArrayList;
import java.util.TreeSet;

import uk.co.cytarix.android.tablebeans.jobs.AssignedPartTableBean;
import uk.co.cytarix.android.tablebeans.jobs.MiscTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;

/**
 * Handles the Job details view for multiple equipment jobs.
 * Loads the misc items and parts summary for all the given sessions.
 */
public class MultiEquipmentJobDetailHandler extends DetailHandler {

    public MultiEquipmentJobDetailHandler(CustomerSignOff context, CustomerSignOff.CustSignOffStateData aData) {
        super(context,aData);
    }

    public void loadData(TreeSet<SessionsTableBean>sessionBeans) {
        final ArrayList<Integer> sessionIds = new ArrayList<>();
        for (SessionsTableBean session:sessionBeans) {
            Integer sessionId = session.getSessionId();
            sessionIds.add(sessionId);
            misc.addAll(MiscTableBean.getMisc(session.getJobID(),sessionId));
            misc.addAll(MiscTableBean.getAllEquipMisc(session.getJobID(), sessionId));
        }
        // The summary uses the job id of data.session rather than each session's own job id, along
        // with every collected session id; an empty session set passes an empty id list.
        loadParts(AssignedPartTableBean.getPartSummary(data.session.getJobID(), sessionIds));
    }

}
