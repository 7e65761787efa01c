/*
 * Runs the attachments screen of visit 1011/1 end to end under Robolectric, against a back-office
 * server that is started before each test and stopped after it, with a user logged in. Each test
 * opens the screen with open() and adds a file with addDocument, which answers the type dialog and
 * the file picker as a user would. It then checks the SessionAttachmentBean rows, the adapter and
 * the files on disk. Between the steps of a test, state passes only through the app's database and
 * files, so the steps must run in the order written.
 */
package uk.co.cytarix.android.activities.jobs.attachments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backoffice.BackOfficeServer;
import uk.co.cytarix.android.AppTestSupport;
import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.activities.jobs.model.JobTransactionType;
import uk.co.cytarix.android.crypto.FileVaultManager;
import uk.co.cytarix.android.synchronization.JobTransactionsSync;

@RunWith(RobolectricTestRunner.class)
public class SessionAttachmentsTest {

    /**
     * The text contains the phrase "waste trap", so a plain search of the stored file shows
     * whether the copy on disk is still readable text.
     */
    private static final byte[] REPORT = "Leak traced to the waste trap; trap replaced.\n".getBytes(StandardCharsets.UTF_8);

    @Before
    public void setUp() throws Exception {
        // The server is started before the login so that every test begins with a running back
        // office and a logged-in user. tearDown stops it again after each test.
        AppTestSupport.startServer();
        AppTestSupport.logIn("apatel", "5678");
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /** Opens the attachments of the on-site visit 1011/1 as the job report does. */
    static SessionAttachments open() {
        // The screen needs a context to launch from, so a bare Activity is set up only to build
        // the intent. JobID 1011 and SessionID 1 select the visit, and readOnly is false because
        // the tests add, edit and remove attachments.
        Intent intent = new Intent(Robolectric.setupActivity(Activity.class), SessionAttachments.class)
                .putExtra("JobID", 1011).putExtra("SessionID", 1).putExtra("readOnly", false);
        // setup() takes the activity through create, start and resume, so the list is already
        // filled when a test reads it.
        return Robolectric.buildActivity(SessionAttachments.class, intent).setup().get();
    }

    /** Adds a document the way a user does: Add, Document, then the file chosen in the picker. */
    static void addDocument(SessionAttachments screen, File file) {
        // Called with null in place of the clicked view, as a button press would call it. It shows
        // a dialog that lists the attachment types.
        screen.addAttachment(null);
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position and id 2 select the third entry, the document type. That click starts the file
        // picker for a result.
        types.getListView().performItemClick(null, 2, 2);
        // The picker intent is taken back from the shadow so that receiveResult can answer that
        // exact request with RESULT_OK and a file URI.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Idling the main looper lets the work posted from the result finish before the caller
        // reads the database or the list.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void addedDocumentIsStoredEncryptedAndDecryptsBack() throws Exception {
        SessionAttachments screen = open();
        File source = new File(screen.getCacheDir(), "leak report.txt");
        Files.write(source.toPath(), REPORT);

        addDocument(screen, source);

        // One stored row together with one adapter row shows that the add reached both the
        // database and the screen.
        List<SessionAttachmentBean> stored = SessionAttachmentBean.getSessionAttachments(1011, 1);
        assertEquals(1, stored.size());
        assertEquals(1, screen.getListView().getAdapter().getCount());
        byte[] onDisk = Files.readAllBytes(stored.get(0).getFile().toPath());
        // The bytes are decoded as ISO-8859-1, which maps every byte to one character, so decoding
        // cannot fail on the encrypted data. The plain phrase must not appear in the result.
        assertFalse(new String(onDisk, StandardCharsets.ISO_8859_1).contains("waste trap"));
        // Decrypting through the vault must give back exactly the bytes of the source file.
        File plain = FileVaultManager.getInstance().getDecryptedFile(stored.get(0).getFile());
        assertArrayEquals(REPORT, Files.readAllBytes(plain.toPath()));
    }

    @Test
    public void describedAttachmentIsUploadedWhenTheVisitIsCompleted() throws Exception {
        SessionAttachments screen = open();
        File source = new File(screen.getCacheDir(), "trap.pdf");
        Files.write(source.toPath(), REPORT);
        addDocument(screen, source);
        SessionAttachmentBean added = SessionAttachmentBean.getSessionAttachments(1011, 1).get(0);
        // Chooses the edit item from the context menu of row 0. This opens a dialog whose
        // R.id.edit field holds the description.
        AppTestSupport.contextItem(screen, R.id.edit, screen.getListView(), 0);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edit)).setText("Old trap");
        // The positive button saves the description "Old trap", which the upload must carry later.
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // What sign-off stores (engineer signature, completion transaction), then the sync that sends it.
        DBManager db = ApplicationContext.getContext().getDBManager();
        ContentValues signature = new ContentValues();
        signature.put("EngineerSignature", new byte[] { 1, 2, 3 });
        // The where clause with the bound values "1011" and "1" limits the signature update to
        // this one session.
        db.update("SessionInfo", signature, "JobID = ? AND SessionID = ?", new String[] { "1011", "1" });
        ContentValues complete = new ContentValues();
        complete.put("JobID", 1011);
        complete.put("SessionID", 1);
        // A COMPLETE transaction with JobFinished set is the queued item that the sync acts on for
        // this visit.
        complete.put("TransTypeID", JobTransactionType.COMPLETE.getCode());
        complete.put("JobFinished", true);
        complete.put("Timestamp", System.currentTimeMillis());
        db.insertItem(DBTable.JOB_TRANSACTIONS.getTableName(), complete);
        // The stored bytes are read before the sync because the local attachment is gone after it,
        // as the last assertion shows.
        byte[] stored = Files.readAllBytes(added.getFile().toPath());
        new JobTransactionsSync(db).doTransactions();

