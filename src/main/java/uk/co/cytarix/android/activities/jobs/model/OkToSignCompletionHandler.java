/*
 * Runs after the pre-sign-off save succeeds. It works out which sign-off questions apply to the
 * session, asks them in one multi-choice dialog, then starts the customer sign-off screen with the
 * answers. The three boolean fields carry the answers, from the switch or from the dialog's
 * sign-off button, into startSignOff. startSignOff copies the incoming extras and adds those
 * flags. The stored context must be an Activity, because it is cast to one to finish it or to
 * start the sign-off screen for a result.
 */
package uk.co.cytarix.android.activities.jobs.model;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.tuple.MutablePair;
import org.apache.commons.lang3.tuple.Pair;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.jobs.CustomerSignOff;
import uk.co.cytarix.android.activities.jobs.displaybeans.JobDisplayBean;
import uk.co.cytarix.android.tablebeans.jobs.JobTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

public class OkToSignCompletionHandler extends SaveCompletionHandler {

    /**
     * Request code passed to startActivityForResult when the sign-off screen is opened.
     */
    public static final int SIGN_OFF_ACTIVITY = 1;

    private boolean detailsRequired;
    private boolean consolidate;
    private boolean finished;

    private Context context;

    public OkToSignCompletionHandler(Context ctx) {
        context = ctx;

    }

    @Override
    public void saveOk(final Intent i) {
        final Intent incomingIntent = i;
        // The incoming intent must carry a serializable JobDisplayBean under the key "job".
        final JobDisplayBean jobDisplayBean = (JobDisplayBean) i.getSerializableExtra("job");
        SessionsTableBean sessionBean = jobDisplayBean.getSessionTableBean();
        String detailQ = context.getString(R.string.addTravelTimeQ);
        String consolidateQ = context.getString(R.string.consolidateJobSheets);
        String completeJobQ = context.getString(R.string.completeJob);

        final ArrayList<MutablePair<String, Boolean>> options = new ArrayList<MutablePair<String, Boolean>>();

        // Only ASK puts the complete-job question to the user; YES and NO set finished directly
        // without asking.
        switch (JobTableBean.getInstance(jobDisplayBean.getJobID()).canJobBeCompleted(sessionBean)) {
        case ASK:
            options.add(new MutablePair<String, Boolean>(completeJobQ, false));
            break;
        case YES:
            finished = true;
            break;
        case NO:
            finished = false;
            break;
        }

        // add timesheet option to the list if required
        if (!sessionBean.isComplete() && SettingsTableManager.isUseTimesheets() && SettingsTableManager.isCompletedVisitChangeAllowed()) {
            options.add(new MutablePair<String, Boolean>(detailQ, false));
        }
        // If there is more than one session record then we need to add combine job sheets
        if (SessionsTableBean.getConsolidatedSessions(sessionBean.getJobID(), sessionBean.getSessionId()).size() > 1) {
            options.add(new MutablePair<String, Boolean>(consolidateQ, false));
        }
        // For example, a job whose completion check returns YES, with timesheets off and one
        // session, leaves the list empty. Sign-off then starts at once with finished true and the
        // other two flags false.
        if (options.isEmpty()) {
            // nothing to ask, so go straight to sign off
            detailsRequired = false;
            consolidate = false;
            startSignOff(i);
            return;
        } else {
            final String[] listValues = new String[options.size()];
            for (int idx = 0; idx < listValues.length; idx++) {
                listValues[idx] = options.get(idx).getKey();
            }
            // Every box starts unticked, matching the false values already held in options.
            boolean[] selected = new boolean[listValues.length];
            Arrays.fill(selected, false);
            MiderelAlertDialogBuilder.getBuilder(context).setTitle(R.string.chooseSignoffOptions).setCancelable(false)
                    .setMultiChoiceItems(listValues, selected, new DialogInterface.OnMultiChoiceClickListener() {
                        // Keeps each option's value in step with its tick box. which is an index
                        // into listValues, and listValues follows the order of options.
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
                            (options.get(which)).setValue(isChecked);

                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling abandons sign-off: the hosting activity returns
                            // RESULT_CANCELED and closes.
                            dialog.dismiss();
                            ((Activity) context).setResult(Activity.RESULT_CANCELED);
                            ((Activity) context).finish();
                        }

                    }).setPositiveButton(R.string.signOff, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Answers are matched back to their questions by label text. Questions
                            // that were not shown keep their defaults, and finished keeps its
                            // value from the switch unless the complete-job question was asked.
                            // For example, options [completeJobQ, detailQ] with only the second
                            // box ticked give detailsRequired true, finished false and consolidate
                            // false.
                            detailsRequired = false;
                            consolidate = false;
                            for (Pair<String, Boolean> entry : options) {
                                if (entry.getKey().equals(detailQ)) {
                                    detailsRequired = entry.getValue();
                                } else if (entry.getKey().equals(consolidateQ)) {
                                    consolidate = entry.getValue();
                                } else if (entry.getKey().equals(completeJobQ)) {
                                    finished = entry.getValue();
                                }
                            }
                            startSignOff(incomingIntent);
                            dialog.dismiss();
                        }
                    }).create().show();
        }

    }

    /**
     * Deletes every stock quantity row in the sync store before the sign-off screen opens. It then
     * launches that screen with the original intent's extras plus the three answers.
     */
    private void startSignOff(Intent i) {
        // clear out any existing stock data first
        ApplicationContext.getContext().getSyncDaoSession().getStockQuantityDao().deleteAll();
        Intent signOff = new Intent(context, CustomerSignOff.class);
        // add bundled data
        signOff.putExtras(i);
        // add details required to intent
        signOff.putExtra("detailsRequired", detailsRequired);
        signOff.putExtra("consolidate", consolidate);
        signOff.putExtra("finished", finished);
        ((Activity) context).startActivityForResult(signOff, SIGN_OFF_ACTIVITY);
    }

}
