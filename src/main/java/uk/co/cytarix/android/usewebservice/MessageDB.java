/*
 * Synchronises messages between the local database and the web service. populateInbox pulls inbox
 * messages, marks newly sent ones as received and queues delivery notifications, writing them all
 * in one composite transaction. populateOutbox copies the server's outbox rows into the local
 * outbox table. emptyOutbox collects the unsent local messages with their recipients and
 * attachments, uploads attachment bytes in chunks through uploadAttachment, sends the batch and
 * stores the message ids the server assigns. All database writes go through the DBManager supplied
 * at construction.
 */
package uk.co.cytarix.android.usewebservice;

import android.content.ContentValues;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.messages.MessageRecipientBean;
import uk.co.cytarix.android.activities.messages.MessageUploadResultBean;
import uk.co.cytarix.android.enums.Transaction;
import uk.co.cytarix.android.exceptions.MiderelDatabaseException;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.tablebeans.messages.InboxMessageAttachmentBean;
import uk.co.cytarix.android.tablebeans.messages.InboxMessageAttachmentFileBean;
import uk.co.cytarix.android.tablebeans.messages.InboxMessageBean;
import uk.co.cytarix.android.tablebeans.messages.MessageRecipientGroupBean;
import uk.co.cytarix.android.tablebeans.messages.MessageTransactionBean;
import uk.co.cytarix.android.tablebeans.messages.OutboxMessageAttachmentBean;
import uk.co.cytarix.android.tablebeans.messages.OutboxMessageBean;
import uk.co.cytarix.android.utils.data.DataTable;
import uk.co.cytarix.android.utils.data.DataTable2;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransactionUnit;
import uk.co.cytarix.android.utils.db.InsertTransaction;
import uk.co.cytarix.android.utils.db.ReplaceTransaction;
import uk.co.cytarix.android.utils.webmethods.MessageInboxGetWithoutAttachments;
import uk.co.cytarix.android.utils.webmethods.MessageOutboxGet;
import uk.co.cytarix.android.utils.webmethods.MessageOutboxSendWithoutAttachments;
import uk.co.cytarix.android.utils.webmethods.MessageOutboxUploadAttachment;
import uk.co.cytarix.android.utils.webmethods.MiderelWebResponse;

public class MessageDB
{
	private static final String TAG = MessageDB.class.getSimpleName();
	/**
	 * Used by every method here for its writes; the caller owns it.
	 */
	private final DBManager db;

	public MessageDB(DBManager db)
	{
		this.db = db;
	}

