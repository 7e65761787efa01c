/*
 * Shows the attachments stored for one job session as a list, with a thumbnail or type icon for
 * each row, and lets the user add, view, re-describe or remove them. The list reads from a cursor
 * over the attachment rows for the job and session ids in the launching intent. After every add,
 * edit or remove, the cursor is requeried and the adapter notified. New files arrive in
 * onActivityResult from the pickers that the AttachmentSupport dialogs start, and are stored
 * through the session loaded in onStart. Viewing asks FileVaultManager for a decrypted copy, opens
 * it in another app, and has the copy removed when that app returns.
 */
package uk.co.cytarix.android.activities.jobs.attachments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.attachments.RemoveDecryptedFileService;
import uk.co.cytarix.android.baseclasses.MiderelListActivity;
import uk.co.cytarix.android.crypto.FileVault;
import uk.co.cytarix.android.crypto.FileVaultManager;
import uk.co.cytarix.android.enums.FileType;
import uk.co.cytarix.android.exceptions.MiderelDatabaseException;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.utils.db.DBTransactionUnit;

public class SessionAttachments extends MiderelListActivity implements FileVaultManager.FileReadyListener {

    /**
     * Bundle key that keeps the pending camera image Uri across a recreate, so a photo taken while
     * the activity was destroyed can still be processed.
     */
    private static final String CAMERA_URI = "cameraURI";
    private static final String TAG = SessionAttachments.class.getSimpleName();
    /**
     * COLUMNS and FIELDS pair by index: each cursor column is bound to the view at the same
     * position in FIELDS, so both arrays must keep the same length and order.
     */
    private static final String[] COLUMNS = new String[]{
            "_id",
            "JobID",
            "SessionID",
            "Filename",
            "Description",
    };
    private static final int[] FIELDS = new int[]{
            R.id.id,
            R.id.jobId,
            R.id.sessionId,
            R.id.filename,
            R.id.description,
    };
    private int jobId;
    private int sessionId;
    private Cursor cursor;
    private SessionAttachmentListAdapter listAdapter;
    /**
     * Decrypted copy now open in an external viewer; it is set just before the viewer starts and
     * cleared when request 7 returns.
     */
    private File currentFile;
    private SessionsTableBean session;
    /**
     * When true, the add button and the edit and remove menu items are hidden, so only viewing
     * remains.
     */
    boolean readOnly = false;
    private AttachmentSupport support;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sessionattachmentlist);
        registerForContextMenu(getListView());
        Intent intent = getIntent();
        // Missing extras give -1, which is passed unchanged into the cursor query below.
        this.jobId = intent.getIntExtra("JobID", -1);
        this.sessionId = intent.getIntExtra("SessionID", -1);
        this.cursor = SessionAttachmentBean.getSessionAttachmentsCursor(jobId, sessionId);
        startManagingCursor(this.cursor);
        this.readOnly = intent.getBooleanExtra("readOnly", false);
        this.listAdapter = new SessionAttachmentListAdapter(this, R.layout.sessionattachmentrow, cursor, COLUMNS, FIELDS);
        setListAdapter(listAdapter);
        ((TextView) findViewById(R.id.screentitle)).setText(getString(R.string.sessionAttachmentHeader, jobId));
        findViewById(R.id.add).setVisibility(this.readOnly ? View.GONE : View.VISIBLE);
        this.support = new AttachmentSupport(this);
        // Restores the camera Uri saved in onSaveInstanceState, so a capture result arriving after
        // a recreate can still be found by processImageResult.
        if (savedInstanceState != null && savedInstanceState.getParcelable(CAMERA_URI) != null) {
            Uri uri = savedInstanceState.getParcelable(CAMERA_URI);
            support.setCameraImageUri(uri);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.session = SessionsTableBean.getInstance(jobId, sessionId);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores null when no camera capture is pending; onCreate checks for null before restoring
        // it.
        outState.putParcelable(CAMERA_URI, support.getCameraImageUri());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        getMenuInflater().inflate(R.menu.attachment_options, menu);
        menu.setHeaderTitle(getString(R.string.file));
        menu.findItem(R.id.remove).setVisible(!readOnly);
        menu.findItem(R.id.edit).setVisible(!readOnly);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        SessionAttachmentBean bean = new SessionAttachmentBean();
        // Copies the selected cursor row into the bean as ContentValues, so the bean keeps its
        // values after the cursor is requeried.
        bean.setFrom(listAdapter.getItem(menuInfo.position));

        switch (item.getItemId()) {
            case R.id.edit:
                // The bundle carries this row's id, description and filename to onPrepareDialog,
                // which runs on every showDialog call, so the reused dialog shows the right row.
                Bundle b = new Bundle();
                b.putInt(BaseColumns._ID, bean.getId());
                b.putString("Description", bean.getDescription());
                b.putString("Filename", bean.getFilename());
                showDialog(9, b);
                break;
            case R.id.remove:
                // The database row is removed first; the file with the same name in the public
                // Pictures directory is deleted only if the transaction returns without throwing.
                DBTransactionUnit tx = bean.getRemoveTransaction();
                try {
                    ApplicationContext.getContext().getDBManager().executeTransaction(tx);
                    File fileToDelete = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + bean.getFilename());
                    fileToDelete.delete();

                } finally {
                    // Requeries in finally so the list refreshes even when the transaction throws;
                    // the exception still propagates.
                    cursor.requery();
                    listAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.view:
                // The decrypted copy may be produced later; onFileAvailable is the callback that
                // receives it.
                FileVaultManager.getInstance().getDecryptedCopy(bean.getFile(), this);
                break;
        }
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id, final Bundle bundle) {
        Dialog dialog = null;
        switch (id) {
            case 5:
                dialog = support.getFileTypeDialog();
                break;
            case 9:
                dialog = support.getEditDialog();
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle bundle) {
        switch (id) {
            case 9:
                prepareEditDialog(dialog, bundle);
                break;
            default:
                super.onPrepareDialog(id, dialog, bundle);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 7 is the viewer started in onFileAvailable; it is handled before the cancel
        // check, so the decrypted copy is removed whatever result the viewer returns.
        if (7 == requestCode) {
            //See if we need to remove the temporary file
            if(currentFile != null && currentFile.exists()) {
                RemoveDecryptedFileService.removeDecryptedFile(this, currentFile.getAbsolutePath());
                currentFile = null;
            }
            return;
        }

        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        // Request 3 gives image results and 5 gives attachment results; any other code leaves the
        // list null, which shows the problem toast.
        List<File> imageURIs = null;
        switch (requestCode) {
            case 3:
                imageURIs = support.processImageResult(data);
                break;
            case 5:
                imageURIs = support.processAttachmentResult(data);
                break;
        }
        if (imageURIs == null) {
            ApplicationContext.showAttachmentProblemToast();
            return;
        }
        // Each file is added on its own; a failure shows a toast and the loop goes on with the
        // remaining files before the list refreshes.
        for (File f : imageURIs) {
            Log.d(TAG, "Selected File " + f.getName());
            try {
                session.getSessionInfo().addAttachment(f);
            } catch (IOException | MiderelDatabaseException e) {
                ApplicationContext.showAttachmentProblemToast();
            }
        }
        cursor.requery();
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Rebinds the shared edit dialog to one row: it fills the text field, sets the title to the
     * filename and replaces the OK listener, so OK writes to that row's id.
     */
    public void prepareEditDialog(Dialog d, Bundle b) {
        final AlertDialog alert = (AlertDialog) d;
        final Integer id = b.getInt(BaseColumns._ID);
        String description = b.getString("Description");
        final EditText text = (EditText) alert.findViewById(R.id.edit);
        text.setText(description);
        alert.setTitle(b.getString("Filename"));
        alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The dialog closes first; the description is then read from the still-referenced
                // EditText, written and the list refreshed.
                dialog.cancel();
                String updatedDescription = text.getText().toString();
                try {
                // Updates only the Description column of the row whose _id matches.
                ApplicationContext.getContext().getDBManager().updateItemColumn(SessionAttachmentBean.TABLE,
                        BaseColumns._ID, id, "Description", updatedDescription);
                } finally {
                    cursor.requery();
                    listAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Takes a View so it can serve as a click handler; it opens dialog 5, the file type chooser
     * from AttachmentSupport.
     */
    public void addAttachment(View view) {
        showDialog(5);
    }

    public void done(View view) {
        finish();
    }

    @Override
    public void onFileAvailable(File file) {
        // The package name is passed as the FileProvider authority; getUriForFile throws if no
        // provider with that authority covers the file's path.
        Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName(), file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The MIME type comes from the extension alone: "scan.pdf" yields "pdf" and then
        // application/pdf, while an unknown extension yields a null type.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FilenameUtils.getExtension(file.getName()));

        intent.setDataAndType(uri, mimeType);
        // Gives the receiving viewer read access to this content Uri through the intent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // Recorded before starting, so onActivityResult can remove the copy later; if no app
            // handles the intent, the copy is deleted at once and a toast is shown.
            currentFile = file;
            startActivityForResult(intent, 7);
        } catch (ActivityNotFoundException e) {
            currentFile.delete();

            Toast.makeText(this, getString(R.string.noViewer), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads one row's thumbnail off the UI thread. The type icon is shown first and is replaced by
     * a bitmap only if the row view has not been reused for another position.
     */
    private static class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
        private String filename;
        private ViewHolder viewHolder;
        private int position;
        private FileVault vault;

        ThumbnailTask(FileVault vault, ViewHolder holder, int position) {
            this.position = position;
            this.viewHolder = holder;
            this.vault = vault;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Captured on the UI thread before the background work starts, and reused for both the
            // icon choice and the file lookup.
            filename = viewHolder.filename.getText().toString();
            viewHolder.icon.setImageResource(FileType.getFileType(filename).getIcon());
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            String jobId = viewHolder.jobId.getText().toString();
            String sessionId = viewHolder.sessionId.getText().toString();
            // File types without bitmap support keep the icon set in onPreExecute, because a null
            // result is ignored in onPostExecute.
            if (!FileType.getFileType(filename).supportsBitmap()) {
                return null;
            }
            File encrypted = vault.getFile(filename, jobId, sessionId);
            // The decrypted temporary copy is decoded to fit 150 by 150 and deleted straight away,
            // so only the bitmap stays in memory.
            File file = FileVaultManager.getInstance().getDecryptedFileForThumbnail(encrypted);
            Bitmap result = FileType.getThumbnail(file, 150, 150);
            file.delete();
            return result;
        }

        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // The holder's position changes when the adapter reuses a row view. For example, a
            // task started for row 2 that finishes after the view shows row 9 finds 9 against 2
            // and leaves the icon alone.
            if (viewHolder.position == position && result != null) {
                viewHolder.icon.setImageBitmap(result);
            }
        }
    }

    /**
     * Caches a row's child views; position records which adapter row the view shows now.
     */
    private static class ViewHolder {
        int position;
        ImageView icon;
        TextView filename;
        TextView jobId;
        TextView sessionId;

        public ViewHolder(View layout) {
            icon = (ImageView) layout.findViewById(R.id.thumbnail);
            filename = (TextView) layout.findViewById(R.id.filename);
            jobId = (TextView) layout.findViewById(R.id.jobId);
            sessionId = (TextView) layout.findViewById(R.id.sessionId);
        }
    }

    private static class SessionAttachmentListAdapter extends SimpleCursorAdapter {

        public SessionAttachmentListAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
            super(context, layout, c, from, to);
        }

        /**
         * SimpleCursorAdapter's getItem returns the cursor moved to that row; this copies the row
         * into fresh ContentValues so callers don't hold the moving cursor.
         */
        public ContentValues getItem(int position) {
            ContentValues cv = new ContentValues();
            DatabaseUtils.cursorRowToContentValues((Cursor) super.getItem(position), cv);
            return cv;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The superclass binds COLUMNS to FIELDS; the holder is made once per row view and
            // kept as its tag.
            View view = super.getView(position, convertView, parent);
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder(view);
                view.setTag(holder);
            }
            holder.position = position;
            // A new task starts on every bind, including when the same row is bound again.
            new ThumbnailTask(FileVault.JOB_ATTACHMENT, holder, position).execute();
            return view;
        }
    }
}
