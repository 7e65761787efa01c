/*
 * Declares the finish, result-setting and exception-reporting calls an activity offers to helpers.
 */
package uk.co.cytarix.android.activities.jobs;

import android.content.Intent;

public interface ActivityInterface {

    public void finish();

    public void setResult(int resultCode, Intent data);

    public void setResult(int resultCode);

    public void reportException(Exception e);
}
