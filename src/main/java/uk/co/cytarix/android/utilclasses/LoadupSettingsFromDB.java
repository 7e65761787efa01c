/*
 * Checks that the working-day settings can be read from the settings table and fails with a
 * MiderelStaticDataException carrying a localized message if they cannot. Once that check passes,
 * it asks WorkingDay for today's working day.
 */
package uk.co.cytarix.android.utilclasses;

import android.util.Log;

import org.apache.commons.lang3.Validate;
import org.joda.time.LocalDate;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.jobs.model.WorkingDay;
import uk.co.cytarix.android.exceptions.MiderelStaticDataException;
import uk.co.cytarix.android.utils.db.SettingsTableManager;

public class LoadupSettingsFromDB {

    private static final String TAG = "LoadupSettingsFromDB";

    public static void doLoad() throws MiderelStaticDataException {
        Log.d(TAG, "Getting settings from DB ");

            // Validate.notBlank throws NullPointerException for null and IllegalArgumentException
            // for blank; both become the same MiderelStaticDataException.
            try {
                // Only throws a MiderelStaticDataException. Each caller decides how to deal with it.
                Validate.notBlank(SettingsTableManager.getStringValue("WorkingDayStartThu"));
            } catch (NullPointerException npe) {
                // The message is taken from the application-wide context, so doLoad needs no
                // context argument.
                throw new MiderelStaticDataException(ApplicationContext.getContext().getString(R.string.unableToReadWorkingDaySettings));
            } catch (IllegalArgumentException iae) {
                throw new MiderelStaticDataException(ApplicationContext.getContext().getString(R.string.unableToReadWorkingDaySettings));
            }

        // Reached only when the setting check has passed; the returned value is not kept, and
        // anything this call throws propagates to the caller unchanged.
        WorkingDay.getWorkingDay(LocalDate.now());

        Log.d(TAG, "Settings retrieved ");
    }

}