        // The last row in Documents is the upload that this sync just made.
        Map<String, Object> doc = BackOfficeServer.rows("Documents").get(BackOfficeServer.rows("Documents").size() - 1);
        // Owner "Job" with OwnerID 1011 as a long ties the document to the job. It keeps the
        // picked file name and the edited description.
        assertEquals(Arrays.asList("Job", 1011L, "trap.pdf", "Old trap"),
                Arrays.asList(doc.get("Owner"), doc.get("OwnerID"), doc.get("Filename"), doc.get("Description")));
        // The content sent equals the bytes on disk, so the upload carries the stored form
        // unchanged.
        assertArrayEquals(stored, (byte[]) doc.get("Content"));
        // After the upload, the session has no local attachment rows left.
        assertEquals(0, SessionAttachmentBean.getSessionAttachments(1011, 1).size());
    }

    @Test
    public void sameFileIsAttachedOnceViewedDecryptedAndRemovedWithItsFile() throws Exception {
        SessionAttachments screen = open();
        File source = new File(screen.getCacheDir(), "leak report.txt");
        Files.write(source.toPath(), REPORT);
        addDocument(screen, source);
        // The same source file is added a second time, and this must not create a second row.
        addDocument(screen, source);
        List<SessionAttachmentBean> stored = SessionAttachmentBean.getSessionAttachments(1011, 1);
        assertEquals(1, stored.size());

        // No list view is passed for the view item. The viewer starts only after work done off the
        // main thread, so the loop polls up to 100 times, 20 ms apart (about 2 seconds in all),
        // and idles the looper on each round.
        AppTestSupport.contextItem(screen, R.id.view, null, 0);
        Intent viewer = null;
        for (int i = 0; i < 100 && viewer == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            viewer = shadowOf(screen).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("text/plain", viewer.getType());
        // The type follows from the .txt extension, and the space in the file name is encoded as
        // %20 in the content URI.
        assertEquals("content://uk.co.cytarix.android/files/MiderelJobAttachments/leak%20report.txt", viewer.getData().toString());
        // The file behind that URI, under MiderelJobAttachments, is the decrypted copy, byte for
        // byte the report.
        assertArrayEquals(REPORT, Files.readAllBytes(new File(screen.getFilesDir(), "MiderelJobAttachments/leak report.txt").toPath()));

        // Removing must delete both the row and the stored file. The file is checked through the
        // bean that was read before the removal.
        AppTestSupport.contextItem(screen, R.id.remove, null, 0);
        assertEquals(0, SessionAttachmentBean.getSessionAttachments(1011, 1).size());
        assertFalse(stored.get(0).getFile().exists());
    }
}
