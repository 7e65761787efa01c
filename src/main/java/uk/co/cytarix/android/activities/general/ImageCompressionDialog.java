/*
 * Builds a dialog with a slider and a percent label for the image compression preference. The
 * slider starts from the stored preference. The label follows the slider through its change
 * listener. Only the positive button writes the preference back.
 */
package uk.co.cytarix.android.activities.general;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import uk.co.cytarix.android.R;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

/**
 * Dialog to choose the quality, 1 to 100 percent, that attached images are compressed to. At 100
 * they are attached as taken. OK stores the choice and Cancel keeps the stored one.
 */
class ImageCompressionDialog {

    static Dialog createDialog(Activity activity) {
        final TextView value = new TextView(activity);
        value.setGravity(Gravity.CENTER);
        final SeekBar quality = new SeekBar(activity);
        // Progress 0 to 99 stands for 1 to 100 percent.
        quality.setMax(99);
        quality.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                value.setText((progress + 1) + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The stored value is rounded and shifted down by one, e.g. 75.4 gives progress 74, shown
        // as 75%.
        quality.setProgress(Math.round(Preferences.getImageCompressionPref()) - 1);
        // Set directly, because setProgress does not call the listener when the progress is
        // unchanged, e.g. a stored 1 gives progress 0, which is already the starting value.
        value.setText((quality.getProgress() + 1) + "%");

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Padding is in pixels.
        layout.setPadding(30, 20, 30, 20);
        layout.addView(value);
        layout.addView(quality);

        return MiderelAlertDialogBuilder.getBuilder(activity)
                .setTitle(R.string.imageQuality)
                .setView(layout)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The shift is undone here, so the stored value stays in the range 1 to
                        // 100.
                        Preferences.storeImageCompressionPref(quality.getProgress() + 1);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
