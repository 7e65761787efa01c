/*
 * Stand-in for the back-office SOAP server (which no registry serves): stock and message web
 * methods.
 */
package backoffice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backoffice.BackOfficeServer.Call;
import backoffice.BackOfficeServer.Method;

final class StockMessageMethods {

	/** Inbox and outbox states as the client numbers them. */
	private static final long SENT = 200, RECEIVED = 300, READ = 800, OUTBOX_SENT = 800;
	private static final String[] MODEL_TABLES = { "MakeModelMeters", "MakeModelSvcParts", "MakeModelSvcTypes",
			"MakeModelAttributeCategories", "MakeModelAttributes" };

	private StockMessageMethods() {
	}

	static void register(Map<String, Method> m) {
		m.put("StockGetVanParts", StockMessageMethods::vanParts);
		m.put("StockGetLevels", c -> {
			List<Map<String, Object>> levels = new ArrayList<>();
			for (Map<String, Object> r : c.table("StockLevelsRequired")) {
				Map<String, Object> line = c.store.one("StockLines", "StoreID", r.get("StoreID"), "StockHeaderID", r.get("StockHeaderID"),
						"StockState", r.get("StockState"));
				levels.add(Store.row("StoreID", r.get("StoreID"), "StockHeaderID", r.get("StockHeaderID"), "StockState", r.get("StockState"),
						"Qty", line == null ? 0L : line.get("Qty")));
			}
			c.out.put("StockLevels", levels);
		});
		m.put("StockGetPart", c -> {
			List<Map<String, Object>> header = c.store.where("StockHeaders", "PartNo", c.s("PartNo"));
			List<Map<String, Object>> lines = header.isEmpty() ? new ArrayList<>()
					: c.store.where("StockLines", "StockHeaderID", header.get(0).get("StockHeaderID"));
			List<Map<String, Object>> levels = new ArrayList<>();
			for (Map<String, Object> l : lines) {
				Map<String, Object> store = c.store.one("Stores", "StoreID", l.get("StoreID"));
				levels.add(Store.row("StoreID", l.get("StoreID"), "Store", store == null ? null : store.get("Store"), "StockState",
						l.get("StockState"), "Qty", l.get("Qty"), "Allocated", l.get("Allocated"), "QtyPO", l.get("QtyPO"),
						"Latitude", store == null ? null : store.get("Latitude"), "Longitude", store == null ? null : store.get("Longitude")));
			}
			c.out.put("StockHeader", header);
			c.out.put("StockLines", lines);
			c.out.put("StockLevels", levels);
		});
		m.put("StockFindParts", c -> {
			long mode = c.n("ReplacementPartsOnly");
			List<Map<String, Object>> headers = new ArrayList<>();
			for (Map<String, Object> h : c.store.rows("StockHeaders")) {
				boolean replacement = h.get("MakeModelID") != null;
				if (Store.contains(h.get("PartNo"), c.s("PartNo")) && Store.contains(h.get("Description"), c.s("PartDescription"))
						&& Store.contains(h.get("ManufacturerID"), c.s("ManufacturerID"))
						&& (mode == 1 || mode == 2 ? replacement : mode != 4 || !replacement)
						&& (c.n("RecordLimit") <= 0 || headers.size() < c.n("RecordLimit"))) {
					headers.add(h);
				}
			}
			// One line per header and state, as the client keys its stock lines (no store): the other stores' quantities summed.
			Map<String, Map<String, Object>> lines = new LinkedHashMap<>();
			for (Map<String, Object> l : JobMethods.in(c.store, "StockLines", "StockHeaderID", JobMethods.ids(headers, "StockHeaderID"))) {
				if (!Store.eq(l.get("StoreID"), c.engineer.get("StoreID"))) {
					Map<String, Object> line = lines.putIfAbsent(l.get("StockHeaderID") + "/" + l.get("StockState"), new LinkedHashMap<>(l));
					if (line != null) {
						line.put("Qty", Store.num(line.get("Qty")) + Store.num(l.get("Qty")));
					}
				}
			}
			lines.values().forEach(l -> l.remove("StoreID"));
			c.result(true);
			c.out.put("StockHeaders", headers);
			c.out.put("StockLines", new ArrayList<>(lines.values()));
		});
		m.put("StockGetSerialNos", c -> {
			c.result(true);
			c.out.put("SerialNos", c.store.where("StockSerialNos", "StockHeaderID", c.s("StockHeaderID"), "StockState", c.s("StockState"),
					"StoreID", c.s("StoreID")));
		});
		m.put("MessageGetRecipientGroups", c -> c.result(c.store.rows("RecipientGroups")));
		m.put("MessageInboxGetWithoutAttachments", StockMessageMethods::inbox);
		m.put("MessageInboxReceived", c -> inboxChange(c, "ReceivedTime", RECEIVED));
		m.put("MessageInboxRead", c -> inboxChange(c, "ReadTime", READ));
		m.put("MessageInboxArchived", c -> inboxChange(c, "Archived", 0));
		m.put("MessageOutboxUploadAttachment", c -> c.result(JobMethods.upload(c, "msg/" + c.s("MessageGUID") + "/" + c.s("Filename"))));
		m.put("MessageOutboxSendWithoutAttachments", StockMessageMethods::send);
		m.put("MessageOutboxGet", c -> {
			List<Map<String, Object>> sent = new ArrayList<>();
			for (Map<String, Object> msg : c.store.where("Messages", "AuthorEmployeeID", c.me())) {
				if (!Store.flag(msg.get("OutboxArchived"))) {
					Map<String, Object> r = new LinkedHashMap<>(msg);
					r.put("RecipientIDs", String.join(";", JobMethods.ids(groups(msg), "RecipientGroupID")));
					sent.add(r);
				}
			}
			c.result(sent);
		});
		m.put("MessageOutboxArchived", c -> {
			for (Map<String, Object> r : c.table("Messages")) {
				Map<String, Object> msg = c.store.one("Messages", "MessageID", r.get("MessageID"), "AuthorEmployeeID", c.me());
				if (msg != null) {
					msg.put("OutboxArchived", true);
				}
			}
			c.result(true);
		});
	}

