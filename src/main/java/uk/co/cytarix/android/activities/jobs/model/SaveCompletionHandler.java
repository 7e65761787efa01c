/*
 * Callbacks run after a form save succeeds. Both factories cast the given context to
 * ActivityInterface only when saveOk runs, so a context of another type fails with
 * ClassCastException then, not when the handler is created.
 */
package uk.co.cytarix.android.activities.jobs.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import uk.co.cytarix.android.activities.jobs.ActivityInterface;

abstract public class SaveCompletionHandler {
    abstract public void saveOk(Intent output);

    /**
     * Sets RESULT_OK with the intent and then finishes the calling screen.
     */
    public static SaveCompletionHandler getDefaultHandler(final Context context) {
        return new SaveCompletionHandler() {

            @Override
            public void saveOk(Intent intent) {
                ActivityInterface callingActivity = (ActivityInterface) context;
                callingActivity.setResult(Activity.RESULT_OK, intent);
                callingActivity.finish();

            }

        };
    }

    /**
     * Sets RESULT_OK with the intent but leaves the screen open.
     */
    public static SaveCompletionHandler getNoOpHandler(final Context context) {
        return new SaveCompletionHandler() {

            @Override
            public void saveOk(Intent intent) {
                ActivityInterface callingActivity = (ActivityInterface) context;
                callingActivity.setResult(Activity.RESULT_OK, intent);

            }

        };
    }
}
