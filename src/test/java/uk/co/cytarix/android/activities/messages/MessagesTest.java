/*
 * Drives the messaging screens under Robolectric against a back-office server that is started and
 * stopped around each test. The tests log in, move from screen to screen with
 * AppTestSupport.follow, run FastSync to push the queued changes, and then check the server's
 * Messages, Documents and Inbox rows. One test reads the office message, replies to two recipients
 * with a document attached, archives the original, and then sees the reply arrive for the other
 * user. The other two archive a sent message from the outbox and refuse a message that has no
 * recipients. Each picker screen hands its choice back through receiveResult, so the steps must
 * run in order.
 */
package uk.co.cytarix.android.activities.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.io.File;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import backoffice.BackOfficeServer;
import uk.co.cytarix.android.AppTestSupport;
import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.MainMenu;
import uk.co.cytarix.android.enums.MessageType;
import uk.co.cytarix.android.synchronization.FastSync;
import uk.co.cytarix.android.tablebeans.messages.InboxMessageBean;
import uk.co.cytarix.android.tablebeans.messages.OutboxMessageBean;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /**
     * Returns the text of the TextView with the given id on the screen as a String.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Reads the office's message, replies to it with a file to a chosen group, and archives it. */
    @Test
    public void inboxMessageIsReadAnsweredWithAnAttachmentAndArchived() throws Exception {
        MainMenu menu = (MainMenu) AppTestSupport.logIn("jsmith", "1234");
        menu.menuAction(menu.findViewById(R.id.messages));
        Inbox inbox = (Inbox) AppTestSupport.follow(menu);
        // Idling lets the list finish loading before the title and rows are read.
        AppTestSupport.idle(10);
        // The title counts the inbox messages, and one message is waiting after this login.
        assertEquals("Inbox (1)", text(inbox, R.id.screentitle));
        shadowOf(inbox.getListView()).performItemClick(0);
        Activity read = AppTestSupport.follow(inbox);
        AppTestSupport.idle(10);
        assertEquals("Please count your van stock before Friday.", text(read, R.id.message));
        assertEquals("Office", text(read, R.id.from));
        assertEquals("All engineers", text(read, R.id.to));

        // Reply opens a new screen for the answer, whose subject later reaches the server as "Re:
        // Van stock check".
        read.onOptionsItemSelected(new RoboMenuItem(R.id.reply));
        Activity reply = AppTestSupport.follow(read);
        AppTestSupport.idle(10);
        reply.findViewById(R.id.to).performClick();
        ContactList contacts = (ContactList) AppTestSupport.follow(reply);
        AppTestSupport.idle(10);
        shadowOf(contacts.getListView()).performItemClick(1); // Anita Patel, besides the office
        // doSave sets the chosen contacts as the list's result. receiveResult then delivers it to
        // the reply screen's pending request.
        contacts.doSave(null);
        shadowOf(reply).receiveResult(shadowOf(reply).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(contacts).getResultIntent());
        // The office, already addressed by the reply, is kept, and the picked contact is added
        // after it, joined by "; ".
        assertEquals("Office; Anita Patel", text(reply, R.id.to));
        ((TextView) reply.findViewById(R.id.message)).setText("Counted: 6 filters.");
        File count = new File(reply.getCacheDir(), "count.txt");
        Files.write(count.toPath(), "FLT-100 x6".getBytes());
        ((MiderelMessageActivity) reply).addAttachment(null);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(2); // a document
        // The picker is answered with a file URI for the new text file, which becomes the one
        // attachment.
        shadowOf(reply).receiveResult(shadowOf(reply).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(count)));
        // Sending only queues the reply on the device. The server sees it after FastSync.
        reply.onOptionsItemSelected(new RoboMenuItem(R.id.send));

        // Deleting from the inbox context menu archives the original, so the title count drops to
        // zero.
        AppTestSupport.contextItem(inbox, R.id.delete, inbox.getListView(), 0);
        AppTestSupport.idle(10);
        assertEquals("Inbox (0)", text(inbox, R.id.screentitle));
        new FastSync(inbox).doSync();

        Map<String, Object> sent = last(BackOfficeServer.rows("Messages"));
        assertEquals("Re: Van stock check", sent.get("Subject"));
        // Two recipient ids as longs, in the order the recipients were chosen.
        assertEquals(Arrays.asList(1L, 4L), sent.get("Recipients"));
        assertEquals(1, ((List<?>) sent.get("Attachments")).size());
        // The attachment is uploaded as a Documents row that keeps its file name.
        assertEquals("count.txt", last(BackOfficeServer.rows("Documents")).get("Filename"));
        Map<String, Object> delivered = last(BackOfficeServer.rows("Inbox"));
        // The newest Inbox row delivers the sent message to employee 102.
        assertEquals(Arrays.asList(sent.get("MessageID"), 102L), Arrays.asList(delivered.get("MessageID"), delivered.get("EmployeeID")));
        Map<String, Object> office = BackOfficeServer.rows("Inbox").get(0);
        // The first Inbox row is the office message, and its Status and Archived values show that
        // the archive reached the server.
        assertEquals(Arrays.asList(800L, true), Arrays.asList(office.get("Status"), office.get("Archived")));

        // On Anita Patel's device (her login resets the data kept for jsmith) the reply is listed with its file.
        shadowOf(inbox).clearNextStartedActivities();
        // The login shows two dialogs in turn. Each is accepted with its positive button, and the
        // second appears only after idling.
        Activity login = AppTestSupport.logIn("apatel", "5678");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainMenu anita = (MainMenu) AppTestSupport.follow(login);
        anita.menuAction(anita.findViewById(R.id.messages));
        Inbox received = (Inbox) AppTestSupport.follow(anita);
        AppTestSupport.idle(10);
        // Two messages are waiting: the one from the office and the reply.
        assertEquals("Inbox (2)", text(received, R.id.screentitle));
        // The reply is listed at row 0, ahead of the office message.
        InboxMessageBean answer = (InboxMessageBean) received.getListView().getItemAtPosition(0);
        assertEquals("Re: Van stock check", answer.getSubject());
        assertEquals("Office; Anita Patel", answer.getRecipientList());
        assertEquals("count.txt", answer.getAttachments().get(0).file.getFilename());
    }

    /** A message sent to the office is archived from the outbox, and the sync archives it on the server too. */
    @Test
    public void sentMessageIsArchivedFromTheOutbox() throws Exception {
        MainMenu menu = (MainMenu) AppTestSupport.logIn("jsmith", "1234");
        // The screen is built directly with a new ORIGINAL OutboxMessageBean, so it starts empty
        // and with no message it replies to.
        Activity message = Robolectric.buildActivity(MiderelMessageActivity.class, new Intent(menu, MiderelMessageActivity.class)
                .putExtra("Message", new OutboxMessageBean(MessageType.ORIGINAL, null))).setup().get();
        message.findViewById(R.id.to).performClick();
        ContactList contacts = (ContactList) AppTestSupport.follow(message);
        AppTestSupport.idle(10);
        shadowOf(contacts.getListView()).performItemClick(0); // the office
        // doSave sets the chosen contact as the list's result, which receiveResult passes back to
        // the message screen.
        contacts.doSave(null);
        shadowOf(message).receiveResult(shadowOf(message).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(contacts).getResultIntent());
        ((TextView) message.findViewById(R.id.subject)).setText("Van keys");
        ((TextView) message.findViewById(R.id.message)).setText("Left at the depot.");
        ((TabActivity) message).getTabHost().setCurrentTab(1); // the attachments, and back
        ((TabActivity) message).getTabHost().setCurrentTab(0);
        message.onOptionsItemSelected(new RoboMenuItem(R.id.send));
        // The sync pushes the queued message so that its subject and body can be checked on the
        // server.
        new FastSync(menu).doSync();
        Map<String, Object> sent = last(BackOfficeServer.rows("Messages"));
        assertEquals(Arrays.asList("Van keys", "Left at the depot."), Arrays.asList(sent.get("Subject"), sent.get("Body")));

        menu.menuAction(menu.findViewById(R.id.messages));
        Inbox inbox = (Inbox) AppTestSupport.follow(menu);
        // The outbox is opened from the inbox's options menu.
        inbox.onOptionsItemSelected(new RoboMenuItem(R.id.outbox));
        Outbox outbox = (Outbox) AppTestSupport.follow(inbox);
        AppTestSupport.idle(10);
        // The message just sent is the one entry in the outbox.
        assertEquals("Outbox (1)", text(outbox, R.id.screentitle));
        AppTestSupport.contextItem(outbox, R.id.delete, outbox.getListView(), 0);
        AppTestSupport.idle(10);
        assertEquals("Outbox (0)", text(outbox, R.id.screentitle));
        new FastSync(outbox).doSync();
        // The row read earlier is checked again after the second sync, for the flag that marks it
        // archived from the outbox.
        assertEquals(true, sent.get("OutboxArchived"));
    }

    /** A new message with a subject and text but nobody to send it to stays open with the reason and is not queued. */
    @Test
    public void messageWithoutRecipientsIsRefused() throws Exception {
        // as the jobs list's new message item opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiderelMessageActivity.class)
                .putExtra("Message", new OutboxMessageBean(MessageType.ORIGINAL, null));
        Activity message = Robolectric.buildActivity(MiderelMessageActivity.class, intent).setup().get();
        ((TextView) message.findViewById(R.id.subject)).setText("Van stock");
        ((TextView) message.findViewById(R.id.message)).setText("Counted.");
        // Sending without a recipient shows a dialog that lists the reasons instead of queuing the
        // message.
        message.onOptionsItemSelected(new RoboMenuItem(R.id.send));

        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, refused.getListView().getCount());
        // Exactly one reason is listed, and it is the first entry of R.array.msgErrors.
        assertEquals(message.getResources().getStringArray(R.array.msgErrors)[0], refused.getListView().getItemAtPosition(0));
        assertFalse(message.isFinishing());
        // The screen stays open and nothing is queued, so there are no unsent messages.
        assertEquals(0, OutboxMessageBean.getUnsentMessages().size());
    }

    /**
     * Returns the last row. An empty list makes get(-1) throw IndexOutOfBoundsException.
     */
    static Map<String, Object> last(List<Map<String, Object>> rows) {
        return rows.get(rows.size() - 1);
    }
}