	private static void vanParts(Call c) {
		Store st = c.store;
		List<Map<String, Object>> lines = st.where("StockLines", "StoreID", c.engineer.get("StoreID"));
		Set<String> wanted = JobMethods.ids(lines, "StockHeaderID");
		wanted.addAll(JobMethods.ids(c.table("StockHeadersRequired"), "StockHeaderID"));
		List<Map<String, Object>> headers = headers(c, wanted);
		Set<String> models = JobMethods.ids(headers, "MakeModelID");
		c.out.put("StockHeaders", headers);
		c.out.put("StockLines", lines);
		c.out.put("SerialNos", st.where("StockSerialNos", "StoreID", c.engineer.get("StoreID")));
		c.out.put("MakeModels", JobMethods.in(st, "MakeModels", "MakeModelID", models));
		for (String table : MODEL_TABLES) {
			c.out.put(table, JobMethods.in(st, table, "MakeModelID", models));
		}
		c.out.put("Stores", st.rows("Stores"));
	}

	/** The headers with these IDs, VanStock where the engineer's store has a line for the header. */
	static List<Map<String, Object>> headers(Call c, Set<String> wanted) {
		Set<String> van = JobMethods.ids(c.store.where("StockLines", "StoreID", c.engineer.get("StoreID")), "StockHeaderID");
		List<Map<String, Object>> headers = new ArrayList<>();
		for (Map<String, Object> h : JobMethods.in(c.store, "StockHeaders", "StockHeaderID", wanted)) {
			Map<String, Object> r = new LinkedHashMap<>(h);
			r.put("VanStock", van.contains(Store.str(h.get("StockHeaderID"))));
			headers.add(r);
		}
		return headers;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> groups(Map<String, Object> msg) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Object id : (List<Object>) msg.getOrDefault("Recipients", new ArrayList<>())) {
			rows.add(Store.row("MessageID", msg.get("MessageID"), "RecipientGroupID", id));
		}
		return rows;
	}

	@SuppressWarnings("unchecked")
	private static void inbox(Call c) {
		Store st = c.store;
		List<Map<String, Object>> messages = new ArrayList<>(), recipients = new ArrayList<>(), links = new ArrayList<>(), files = new ArrayList<>();
		for (Map<String, Object> in : st.where("Inbox", "EmployeeID", c.me())) {
			Map<String, Object> msg = st.one("Messages", "MessageID", in.get("MessageID"));
			if (msg == null || Store.flag(in.get("Archived")) || !Store.flag(c.s("AllMessages")) && Store.num(in.get("Status")) != SENT) {
				continue;
			}
			Map<String, Object> r = new LinkedHashMap<>(msg);
			r.put("Status", in.get("Status"));
			r.put("ReceivedTime", in.get("ReceivedTime"));
			r.put("ReadTime", in.get("ReadTime"));
			List<Map<String, Object>> groups = groups(msg);
			r.put("RecipientList", String.join("; ", JobMethods.ids(JobMethods.in(st, "RecipientGroups", "RecipientGroupID",
					JobMethods.ids(groups, "RecipientGroupID")), "RecipientGroup")));
			messages.add(r);
			recipients.addAll(groups);
			for (Map<String, Object> a : (List<Map<String, Object>>) msg.getOrDefault("Attachments", new ArrayList<>())) {
				Map<String, Object> doc = st.one("Documents", "DocID", a.get("DocID"));
				links.add(Store.row("FileGUID", a.get("FileGUID"), "MessageID", msg.get("MessageID"), "AttachmentID", a.get("AttachmentID")));
				files.add(Store.row("FileGUID", a.get("FileGUID"), "Filename", doc.get("Filename"), "FileURL", JobMethods.url(doc)));
			}
		}
		c.out.put("Messages", messages);
		c.out.put("Recipients", recipients);
		c.out.put("MessageAttachments", links);
		c.out.put("Attachments", files);
	}

	/** Marks inbox entries received, read or (status 0) archived for this engineer. */
	private static void inboxChange(Call c, String column, long status) {
		for (Map<String, Object> r : c.table("Messages")) {
			Map<String, Object> in = c.store.one("Inbox", "MessageID", r.get("MessageID"), "EmployeeID", c.me());
			if (in != null && status == 0) {
				in.put("Archived", true);
			} else if (in != null) {
				in.put(column, r.get(column));
				in.put("Status", Math.max(status, Store.num(in.get("Status"))));
			}
		}
		c.result(true);
	}

	/** Stores the outgoing messages with their uploaded attachments and delivers them to the recipient groups' members. */
	@SuppressWarnings("unchecked")
	private static void send(Call c) {
		Store st = c.store;
		List<Map<String, Object>> results = new ArrayList<>(), recipients = c.table("Recipients"), attachments = c.table("Attachments");
		for (Map<String, Object> msg : c.table("Messages")) {
			long id = st.next("Messages", "MessageID");
			Object guid = msg.get("MessageGUID");
			List<Object> groups = new ArrayList<>();
			Set<String> members = new LinkedHashSet<>();
			for (Map<String, Object> r : recipients) {
				Map<String, Object> group = st.one("RecipientGroups", "RecipientGroupID", r.get("RecipientGroupID"));
				if (Store.eq(r.get("MessageGUID"), guid) && group != null) {
					groups.add(r.get("RecipientGroupID"));
					((List<Object>) group.get("Members")).forEach(e -> members.add(Store.str(e)));
				}
			}
			List<Map<String, Object>> files = new ArrayList<>();
			for (Map<String, Object> a : attachments) {
				if (Store.eq(a.get("MessageGUID"), guid)) {
					Map<String, Object> doc = JobMethods.document(st, "msg/" + guid + "/" + a.get("Filename"), "Message", id, a.get("Filename"), null);
					// A new file comes with an empty file ID and is given its document's, the next free one.
					Object file = a.get("FileGUID") == null ? doc.get("DocID") : a.get("FileGUID");
					files.add(Store.row("FileGUID", file, "AttachmentID", (long) files.size() + 1, "DocID", doc.get("DocID")));
				}
			}
			Map<String, Object> stored = new LinkedHashMap<>(msg);
			stored.putAll(Store.row("MessageID", id, "AuthorEmployeeID", c.me(), "Employee", c.engineer.get("Employee"),
					"AuthorRecipientGroupID", c.engineer.get("RecipientGroupID"), "Status", OUTBOX_SENT,
					"SentTime", msg.get("SentTime") == null ? st.now() : msg.get("SentTime"),
					"DeliveryReceipt", Store.flag(msg.get("DeliveryReceipt")) ? 1L : 0L, "ReadReceipt", Store.flag(msg.get("ReadReceipt")) ? 1L : 0L,
					"Recipients", groups, "Attachments", files));
			st.rows("Messages").add(stored);
			for (String employee : members) {
				st.rows("Inbox").add(Store.row("MessageID", id, "EmployeeID", Store.num(employee), "Status", SENT));
			}
			results.add(Store.row("MessageGUID", guid, "MessageID", id));
		}
		c.result(results);
	}
}
