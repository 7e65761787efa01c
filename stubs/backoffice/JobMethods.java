/*
 * Stand-in for the back-office SOAP server (which no registry serves): job sync, visit steps, job
 * completion, equipment, site and document web methods.
 */
package backoffice;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import backoffice.BackOfficeServer.Call;
import backoffice.BackOfficeServer.Method;

final class JobMethods {

	/** Visit and job-equipment states as the client numbers them. */
	private static final long RECEIVED = 230, ACCEPTED = 250, EN_ROUTE = 300, ON_SITE = 400, COMPLETE = 800;
	private static final long OUTSTANDING = 100, NOT_DONE = 600, DONE = 700, DELETED = 3;
	private static final String[] SITE = { "SiteName", "Address1", "Address2", "Address3", "Address4", "PostCode", "CountryName",
			"Telephone", "Latitude", "Longitude" };
	private static final String[] MODEL = { "Make", "Model", "ManualPath", "EquipCatID", "EquipCat", "EquipTypeID", "EquipType",
			"EquipSubTypeID", "EquipSubType" };
	/** JobsGetDetails: reply table (also the store table), the request list naming the rows, key columns. */
	private static final String[][] DETAILS = {
			{ "Jobs", "JobsRequired", "JobID" }, { "JobContacts", "JobsRequired", "JobID" },
			{ "Sessions", "SessionsRequired", "JobID", "SessionID" }, { "SessionMeters", "SessionsRequired", "JobID", "SessionID" },
			{ "Parts", "PartsRequired", "JobID", "PartID" }, { "SerialNos", "PartsRequired", "JobID", "PartID" },
			{ "Misc", "MiscRequired", "JobID", "MiscID" },
			{ "JobEquip", "JobEquipRequired", "JobID", "EquipItemID" }, { "JobEquipMeters", "JobEquipRequired", "JobID", "EquipItemID" },
			{ "Inspections", "InspectionsRequired", "InspectID" }, { "InspectionDetails", "InspectionsRequired", "InspectID" },
			{ "Equip", "EquipRequired", "EquipID" }, { "EquipMeters", "EquipRequired", "EquipID" },
			{ "EquipSvcTypes", "EquipRequired", "EquipID" }, { "EquipSvcParts", "EquipRequired", "EquipID" },
			{ "EquipAttributes", "EquipRequired", "EquipID" },
			{ "MakeModels", "MakeModelsRequired", "MakeModelID" }, { "MakeModelMeters", "MakeModelsRequired", "MakeModelID" },
			{ "MakeModelSvcTypes", "MakeModelsRequired", "MakeModelID" }, { "MakeModelSvcParts", "MakeModelsRequired", "MakeModelID" },
			{ "MakeModelAttributes", "MakeModelsRequired", "MakeModelID" },
			{ "MakeModelAttributeCategories", "MakeModelsRequired", "MakeModelID" },
			{ "PriceLists", "PriceListsRequired", "PriceListID" }, { "PriceListParts", "PriceListsRequired", "PriceListID" },
			{ "PriceListPriceCat", "PriceListsRequired", "PriceListID" }, { "PriceListService", "PriceListsRequired", "PriceListID" },
			{ "PriceListMisc", "PriceListsRequired", "PriceListID" },
			{ "PartsEquip", "PartsEquipRequired", "JobID", "PartID", "EquipItemID" } };

	private JobMethods() {
	}

