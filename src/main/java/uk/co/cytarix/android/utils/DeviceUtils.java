/*
 * Static device queries; the intent check asks the package manager for activities that match with
 * MATCH_DEFAULT_ONLY and reports whether that list is non-empty.
 */
package uk.co.cytarix.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class DeviceUtils
{
    private DeviceUtils()
    {
    }

    /**
     * @return true if an installed activity can handle the intent
     */
    public static boolean isIntentAvailable(Context context, Intent intent)
    {
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