	/**
	 * Query Web Service for new messages and insert into message tables
	 * 
	 * @param allMessages
	 *            - passed on to the inbox web service request
	 * @return Number of new messages retrieved
	 * @throws MiderelDatabaseException
	 * @throws MiderelRemoteDataException
	 */
	public int populateInbox(boolean allMessages) throws MiderelRemoteDataException, MiderelDatabaseException
	{
		// Counts only messages whose status was Sent on arrival, not every message returned.
		int newMessages = 0;
		MiderelWebResponse result = MessageInboxGetWithoutAttachments.getInboxMessages(allMessages);
		// The server status is checked before any table is read, so an unavailable server yields 0
		// rather than an exception.
		if (!result.serverStatus.isServerClean())
		{
			Log.w(TAG, "Web Service reports server unavailable");
			return 0;
		}

		DataTable messages = result.getDataTable("Messages");
		DataTable recipients = result.getDataTable("Recipients");
		DataTable messageAttachments = result.getDataTable("MessageAttachments");
		DataTable attachments = result.getDataTable("Attachments");
		// Only a missing Messages table stops processing. Recipients is loaded below without a
		// null check, so a response that contains messages is expected to carry a Recipients table
		// too.
		if (messages == null)
		{
			Log.d(TAG, "No messages found.");
			return 0;
		}

		List<String> acks = new ArrayList<String>();
		CompositeDBTransaction processInboxTx = new CompositeDBTransaction();
		// Requests that every unit added below run inside one database transaction.
		processInboxTx.setRequiresTransaction(true);

		// Create new Message insert transactions
		HashMap<Integer, String> newRecipients = getMessageRecipients(recipients.loadBeans(MessageRecipientBean.class));
		List<InboxMessageBean> inboxMessages = messages.loadBeans(InboxMessageBean.class);
		// One timestamp is taken before the loop, so every message received in this batch shares
		// the same Received time.
		LocalDateTime receivedTime = LocalDateTime.now();
		Log.d(TAG, "Processing " + inboxMessages.size() + " messages");
		for (InboxMessageBean message : inboxMessages)
		{
			// Uses the joined recipient string from getMessageRecipients; for example, message 7
			// with recipients A and B gets "A;B", and a message with no recipient rows gets null.
			message.setRecipientIDs(newRecipients.get(message.getMessageID()));

			// If message is new send a delivery confirmation
			if (InboxMessageBean.Status.Sent.getCode() == message.getStatus())
			{
				newMessages++;
				// Moving from Sent to Received means that rerunning against the same local rows
				// does not count the message as new again.
				message.setStatus(InboxMessageBean.Status.Received.getCode());
				message.setReceived(receivedTime);

				// A DELIVERY_NOTIFICATION transaction row is queued only for messages that were
				// Sent, alongside the message insert.
				MessageTransactionBean trans = new MessageTransactionBean(message.getMessageID(), Transaction.DELIVERY_NOTIFICATION);
				DBTransactionUnit tx1 = new InsertTransaction(MessageTransactionBean.TABLE, trans.getContentValues(), 3);
				processInboxTx.addElement(tx1);
			}
			// The message row is queued whatever its status, and after the status change above, so
			// a Sent message is stored as Received.
			DBTransactionUnit tx2 = new InsertTransaction(InboxMessageBean.TABLE, message.getContentValues(), 3);
			processInboxTx.addElement(tx2);
		}

		// Create attachment transactions
		if (messageAttachments != null)
		{
			List<InboxMessageAttachmentBean> attachmentBeans = messageAttachments.loadBeans(InboxMessageAttachmentBean.class);
			for (InboxMessageAttachmentBean attachment : attachmentBeans)
			{
				DBTransactionUnit tx3 = new InsertTransaction(InboxMessageAttachmentBean.TABLE, attachment.getContentValues(), 3);
				processInboxTx.addElement(tx3);
			}

			// Attachments is read only when MessageAttachments is present, with no null check of
			// its own.
			List<InboxMessageAttachmentFileBean> files = attachments.loadBeans(InboxMessageAttachmentFileBean.class);
			for (InboxMessageAttachmentFileBean file : files)
			{
				// File rows are written with a ReplaceTransaction, while every other row in this
				// method uses an InsertTransaction.
				DBTransactionUnit tx4 = new ReplaceTransaction(InboxMessageAttachmentFileBean.TABLE, file.getContentValues());
				processInboxTx.addElement(tx4);
			}
		}

		// Record any failures
		if (!db.executeTransaction(processInboxTx))
		{
			Log.d(TAG, "Message transactions failed");

			// When the composite fails, the first unit that recorded an exception is rethrown as
			// MiderelDatabaseException. If no unit recorded one, the failure is only logged and
			// the count is still returned.
			for (DBTransactionUnit.TransactionResult transResult : processInboxTx.getResults())
			{
				if (transResult.didExceptionHappen())
				{
					throw new MiderelDatabaseException("Processing Inbox ", transResult.getTransactionException());
				}
			}
		}

		// Releases the response's tables once their rows have been written.
		result.clearTables();
		return newMessages;
	}

