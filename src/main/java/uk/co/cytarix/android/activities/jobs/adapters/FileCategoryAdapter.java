/*
 * Lists file categories as single-choice rows, each pairing a label with an icon resource id, and
 * builds the dialog that turns a choice into a pick request. getFileTypeDialog fills the adapter
 * from FileType.getCategories. On a click it dismisses the dialog and starts an activity for
 * result using the caller's request code: the media store picker for images or video, or an
 * external file-picker intent for anything else, with a prompt to install a file manager when no
 * app handles that intent. Choosing the photo category only dismisses the dialog.
 */
package uk.co.cytarix.android.activities.jobs.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.enums.FileType;
import uk.co.cytarix.utils.GUIUtils.Dialogs;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

public class FileCategoryAdapter extends ArrayAdapter<Pair<String, Integer>> {
  private static final int layoutId = android.R.layout.simple_list_item_single_choice;

  public FileCategoryAdapter(Context context, int textViewResourceId,
                             List<Pair<String, Integer>> objects) {
    super(context, textViewResourceId, objects);
  }

  public FileCategoryAdapter(Context c, List<Pair<String, Integer>> completeList) {
    this(c, android.R.layout.simple_list_item_single_choice, completeList);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View row = convertView;

    if (row == null) {
      // The row is inflated without a parent, and its holder is stored in the tag so findViewById
      // runs only once per row.
      row = LayoutInflater.from(getContext()).inflate(layoutId, null);
      row.setTag(new ViewHolder(row));
    }
    final ViewHolder holder = (ViewHolder) row.getTag();
    final Pair<String, Integer> item = getItem(position);
    holder.text.setText(item.getLeft());
    // The pair's right value is a drawable resource id placed at the start of the text.
    holder.text.setCompoundDrawablesWithIntrinsicBounds(item.getRight(), 0, 0, 0);

    // Converts 5dp to pixels, rounding to nearest: at density 2.0, 5 × 2 + 0.5 = 10.5, which
    // truncates to 10 px; at 1.5, 7.5 + 0.5 = 8 px.
    final int dp5 =
            (int) (5 * getContext().getResources().getDisplayMetrics().density + 0.5f);
    holder.text.setCompoundDrawablePadding(dp5);

    return row;
  }

  /**
   * Get the dialog box for the file chooser. This handles the choice based on the file category
   */
  public static Dialog getFileTypeDialog(final Activity ctx, final int result) {
    final FileCategoryAdapter adapter = new FileCategoryAdapter(ctx, FileType.getCategories());
    return MiderelAlertDialogBuilder
            .getBuilder(ctx)
            .setTitle(ctx.getString(R.string.chooseType))
            .setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                final Pair<String, Integer> item = adapter.getItem(which);
                final String key = item.getKey();
                final Intent intent;

                // A category matches when its constant ends with the clicked key, tested in the
                // order PHOTO, IMAGE, VIDEO; any other key goes to the file-manager branch.
                if (FileType.PHOTO.endsWith(key)) {
                  dialog.dismiss();
                } else if (FileType.IMAGE.endsWith(key)) {
                  dialog.dismiss();

                  intent = new Intent(Intent.ACTION_PICK,
                          android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                  ctx.startActivityForResult(intent, result);

                } else if (FileType.VIDEO.endsWith(key)) {
                  dialog.dismiss();

                  intent = new Intent(Intent.ACTION_PICK,
                          android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                  ctx.startActivityForResult(intent, result);
                } else {
                  dialog.dismiss();
                  try {
                    // If no installed activity handles this action, ActivityNotFoundException
                    // leads to a dialog offering to install the file manager package.
                    ctx.startActivityForResult(new Intent("org.openintents.action.PICK_FILE"),
                            result);
                  } catch (ActivityNotFoundException e) {
                    Dialogs.showMarketDownloadDialog(ctx,
                            ctx.getString(R.string.installFileManager),
                            ctx.getString(R.string.browseFiles),
                            ctx.getString(R.string.yes),
                            ctx.getString(R.string.no),
                            "org.openintents.filemanager");
                  }
                }
              }
            }).create();
  }

  static class ViewHolder {
    CheckedTextView text;

    /**
     * Caches the black text colour in a static on first holder creation; 0 marks it as not yet
     * loaded.
     */
    private static int BLACK = 0;

    public ViewHolder(View row) {
      if (BLACK == 0) {
        BLACK = row.getContext().getResources().getColor(R.color.black);
      }
      text = (CheckedTextView) row.findViewById(android.R.id.text1);
      text.setTextColor(BLACK);
    }
  }
}