	static void register(Map<String, Method> m) {
		m.put("JobsGetActive", JobMethods::active);
		m.put("JobsGetDetails", JobMethods::details);
		m.put("JobSessionsReceived", c -> {
			for (Map<String, Object> r : c.table("Sessions")) {
				Map<String, Object> s = c.store.one("Sessions", "JobID", r.get("JobID"), "SessionID", r.get("SessionID"), "EmployeeID", c.me());
				if (s != null && Store.num(s.get("Status")) < RECEIVED) {
					c.store.touch(s).put("Status", RECEIVED);
				}
			}
			c.result(true);
		});
		m.put("JobSessionAccept", c -> step(c, ACCEPTED, s -> s.put("ArrivalTimeEstimated", c.s("EstimatedArrivalTime"))));
		m.put("JobSessionStartTravel", c -> step(c, EN_ROUTE, s -> {
			s.put("DepartureTime", c.s("DepartureTime"));
			// With UpdateETA the client sends its departure time for the back office to work the ETA out from;
			// having no route to do so, the visit keeps its estimate. Without it, the engineer's ETA is kept.
			if (!Store.flag(c.s("UpdateETA"))) {
				s.put("ArrivalTimeEstimated", c.s("EstimatedArrivalTime"));
			}
		}));
		m.put("JobSessionCancelTravel", c -> step(c, ACCEPTED, s -> s.put("ArrivalTimeEstimated", c.s("EstimatedArrivalTime"))));
		m.put("JobSessionArrived", c -> step(c, ON_SITE, s -> s.put("TimeOn1", c.s("ArrivalTime"))));
		m.put("JobSessionCancelArrival", c -> step(c, ACCEPTED, s -> s.put("TimeOn1", null)));
		m.put("JobSessionUpdateETA", c -> step(c, null, s -> s.put("ArrivalTimeEstimated", c.s("ETA"))));
		m.put("JobSessionUploadAttachment", c -> c.result(upload(c, "job/" + c.s("JobID") + "/" + c.s("SessionID") + "/" + c.s("Filename"))));
		m.put("JobSessionComplete", JobMethods::complete);
		m.put("JobEquipDone", c -> jobEquip(c, DONE));
		m.put("JobEquipNotDone", c -> jobEquip(c, NOT_DONE));
		m.put("JobEquipOutstanding", c -> jobEquip(c, OUTSTANDING));
		m.put("JobAdd", JobMethods::addJob);
		m.put("JobAddEquip", JobMethods::addJobEquip);
		m.put("SiteFind", JobMethods::findSites);
		m.put("EquipmentFind", JobMethods::findEquipment);
		m.put("EquipmentAdd", c -> {
			boolean ok = c.store.one("Sites", "CustomerID", c.s("SiteID")) != null;
			Map<String, Object> e = null;
			if (ok) {
				long id = c.store.next("Equip", "EquipID");
				String number = c.s("Equip") == null || c.s("Equip").isEmpty() ? "EQ-" + id : c.s("Equip");
				e = equipment(c, c.store.add("Equip", Store.row("EquipID", id, "Equip", number, "SiteID", c.n("SiteID"), "Timestamp", 0L)));
			}
			c.result(ok);
			c.out.put("EquipID", e == null ? 0 : e.get("EquipID"));
		});
		m.put("EquipmentUpdate", c -> {
			Map<String, Object> e = c.store.one("Equip", "EquipID", c.s("EquipID"));
			if (e != null) {
				equipment(c, e);
			}
			c.result(e != null);
			c.out.put("FailureMessage", e == null ? "Equipment " + c.s("EquipID") + " is not known" : "");
		});
		m.put("EquipmentGetHistory", JobMethods::history);
		m.put("EquipGetDocuments", c -> c.result(fileNames(c.store.where("Documents", "Owner", "Equip", "OwnerID", c.s("EquipID")))));
		m.put("EquipGetDocument", c -> c.result(url(c.store.one("Documents", "Owner", "Equip", "OwnerID", c.s("EquipID"), "Filename", c.s("Filename")))));
		m.put("MakeModelGetManuals", c -> {
			c.result(fileNames(c.store.where("Documents", "Owner", "MakeModel", "OwnerID", c.s("MakeModelID"))));
			Map<String, Object> model = c.store.one("MakeModels", "MakeModelID", c.s("MakeModelID"));
			c.out.put("ManualPath", model == null ? null : model.get("ManualPath"));
		});
		m.put("MakeModelGetManual", c -> c.result(url(c.store.one("Documents", "Owner", "MakeModel", "OwnerID", c.s("MakeModelID"), "Filename", c.s("Filename")))));
		m.put("JobGetDocuments", c -> {
			List<Map<String, Object>> docs = new ArrayList<>();
			for (Map<String, Object> d : c.store.where("Documents", "Owner", "Job", "OwnerID", c.s("JobID"))) {
				docs.add(Store.row("JobID", d.get("OwnerID"), "ItemID", d.get("DocID"), "Attachment", d.get("Filename"), "Description", d.get("Description")));
			}
			c.result(docs);
		});
		m.put("JobGetDocument", c -> c.result(url(c.store.one("Documents", "Owner", "Job", "OwnerID", c.s("JobID"), "DocID", c.s("ItemID")))));
	}

	static byte[] content(Map<String, Object> doc) {
		Object content = doc.get("Content");
		return content instanceof byte[] ? (byte[]) content : String.valueOf(content).getBytes(StandardCharsets.UTF_8);
	}

	/** Adds a base64 chunk to an upload; a chunk at offset 0 starts the file again. */
	static boolean upload(Call c, String key) {
		ByteArrayOutputStream file = c.n("AttachmentOffset") == 0 ? new ByteArrayOutputStream() : c.store.uploads.get(key);
		if (file == null || file.size() != c.n("AttachmentOffset")) {
			return false;
		}
		byte[] chunk = Base64.getMimeDecoder().decode(c.s("Attachment") == null ? "" : c.s("Attachment"));
		file.write(chunk, 0, chunk.length);
		c.store.uploads.put(key, file);
		return true;
	}