	/**
	 * Fetches the server's outbox as a serialized table and queues an insert for each row into the
	 * local outbox table; a null response leaves the table untouched.
	 */
	public void populateOutbox() throws MiderelRemoteDataException, MiderelDatabaseException
	{
		// Get a list of all outbox messages from server
		String outboxMessages = MessageOutboxGet.getOutboxMessages();
		if (outboxMessages != null)
		{
			DataTable result = new DataTable(outboxMessages);

			// Insert text messages into outbox table
			CompositeDBTransaction tx = new CompositeDBTransaction();
			List<OutboxMessageBean> msgList = result.loadBeans(OutboxMessageBean.class);
			for (OutboxMessageBean bean : msgList)
			{
				tx.addElement(new InsertTransaction(OutboxMessageBean.TABLE, bean.getContentValues(), 3));
			}

			// An empty result skips the database call; otherwise, a false return from
			// executeTransaction raises MiderelDatabaseException.
			if (tx.getElements().size() > 0 && !db.executeTransaction(tx, true))
			{
				throw new MiderelDatabaseException("Unable to add messages to outbox");
			}
		}
	}

	/**
	 * Groups recipient ids by message id in input order, then joins each group with ";". For
	 * example, beans (7,A), (9,C), (7,B) give {7:"A;B", 9:"C"}, and an empty list gives an empty
	 * map.
	 */
	private static HashMap<Integer, String> getMessageRecipients(List<MessageRecipientBean> beans)
	{
		HashMap<Integer, List<String>> values = new HashMap<Integer, List<String>>();
		HashMap<Integer, String> result = new HashMap<Integer, String>();

		for (MessageRecipientBean bean : beans)
		{
			if (values.containsKey(bean.getMessageId()))
			{
				// Duplicate recipient ids for the same message are kept, so (7,A) twice yields
				// "A;A".
				values.get(bean.getMessageId()).add(bean.getRecipientId());
			}
			else
			{
				ArrayList<String> recipientIds = new ArrayList<String>();
				recipientIds.add(bean.getRecipientId());
				values.put(bean.getMessageId(), recipientIds);
			}
		}

		for (Map.Entry<Integer, List<String>> entry : values.entrySet())
		{
			result.put(entry.getKey(), StringUtils.join(entry.getValue(), ";"));
		}

		return result;
	}

	/**
	 * Sends every unsent local message in one web call. Each attachment is uploaded first, the
	 * rows are built in three tables keyed by MessageGUID, and the server ids from the reply are
	 * then written back.
	 */
	public void emptyOutbox() throws MiderelDatabaseException, MiderelRemoteDataException
	{
		Log.d(TAG, "Empty Outbox");
		DataTable2 messages = OutboxMessageBean.getDataTable();
		DataTable2 recipients = OutboxMessageBean.getRecipientDataTable();
		DataTable2 attachments = OutboxMessageBean.getAttachmentsDataTable();

		// Build datatables of the pending messages
		List<OutboxMessageBean> outgoing = OutboxMessageBean.getUnsentMessages();
		for (OutboxMessageBean out : outgoing)
		{
			messages.addRow(out.getContentValues());
			for (MessageRecipientGroupBean recipient : out.getRecipientGroups())
			{
				// Copies the recipient's values and adds MessageGUID so that each recipient row
				// can be linked to its message in the send.
				ContentValues values = new ContentValues(recipient.getContentValues());
				values.put("MessageGUID", out.getMessageGUID());
				recipients.addRow(values);
			}

			for (OutboxMessageAttachmentBean att : out.getAttachments())
			{
				// Attachments are uploaded before anything is sent, so an upload failure leaves
				// emptyOutbox before any message goes out. Attachments uploaded earlier stay
				// marked as done and are not uploaded again.
				ContentValues values = uploadAttachment(att);
				values.put("MessageGUID", out.getMessageGUID());
				values.remove("Upload");
				attachments.addRow(values);
			}
		}

		// Send messages & attachments
		if (messages.hasData())
		{
			// Reached only when at least one unsent message was added. The reply is parsed into
			// rows that pair each message GUID with its server id.
			DataTable sendResult = new DataTable(MessageOutboxSendWithoutAttachments.sendMessages(messages, recipients, attachments));

			// Update status in outgoing messages.
			CompositeDBTransaction dbTransaction = new CompositeDBTransaction();
			dbTransaction.setRequiresTransaction(true);

			List<MessageUploadResultBean> results = sendResult.loadBeans(MessageUploadResultBean.class);
			for (MessageUploadResultBean bean : results)
			{
				// Each result is matched back to its local message by GUID and given the server's
				// message id, and getUpdateTransaction builds the row update.
				OutboxMessageBean out = OutboxMessageBean.getInstance(bean.messageGuid);
				out.setMessageID(bean.messageId);
				dbTransaction.addElement(out.getUpdateTransaction());
			}
			db.executeTransaction(dbTransaction);
		}
	}

