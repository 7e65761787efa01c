package uk.co.cytarix.android.OI.intents;

/**
 * Holds only intent action and extra keys; the private constructor prevents instantiation.
 */
public final class AboutMiniIntents {
    /**
     * Show the About dialog.
     * Optional extra "uk.co.cytarix.android.OI.extra.PACKAGE_NAME" Package name for the about dialog.
     */
    public static final String ACTION_SHOW_ABOUT_DIALOG = "uk.co.cytarix.android.OI.action.SHOW_ABOUT_DIALOG";

    public static final String EXTRA_PACKAGE_NAME = "uk.co.cytarix.android.OI.extra.PACKAGE_NAME";

    private AboutMiniIntents() {
    }
}