	/** Stores an uploaded file as a document, served from the relative URL given by url(). */
	static Map<String, Object> document(Store st, String uploadKey, String owner, Object ownerId, Object fileName, Object description) {
		ByteArrayOutputStream file = st.uploads.remove(uploadKey);
		return st.add("Documents", Store.row("DocID", st.next("Documents", "DocID"), "Owner", owner, "OwnerID", ownerId, "Filename", fileName,
				"Description", description, "Content", file == null ? new byte[0] : file.toByteArray()));
	}

	static String url(Map<String, Object> doc) {
		return doc == null ? null : "docs/" + doc.get("DocID") + "/" + doc.get("Filename");
	}

	private static List<Map<String, Object>> fileNames(List<Map<String, Object>> docs) {
		List<Map<String, Object>> names = new ArrayList<>();
		docs.forEach(d -> names.add(Store.row("Filename", d.get("Filename"))));
		return names;
	}

	static Set<String> ids(Collection<Map<String, Object>> rows, String column) {
		Set<String> ids = new LinkedHashSet<>();
		for (Map<String, Object> r : rows) {
			if (r.get(column) != null) {
				ids.add(Store.str(r.get(column)));
			}
		}
		return ids;
	}

	static List<Map<String, Object>> in(Store st, String table, String column, Set<String> ids) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> r : st.rows(table)) {
			if (ids.contains(Store.str(r.get(column)))) {
				rows.add(r);
			}
		}
		return rows;
	}

	private static List<Map<String, Object>> project(List<Map<String, Object>> rows, String... columns) {
		List<Map<String, Object>> result = new ArrayList<>();
		for (Map<String, Object> r : rows) {
			Map<String, Object> p = new LinkedHashMap<>();
			for (String column : columns) {
				p.put(column, r.get(column));
			}
			result.add(p);
		}
		return result;
	}

	private static String key(Map<String, Object> row, String[] spec) {
		StringBuilder key = new StringBuilder();
		for (int i = 2; i < spec.length; i++) {
			key.append(Store.str(row.get(spec[i]))).append('|');
		}
		return key.toString();
	}

	/** The engineer's open visits and what hangs off their jobs, as IDs with change stamps. */
	private static void active(Call c) {
		Store st = c.store;
		List<Map<String, Object>> sessions = new ArrayList<>();
		for (Map<String, Object> s : st.where("Sessions", "EmployeeID", c.me())) {
			if (Store.num(s.get("Status")) < COMPLETE) {
				sessions.add(s);
			}
		}
		Set<String> jobIds = ids(sessions, "JobID");
		List<Map<String, Object>> jobs = in(st, "Jobs", "JobID", jobIds);
		List<Map<String, Object>> jobEquip = in(st, "JobEquip", "JobID", jobIds);
		Set<String> equipIds = ids(jobs, "EquipID");
		equipIds.addAll(ids(jobEquip, "EquipID"));
		List<Map<String, Object>> equip = in(st, "Equip", "EquipID", equipIds);
		Set<String> modelIds = ids(equip, "MakeModelID");
		modelIds.addAll(ids(in(st, "Parts", "JobID", jobIds), "MakeModelID"));
		modelIds.addAll(ids(in(st, "StockHeaders", "StockHeaderID", ids(st.where("StockLines", "StoreID", c.engineer.get("StoreID")), "StockHeaderID")),
				"MakeModelID"));
		c.out.put("Jobs", project(jobs, "JobID", "RecordModified"));
		c.out.put("Sessions", project(sessions, "JobID", "SessionID", "Status", "RecordModified"));
		c.out.put("Parts", project(in(st, "Parts", "JobID", jobIds), "JobID", "PartID", "RecordModified"));
		c.out.put("Misc", project(in(st, "Misc", "JobID", jobIds), "JobID", "MiscID", "RecordModified"));
		c.out.put("JobEquip", project(jobEquip, "JobID", "EquipItemID", "Status"));
		c.out.put("Equip", project(equip, "EquipID", "Timestamp"));
		c.out.put("Inspections", project(in(st, "Inspections", "JobID", jobIds), "InspectID", "Status"));
		c.out.put("MakeModels", project(in(st, "MakeModels", "MakeModelID", modelIds), "MakeModelID", "Timestamp"));
		c.out.put("PriceLists", project(in(st, "PriceLists", "PriceListID", ids(jobs, "PriceListID")), "PriceListID", "Timestamp"));
		c.out.put("PartsEquip", project(in(st, "PartsEquip", "JobID", jobIds), "JobID", "PartID", "EquipItemID"));
		c.out.put("Stores", st.rows("Stores"));
	}

	/** Full rows for the IDs the client listed as required, plus the stock and tax data they use. */
	private static void details(Call c) {
		Store st = c.store;
		for (String[] spec : DETAILS) {
			Set<String> wanted = new LinkedHashSet<>();
			c.table(spec[1]).forEach(r -> wanted.add(key(r, spec)));
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> r : st.rows(spec[0])) {
				if (wanted.contains(key(r, spec))) {
					rows.add("Jobs".equals(spec[0]) ? withSite(st, r) : r);
				}
			}
			c.out.put(spec[0], rows);
		}
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> jobs = (List<Map<String, Object>>) c.out.get("Jobs");
		c.out.put("SiteLocations", in(st, "SiteLocations", "CustomerID", ids(jobs, "SiteID")));
		Set<String> headers = new LinkedHashSet<>();
		for (String table : new String[] { "Parts", "EquipSvcParts", "MakeModelSvcParts" }) {
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> rows = (List<Map<String, Object>>) c.out.get(table);
			headers.addAll(ids(rows, "StockHeaderID"));
		}
		Object van = c.engineer.get("StoreID");
		c.out.put("StockHeaders", StockMessageMethods.headers(c, headers));
		for (String table : new String[] { "StockLines", "StockSerialNos" }) {
			List<Map<String, Object>> rows = in(st, table, "StockHeaderID", headers);
			rows.removeIf(r -> !Store.eq(r.get("StoreID"), van));
			c.out.put(table, rows);
		}
		c.out.put("TaxCodes", st.rows("TaxCodes"));
		c.out.put("VATCodes", st.rows("VATCodes"));
	}

	private static Map<String, Object> withSite(Store st, Map<String, Object> job) {
		Map<String, Object> row = new LinkedHashMap<>();
		Map<String, Object> site = st.one("Sites", "CustomerID", job.get("SiteID"));
		for (String column : SITE) {
			row.put(column, site == null ? null : site.get(column));
		}
		row.putAll(job);
		return row;
	}

	/** A visit step on one of the engineer's sessions; an empty result tells the client it failed. */
	private static void step(Call c, Long status, Consumer<Map<String, Object>> change) {
		Map<String, Object> s = c.store.one("Sessions", "JobID", c.s("JobID"), "SessionID", c.s("SessionID"), "EmployeeID", c.me());
		if (s != null) {
			if (status != null) {
				s.put("Status", status);
			}
			change.accept(s);
			c.store.touch(s);
		}
		c.result(s == null ? null : Boolean.TRUE);
	}

	private static void jobEquip(Call c, long status) {
		Map<String, Object> e = c.store.one("JobEquip", "JobID", c.s("JobID"), "EquipItemID", c.s("EquipItemID"));
		if (e != null) {
			e.put("Status", status);
			if (c.in.containsKey("SessionID")) {
				e.put("SessionID", c.n("SessionID"));
			}
			e.put("ReasonNotDone", c.s("ReasonNotDone"));
		}
		c.result(e != null);
	}

	private static void addJob(Call c) {
		Store st = c.store;
		Map<String, Object> site = st.one("Sites", "CustomerID", c.s("SiteID"));
		if (site != null) {
			long jobId = st.next("Jobs", "JobID");
			st.add("Jobs", Store.row("JobID", jobId, "SiteID", site.get("CustomerID"), "CustomerID", site.get("CustomerID"),
					"ContactName", c.s("ContactName"), "ContactTel", c.s("ContactPhoneNo"), "Reference", c.s("OrderNo"), "ToDo", c.s("ToDo"),
					"EquipID", c.n("EquipID") > 0 ? c.n("EquipID") : null, "JobTypeID", c.n("JobTypeID"),
					"SvcTypeID", c.n("SvcTypeID") > 0 ? c.n("SvcTypeID") : null, "Logged", st.now(), "Due", c.s("DueDate"),
					"PriceListID", site.get("PriceListID"), "CustomerTaxCodeID", site.get("CustomerTaxCodeID"), "RecordModified", ""));
			st.add("Sessions", Store.row("JobID", jobId, "SessionID", 1L, "EmployeeID", c.me(), "Employee", c.engineer.get("Employee"),
					"Status", ACCEPTED, "VisitDate", c.s("DueDate"), "AllocatedBy", c.engineer.get("Employee"), "RecordModified", ""));
			if (c.s("ContactName") != null && !c.s("ContactName").isEmpty()) {
				st.rows("JobContacts").add(Store.row("JobID", jobId, "ContactName", c.s("ContactName")));
			}
		}
		c.result(site != null);
		c.out.put("FailureMessage", site == null ? "Site " + c.s("SiteID") + " is not known" : "");
	}

	private static void addJobEquip(Call c) {
		Store st = c.store;
		Map<String, Object> job = st.one("Jobs", "JobID", c.s("JobID"));
		boolean ok = job != null && st.one("Equip", "EquipID", c.s("EquipID")) != null;
		long itemId = -1, partId = c.n("PartID");
		if (ok) {
			if (partId < 0) {
				Map<String, Object> s = st.one("Sessions", "JobID", job.get("JobID"), "EmployeeID", c.me());
				partId = newPart(c, Store.row("JobID", job.get("JobID"), "SessionID", s == null ? 1L : s.get("SessionID"),
						"StockHeaderID", c.n("StockHeaderID"), "StockState", c.n("StockState"), "Qty", 1L, "StoreID", c.engineer.get("StoreID")));
			}
			itemId = st.next("JobEquip", "EquipItemID");
			st.add("JobEquip", Store.row("EquipItemID", itemId, "JobID", job.get("JobID"), "EquipID", c.n("EquipID"), "Status", OUTSTANDING,
					"SalePartID", partId > 0 ? partId : null));
			st.touch(job).put("MultiEquip", true);
		}
		c.result(ok);
		c.out.put("EquipItemID", itemId);
		c.out.put("PartID", partId);
		c.out.put("FailureMessage", ok ? "" : "Job or equipment not known");
	}

	/** Adds a job part for a stock header, taking the van stock it uses; returns the new PartID. */
	private static long newPart(Call c, Map<String, Object> values) {
		Store st = c.store;
		long id = st.next("Parts", "PartID");
		Map<String, Object> part = Store.row("PartID", id, "RecordModified", "");
		Map<String, Object> header = st.one("StockHeaders", "StockHeaderID", values.get("StockHeaderID"));
		for (String column : new String[] { "PartNo", "Description", "StockUnitID", "SXItem", "SerialNoItem", "ProductTaxCodeID", "MakeModelID",
				"Make", "Model" }) {
			part.put(column, header == null ? null : header.get(column));
		}
		copy(part, values);
		part.put("PartID", id);
		st.add("Parts", part);
		Map<String, Object> line = st.one("StockLines", "StoreID", part.get("StoreID"), "StockHeaderID", part.get("StockHeaderID"),
				"StockState", part.get("StockState"));
		if (line != null) {
			line.put("Qty", Store.num(line.get("Qty")) - Store.num(part.get("Qty")));
		}
		return id;
	}

	/** Copies client values onto a stored row; the client's record state is not kept. */
	private static void copy(Map<String, Object> to, Map<String, Object> from) {
		from.forEach((k, v) -> {
			if (!"RecordState".equals(k)) {
				to.put(k, v);
			}
		});
	}

	/** Updates (or adds) the row with the same keys, or just removes it when the client deleted it. */
	private static void upsert(Store st, String table, Map<String, Object> row, String... keys) {
		Object[] match = new Object[keys.length * 2];
		for (int i = 0; i < keys.length; i++) {
			match[2 * i] = keys[i];
			match[2 * i + 1] = row.get(keys[i]);
		}
		List<Map<String, Object>> stored = st.where(table, match);
		st.rows(table).removeAll(stored);
		if (Store.num(row.get("RecordState")) != DELETED) {
			// Columns the client doesn't send keep their stored values.
			Map<String, Object> kept = stored.isEmpty() ? new LinkedHashMap<>() : new LinkedHashMap<>(stored.get(0));
			kept.putAll(row);
			kept.remove("RecordState");
			st.rows(table).add(kept);
		}
	}

	private static Object mapped(Map<Long, Long> newIds, Object id) {
		return newIds.containsKey(Store.num(id)) ? newIds.get(Store.num(id)) : id;
	}

	/** Applies a finished visit: job, session, parts, misc, inspections, meters and attachments. */
	private static void complete(Call c) {
		Store st = c.store;
		List<Map<String, Object>> jobIn = c.table("Job"), sessionIn = c.table("Session");
		Object jobId = jobIn.isEmpty() ? null : jobIn.get(0).get("JobID");
		Map<String, Object> job = st.one("Jobs", "JobID", jobId);
		Map<String, Object> session = job == null || sessionIn.isEmpty() ? null
				: st.one("Sessions", "JobID", jobId, "SessionID", sessionIn.get(0).get("SessionID"), "EmployeeID", c.me());
		if (session == null) {
			c.result(false);
			return;
		}
		Object sessionId = session.get("SessionID");
		Map<String, Object> j = jobIn.get(0);
		boolean finished = Store.flag(j.remove("JobFinished"));
		j.remove("JobTypeIDOld");
		copy(job, j);
		job.put("JobFinished", finished);
		Map<String, Object> s = sessionIn.get(0);
		boolean followUp = Store.flag(s.remove("FollowUpVisit"));
		copy(session, s);
		if (followUp) {
			long next = 1;
			for (Map<String, Object> x : st.where("Sessions", "JobID", jobId)) {
				next = Math.max(next, Store.num(x.get("SessionID")) + 1);
			}
			st.add("Sessions", Store.row("JobID", jobId, "SessionID", next, "EmployeeID", c.me(), "Employee", c.engineer.get("Employee"),
					"Status", ACCEPTED, "AllocatedBy", c.engineer.get("Employee"), "RecordModified", ""));
		}
		Map<Long, Long> parts = new HashMap<>(), inspections = new HashMap<>();
		for (Map<String, Object> p : c.table("Parts")) {
			long id = Store.num(p.get("PartID"));
			Map<String, Object> part = st.one("Parts", "JobID", jobId, "PartID", id);
			if (id < 0 && Store.num(p.get("RecordState")) != DELETED) {
				p.put("JobID", jobId);
				p.putIfAbsent("SessionID", sessionId);
				parts.put(id, newPart(c, p));
			} else if (part != null && Store.num(p.get("RecordState")) == DELETED) {
				st.rows("Parts").remove(part);
			} else if (part != null) {
				copy(part, p);
				st.touch(part);
			}
		}
		for (Map<String, Object> r : c.table("SerialNos")) {
			r.put("PartID", mapped(parts, r.get("PartID")));
			r.put("JobID", jobId);
			upsert(st, "SerialNos", r, "JobID", "PartID", "SerialNo");
			st.rows("StockSerialNos").removeAll(st.where("StockSerialNos", "SerialNo", r.get("SerialNo")));
			st.touch(st.one("Parts", "JobID", jobId, "PartID", r.get("PartID")));
		}
		for (String table : new String[] { "SXSerialNos", "FurtherParts", "FurtherMisc" }) {
			for (Map<String, Object> r : c.table(table)) {
				r.put("JobID", jobId);
				r.put("SessionID", sessionId);
				st.rows(table).add(r);
			}
		}
		for (Map<String, Object> r : c.table("Misc")) {
			long id = Store.num(r.get("MiscID"));
			Map<String, Object> item = st.one("Misc", "JobID", jobId, "MiscID", id);
			if (id < 0 && Store.num(r.get("RecordState")) != DELETED) {
				r.put("MiscID", st.next("Misc", "MiscID"));
				item = Store.row("JobID", jobId, "SessionID", sessionId, "RecordModified", "");
				copy(item, r);
				st.add("Misc", item);
			} else if (item != null && Store.num(r.get("RecordState")) == DELETED) {
				st.rows("Misc").remove(item);
			} else if (item != null) {
				copy(item, r);
				st.touch(item);
			}
		}
		for (Map<String, Object> r : c.table("Inspection")) {
			long id = Store.num(r.get("InspectID"));
			if (id < 0) {
				inspections.put(id, st.next("Inspections", "InspectID"));
			}
			r.put("InspectID", mapped(inspections, id));
			r.put("JobID", jobId);
			Map<String, Object> inspection = st.one("Inspections", "InspectID", r.get("InspectID"));
			if (inspection != null) {
				copy(inspection, r);
			} else {
				upsert(st, "Inspections", r, "InspectID");
			}
		}
		for (Map<String, Object> r : c.table("InspectionDetails")) {
			r.put("InspectID", mapped(inspections, r.get("InspectID")));
			upsert(st, "InspectionDetails", r, "InspectID", "AttributeID");
		}
		for (Map<String, Object> r : c.table("EquipAttributes")) {
			upsert(st, "EquipAttributes", r, "EquipID", "AttributeID");
			st.touch(st.one("Equip", "EquipID", r.get("EquipID")));
		}
		List<Map<String, Object>> newMeters = new ArrayList<>();
		for (Map<String, Object> r : c.table("Meters")) {
			Map<String, Object> item = st.one("JobEquip", "JobID", jobId, "EquipItemID", r.get("EquipItemID"));
			Object equipId = item != null ? item.get("EquipID") : job.get("EquipID");
			long meterId = Store.num(r.get("MeterID"));
			Map<String, Object> meter = st.one("EquipMeters", "EquipID", equipId, "MeterID", meterId);
			if (meter == null) {
				meter = Store.row("EquipID", equipId, "MeterID", meterId < 0 ? st.next("EquipMeters", "MeterID") : meterId);
				st.rows("EquipMeters").add(meter);
				if (meterId < 0) {
					newMeters.add(Store.row("MeterID", meterId, "NewMeterID", meter.get("MeterID")));
				}
			}
			meter.put("MeterName", r.get("MeterName"));
			meter.put("MeterTypeID", r.get("MeterTypeID"));
			meter.put("Meter", r.get("Meter"));
			meter.put("MeterRead", st.now());
			Map<String, Object> reading = Store.row("JobID", jobId, "MeterID", meter.get("MeterID"), "MeterName", r.get("MeterName"),
					"MeterTypeID", r.get("MeterTypeID"), "Meter", r.get("Meter"));
			if (item != null) {
				reading.put("EquipItemID", item.get("EquipItemID"));
				upsert(st, "JobEquipMeters", reading, "JobID", "EquipItemID", "MeterID");
			} else {
				reading.put("SessionID", sessionId);
				upsert(st, "SessionMeters", reading, "JobID", "SessionID", "MeterID");
			}
			st.touch(st.one("Equip", "EquipID", equipId));
		}
		for (Map<String, Object> r : c.table("JobEquip")) {
			Map<String, Object> item = st.one("JobEquip", "JobID", jobId, "EquipItemID", r.get("EquipItemID"));
			if (item != null) {
				copy(item, r);
			}
		}
		for (Map<String, Object> r : c.table("JobPartsEquip")) {
			r.put("JobID", jobId);
			r.put("PartID", mapped(parts, r.get("PartID")));
			upsert(st, "PartsEquip", r, "JobID", "PartID", "EquipItemID");
		}
		for (Map<String, Object> r : c.table("Attachments")) {
			document(st, "job/" + jobId + "/" + sessionId + "/" + r.get("Filename"), "Job", jobId, r.get("Filename"), r.get("Description"));
		}
		st.touch(job);
		st.touch(session);
		c.result(true);
		c.out.put("NewMeters", newMeters);
	}

	private static void findSites(Call c) {
		Store st = c.store;
		List<Map<String, Object>> sites = new ArrayList<>();
		for (Map<String, Object> site : st.rows("Sites")) {
			boolean address = false;
			for (String column : new String[] { "Address1", "Address2", "Address3", "Address4", "PostCode" }) {
				address |= Store.contains(site.get(column), c.s("SiteAddress"));
			}
			if (address && Store.contains(site.get("SiteName"), c.s("SiteName")) && Store.contains(site.get("Telephone"), c.s("SitePhoneNo"))
					&& (c.n("RecordLimit") <= 0 || sites.size() < c.n("RecordLimit"))) {
				Map<String, Object> r = new LinkedHashMap<>(site);
				r.put("Name", site.get("SiteName"));
				r.put("Phone", site.get("Telephone"));
				sites.add(r);
			}
		}
		Set<String> ids = ids(sites, "CustomerID");
		c.out.put("Sites", sites);
		c.out.put("SiteContacts", in(st, "SiteContacts", "CustomerID", ids));
		List<Map<String, Object>> locations = in(st, "SiteLocations", "CustomerID", ids);
		locations.sort((a, b) -> Long.compare(Store.num(a.get("CustomerID")), Store.num(b.get("CustomerID"))));
		c.out.put("SiteLocations", locations);
	}

	private static void findEquipment(Call c) {
		Store st = c.store;
		List<Map<String, Object>> found = new ArrayList<>(), jobTypes = new ArrayList<>();
		for (Map<String, Object> e : st.rows("Equip")) {
			Map<String, Object> model = st.one("MakeModels", "MakeModelID", e.get("MakeModelID"));
			Map<String, Object> row = withSite(st, Store.row("SiteID", e.get("SiteID")));
			for (String column : MODEL) {
				row.put(column, model == null ? null : model.get(column));
			}
			row.putAll(e);
			row.put("Name", row.get("SiteName"));
			row.put("Phone", row.get("Telephone"));
			if ((c.n("SiteID") <= 0 || Store.eq(e.get("SiteID"), c.s("SiteID"))) && Store.contains(row.get("Make"), c.s("Make"))
					&& Store.contains(row.get("Model"), c.s("Model")) && Store.contains(e.get("SerialNo"), c.s("SerialNo"))
					&& Store.contains(e.get("Equip"), c.s("EquipNo")) && Store.contains(e.get("SiteEquipID"), c.s("SiteEquipID"))
					&& (c.n("RecordLimit") <= 0 || found.size() < c.n("RecordLimit"))) {
				for (Map<String, Object> t : lookup(st, "EquipStatusJobTypes", "EquipStatus", e.get("Status"))) {
					jobTypes.add(Store.row("EquipID", e.get("EquipID"), "JobTypeID", t.get("JobTypeID")));
					if (Store.flag(t.get("IsDefault"))) {
						row.putIfAbsent("DefaultJobTypeID", t.get("JobTypeID"));
					}
				}
				for (Map<String, Object> t : lookup(st, "MaintContractTypeJobTypes", "MaintContractTypeID", e.get("MaintContractTypeID"))) {
					jobTypes.add(Store.row("EquipID", e.get("EquipID"), "JobTypeID", t.get("JobTypeID")));
				}
				found.add(row);
			}
		}
		Set<String> equipIds = ids(found, "EquipID");
		c.result(true);
		c.out.put("Equip", found);
		c.out.put("JobTypes", jobTypes);
		c.out.put("Contacts", in(st, "SiteContacts", "CustomerID", ids(found, "SiteID")));
		c.out.put("SvcTypes", project(in(st, "EquipSvcTypes", "EquipID", equipIds), "EquipID", "SvcTypeID"));
	}

	private static List<Map<String, Object>> lookup(Store st, String name, String column, Object value) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> r : st.lookups.getOrDefault(name, new ArrayList<>())) {
			if (Store.eq(r.get(column), value)) {
				rows.add(r);
			}
		}
		return rows;
	}

	/** Sets the equipment fields sent by EquipmentAdd/EquipmentUpdate, making a model or location if needed. */
	private static Map<String, Object> equipment(Call c, Map<String, Object> e) {
		Store st = c.store;
		long modelId = c.n("MakeModelID");
		if (st.one("MakeModels", "MakeModelID", modelId) == null && c.s("Make") != null && !c.s("Make").isEmpty()) {
			Map<String, Object> model = null;
			for (Map<String, Object> m : st.rows("MakeModels")) {
				model = model == null && c.s("Make").equalsIgnoreCase(Store.str(m.get("Make"))) && String.valueOf(c.s("Model"))
						.equalsIgnoreCase(Store.str(m.get("Model"))) ? m : model;
			}
			if (model == null) {
				model = st.add("MakeModels", Store.row("MakeModelID", st.next("MakeModels", "MakeModelID"), "Make", c.s("Make"), "Model", c.s("Model"),
						"EquipCatID", c.n("EquipCatID"), "EquipTypeID", c.n("EquipTypeID"), "EquipSubTypeID", c.n("EquipSubTypeID"), "ManualPath", "",
						"Timestamp", 0L));
				for (String name : new String[] { "EquipCat", "EquipType", "EquipSubType" }) {
					for (Map<String, Object> l : lookup(st, name, name + "ID", model.get(name + "ID"))) {
						model.put(name, l.get(name));
					}
				}
			}
			modelId = Store.num(model.get("MakeModelID"));
		}
		long locationId = c.n("LocationID");
		if (locationId <= 0 && c.s("Location") != null && !c.s("Location").isEmpty()) {
			Map<String, Object> location = st.one("SiteLocations", "CustomerID", e.get("SiteID"), "Location", c.s("Location"));
			if (location == null) {
				location = Store.row("CustomerID", e.get("SiteID"), "LocationID", st.next("SiteLocations", "LocationID"), "Location", c.s("Location"));
				st.rows("SiteLocations").add(location);
			}
			locationId = Store.num(location.get("LocationID"));
		}
		if (modelId > 0) {
			e.put("MakeModelID", modelId);
		}
		if (locationId > 0) {
			e.put("LocationID", locationId);
			e.put("Location", c.s("Location"));
		}
		for (String[] field : new String[][] { { "SerialNo", "SerialNo" }, { "SiteEquipID", "SiteEquipID" }, { "UserRef2", "UserRef2Equip" },
				{ "UserRef3", "UserRef3Equip" }, { "UserRef4", "UserRef4Equip" }, { "Notes", "Notes" } }) {
			e.put(field[1], c.s(field[0]));
		}
		e.put("UserRef1EquipID", c.n("UserRef1ID") > 0 ? c.n("UserRef1ID") : null);
		e.put("Condition", c.n("Condition"));
		for (Map<String, Object> r : Store.decode(c.s("SvcTypes"))) {
			r.put("EquipID", e.get("EquipID"));
			upsert(st, "EquipSvcTypes", r, "EquipID", "SvcTypeID");
		}
		st.touch(e);
		c.out.put("MakeModelID", modelId);
		c.out.put("LocationID", locationId);
		return e;
	}

	/** Visit history of one piece of equipment as text, newest last. */
	private static void history(Call c) {
		Store st = c.store;
		Map<String, Object> equip = st.one("Equip", "EquipID", c.s("EquipID"));
		StringBuilder text = new StringBuilder(equip == null || equip.get("JobHistory") == null ? "" : equip.get("JobHistory") + "\n");
		Set<String> jobIds = ids(st.where("Jobs", "EquipID", c.s("EquipID")), "JobID");
		jobIds.addAll(ids(st.where("JobEquip", "EquipID", c.s("EquipID")), "JobID"));
		for (Map<String, Object> s : in(st, "Sessions", "JobID", jobIds)) {
			Map<String, Object> job = st.one("Jobs", "JobID", s.get("JobID"));
			List<Map<String, Object>> type = lookup(st, "JobTypes", "JobTypeID", job.get("JobTypeID"));
			text.append(s.get("VisitDate") == null ? "Not yet visited" : s.get("VisitDate")).append("  Job ").append(s.get("JobID")).append('/')
					.append(s.get("SessionID")).append(type.isEmpty() ? "" : " " + type.get(0).get("JobTypeName")).append("  ")
					.append(s.get("Employee")).append(": ").append(s.get("WorkReport") == null ? job.get("ToDo") : s.get("WorkReport")).append('\n');
		}
		c.result(text.length() == 0 ? null : text.toString());
	}
}