	/**
	 * Uploads the attachment file in chunks when it is flagged for upload and then clears that
	 * flag locally. It returns a copy of the row values with Filelength and Filename set, and with
	 * FileGUID blanked for files that are not server files.
	 */
	private ContentValues uploadAttachment(OutboxMessageAttachmentBean attachment) throws MiderelRemoteDataException
	{
		File file = attachment.file.getFile();
		String filename = file.getName();
		if (attachment.toBeUploaded())
		{
			Log.i(TAG, "Uploading " + filename);

			// The byte position of the next chunk, sent with each chunk; for example, a
			// 120000-byte file read in full 50000-byte blocks goes out at offsets 0, 50000 and
			// 100000, with the last chunk 20000 bytes long.
			int offset = 0;
			final int BUFFER_SIZE = 50000;
			byte[] buffer = new byte[BUFFER_SIZE];

			BufferedInputStream in = null;
			try
			{
				in = new BufferedInputStream(new FileInputStream(file), BUFFER_SIZE);
				int bytesRead;
				while ((bytesRead = in.read(buffer)) != -1)
				{
					// fill new array with exact number of bytes read.
					byte[] uploadBytes = new byte[bytesRead];
					// The last read is usually short, so only bytesRead bytes are Base64-encoded;
					// encoding the whole buffer would resend bytes left over from the previous
					// chunk.
					System.arraycopy(buffer, 0, uploadBytes, 0, bytesRead);

					// A false reply stops the upload at that chunk, without advancing the offset.
					if (!MessageOutboxUploadAttachment.uploadFile(attachment.getMessageGUID(), filename, new String(Base64.encodeBase64(uploadBytes)), offset))
					{
						in.close();
						throw new MiderelRemoteDataException("Upload of attachment file data failed.", ApplicationContext.serverStatus);
					}
					offset += bytesRead;
				}

				Log.i(TAG, "Upload of " + file.getName() + " complete.");
				ContentValues cv = attachment.getContentValues();
				// Marks the attachment as uploaded in the local table, so later calls take the
				// not-necessary branch.
				cv.put("Upload", false);
				db.replaceItem(OutboxMessageAttachmentBean.TABLE, cv);
			}
			catch (FileNotFoundException e)
			{
				// A missing or unreadable file surfaces as an unchecked exception rather than
				// MiderelRemoteDataException.
				throw new MiderelRuntimeException("Attachment " + file.getName() + " not found.", "Attachment " + file.getName() + " not found.");
			}
			catch (IOException e)
			{
				// The IOException is wrapped as a MiderelRuntimeException that keeps the original
				// cause, so the caller receives it unchecked.
				throw new MiderelRuntimeException("IOException encountered for attachment " + file.getName(), "IOException for " + file.getName(), e);
			}
			finally
			{
				// Closes the stream on every exit, including after the explicit close on upload
				// failure.
				IOUtils.closeQuietly(in);
			}
		}
		else
		{
			Log.i(TAG, "Upload of " + file.getName() + " not necessary.");
		}
		ContentValues values = new ContentValues(attachment.getContentValues());
		// The file length comes from the local file at the time of sending, not from the uploaded
		// byte count.
		values.put("Filelength", file.length());
		values.put("Filename", filename);
		if (!attachment.file.isServerFile())
		{
			values.put("FileGUID", "");
		}
		return values;
	}

}
