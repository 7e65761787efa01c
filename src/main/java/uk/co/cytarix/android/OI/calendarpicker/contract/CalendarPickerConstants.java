/*
 * Holds the string contract between MonthActivity and its callers: a MIME type to start the picker
 * with and the extra keys passed in and read back. Only constants are reachable, since no class
 * here can be instantiated.
 */
package uk.co.cytarix.android.OI.calendarpicker.contract;

/**
 * Holds only the intent type and extra keys of the calendar picker; the private constructors
 * prevent instantiation.
 */
public final class CalendarPickerConstants {

    /**
     * Picking a date with MonthActivity: start it for a result with ACTION_PICK and this type.
     */
    public static final class CalendarDatePicker {

        /**
         * Lower case, because intent filters match MIME types case-sensitively.
         */
        public static final String CONTENT_TYPE_DATETIME = "vnd.android.cursor.item/vnd.uk.co.cytarix.android.oi.calendarpicker.datetime";

        /**
         * Keys of the extras carried on the starting intent and on the result intent.
         */
        public static final class IntentExtras {
            /**
             * long, epoch milliseconds of the day the calendar opens on.
             */
            public static final String INTENT_EXTRA_EPOCH = "uk.co.cytarix.android.OI.calendarpicker.extra.EPOCH";

            /**
             * String, the picked day at midnight in DateUtility.INTERNAL_DATE_FORMAT, set on the
             * RESULT_OK intent.
             */
            public static final String INTENT_EXTRA_DATETIME = "uk.co.cytarix.android.OI.calendarpicker.extra.DATETIME";

            private IntentExtras() {
            }
        }

        private CalendarDatePicker() {
        }
    }

    private CalendarPickerConstants() {
    }
}
