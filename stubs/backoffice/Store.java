/*
 * Stand-in for the back-office SOAP server (which no registry serves): the in-memory store behind
 * it. Tables are lists of rows keyed by the column names the client reads; they are seeded from
 * seed.json and changed as requests arrive. Also converts rows to and from the client's DataTable
 * text (column count, then name and type per column, then the values, all split by U+00AA).
 */
package backoffice;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Store {

	private static final char SPACER = '\u00AA';
	private static final String CR_MARK = "\u00A7\n";
	/** Dates go out in the Zulu form the client sends its own dates in. */
	static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
	private static final Pattern TODAY = Pattern.compile("\\{today([+-]\\d+)?\\}");

	final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
	final Map<String, List<Map<String, Object>>> lookups = new LinkedHashMap<>();
	final Map<String, Object> settings = new LinkedHashMap<>();
	final Map<String, Object> versions = new HashMap<>();
	private final Map<String, Map<String, Object>> defaults = new HashMap<>();
	/** File chunks uploaded ahead of the call that names them, keyed by owner and file name. */
	final Map<String, ByteArrayOutputStream> uploads = new HashMap<>();
	private long clock;

	@SuppressWarnings("unchecked")
	static Store load(Path seed) throws IOException {
		Store s = new Store();
		Map<String, Object> root;
		try (Reader r = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
			root = (Map<String, Object>) s.toJava(JsonParser.parseReader(r));
		}
		for (Map.Entry<String, Object> e : ((Map<String, Object>) root.get("Tables")).entrySet()) {
			s.tables.put(e.getKey(), (List<Map<String, Object>>) e.getValue());
		}
		for (Map.Entry<String, Object> e : ((Map<String, Object>) root.get("Lookups")).entrySet()) {
			s.lookups.put(e.getKey(), (List<Map<String, Object>>) e.getValue());
		}
		s.settings.putAll((Map<String, Object>) root.get("Settings"));
		s.versions.putAll((Map<String, Object>) root.get("ClientVersion"));
		for (Map.Entry<String, Object> e : ((Map<String, Object>) root.get("Defaults")).entrySet()) {
			s.defaults.put(e.getKey(), (Map<String, Object>) e.getValue());
		}
		for (List<Map<String, Object>> rows : s.tables.values()) {
			for (Map<String, Object> row : rows) {
				if (row.get("Timestamp") instanceof Long) {
					s.clock = Math.max(s.clock, (Long) row.get("Timestamp"));
				}
			}
		}
		return s;
	}

	/** Numbers without a fraction become Long, others Double; "{today}" and "{today-3}" become dates. */
	private Object toJava(JsonElement e) {
		if (e.isJsonNull()) {
			return null;
		} else if (e.isJsonArray()) {
			List<Object> list = new ArrayList<>();
			e.getAsJsonArray().forEach(x -> list.add(toJava(x)));
			return list;
		} else if (e.isJsonObject()) {
			Map<String, Object> map = new LinkedHashMap<>();
			e.getAsJsonObject().entrySet().forEach(x -> map.put(x.getKey(), toJava(x.getValue())));
			return map;
		} else if (e.getAsJsonPrimitive().isBoolean()) {
			return e.getAsBoolean();
		} else if (e.getAsJsonPrimitive().isNumber()) {
			String t = e.getAsString();
			return t.contains(".") || t.contains("e") || t.contains("E") ? (Object) Double.valueOf(t) : (Object) Long.valueOf(t);
		}
		Matcher m = TODAY.matcher(e.getAsString());
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, LocalDate.now().plusDays(m.group(1) == null ? 0 : Long.parseLong(m.group(1))).toString());
		}
		return m.appendTail(sb).toString();
	}

	String now() {
		return LocalDateTime.now().format(DATE_TIME);
	}

	List<Map<String, Object>> rows(String table) {
		return tables.computeIfAbsent(table, k -> new ArrayList<>());
	}

	/** Rows whose columns equal the given name/value pairs. */
	List<Map<String, Object>> where(String table, Object... nameValues) {
		List<Map<String, Object>> result = new ArrayList<>();
		for (Map<String, Object> row : rows(table)) {
			boolean match = true;
			for (int i = 0; i < nameValues.length && match; i += 2) {
				match = eq(row.get((String) nameValues[i]), nameValues[i + 1]);
			}
			if (match) {
				result.add(row);
			}
		}
		return result;
	}

	Map<String, Object> one(String table, Object... nameValues) {
		List<Map<String, Object>> found = where(table, nameValues);
		return found.isEmpty() ? null : found.get(0);
	}

	long next(String table, String idColumn) {
		long max = 0;
		for (Map<String, Object> row : rows(table)) {
			max = Math.max(max, num(row.get(idColumn)));
		}
		return max + 1;
	}

	/** Adds a row on top of the table's defaults from the seed and stamps it as modified. */
	Map<String, Object> add(String table, Map<String, Object> values) {
		Map<String, Object> row = new LinkedHashMap<>();
		if (defaults.containsKey(table)) {
			row.putAll(defaults.get(table));
		}
		row.putAll(values);
		rows(table).add(row);
		return touch(row);
	}

	/** Marks a row changed: a newer RecordModified or Timestamp makes the client fetch it again. */
	Map<String, Object> touch(Map<String, Object> row) {
		if (row != null && row.containsKey("RecordModified")) {
			row.put("RecordModified", now());
		}
		if (row != null && row.containsKey("Timestamp")) {
			row.put("Timestamp", ++clock);
		}
		return row;
	}

	static Map<String, Object> row(Object... nameValues) {
		Map<String, Object> row = new LinkedHashMap<>();
		for (int i = 0; i < nameValues.length; i += 2) {
			row.put((String) nameValues[i], nameValues[i + 1]);
		}
		return row;
	}

	static boolean eq(Object a, Object b) {
		return a != null && b != null && str(a).equals(str(b));
	}

	static String str(Object v) {
		if (v instanceof Double) {
			return BigDecimal.valueOf((Double) v).stripTrailingZeros().toPlainString();
		}
		return v == null ? null : v.toString();
	}

	static long num(Object v) {
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		try {
			return v == null ? 0 : Long.parseLong(v.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Client flags arrive as -1/0, true/false or 1/0. */
	static boolean flag(Object v) {
		return v instanceof Boolean ? (Boolean) v : v != null && !"0".equals(str(v)) && !"false".equalsIgnoreCase(str(v)) && !str(v).isEmpty();
	}

	/** Matches a part of the value, or the whole value as a LIKE pattern when the client sends % wildcards. */
	static boolean contains(Object value, String part) {
		if (part != null && part.contains("%")) {
			String regex = ("\\Q" + part.toLowerCase() + "\\E").replace("%", "\\E.*\\Q");
			return value != null && str(value).toLowerCase().matches(regex);
		}
		return part == null || part.isEmpty() || value != null && str(value).toLowerCase().contains(part.toLowerCase());
	}

	/** Rows as DataTable text, or null when there are none. Lists and maps in a row are not sent. */
	static String encode(Collection<Map<String, Object>> rows) {
		if (rows == null || rows.isEmpty()) {
			return null;
		}
		Map<String, String> types = new LinkedHashMap<>();
		for (Map<String, Object> row : rows) {
			for (Map.Entry<String, Object> e : row.entrySet()) {
				if (!(e.getValue() instanceof Collection || e.getValue() instanceof Map)
						&& (types.get(e.getKey()) == null || e.getValue() != null && "-".equals(types.get(e.getKey())))) {
					types.put(e.getKey(), type(e.getValue()));
				}
			}
		}
		StringBuilder sb = new StringBuilder().append(types.size());
		types.forEach((name, type) -> sb.append(SPACER).append(name).append(SPACER).append("-".equals(type) ? "System.String" : type));
		for (Map<String, Object> row : rows) {
			for (String name : types.keySet()) {
				Object v = row.get(name);
				sb.append(SPACER);
				if (v instanceof Boolean) {
					sb.append((Boolean) v ? "-1" : "0");
				} else if (v instanceof byte[]) {
					sb.append(Base64.getEncoder().encodeToString((byte[]) v));
				} else if (v != null) {
					sb.append(str(v).replace("\n", CR_MARK));
				}
			}
		}
		return sb.toString();
	}

	private static String type(Object v) {
		if (v == null) {
			return "-";
		} else if (v instanceof Boolean) {
			return "System.Int16";
		} else if (v instanceof Long) {
			return "System.Int32";
		} else if (v instanceof Double) {
			return "System.Double";
		} else if (v instanceof byte[]) {
			return "System.Byte[]";
		}
		return "System.String";
	}

	/** Rows from DataTable text sent by the client; an empty or missing table gives no rows. */
	static List<Map<String, Object>> decode(String text) {
		List<Map<String, Object>> rows = new ArrayList<>();
		if (text == null || text.isEmpty() || text.indexOf(SPACER) < 0) {
			return rows;
		}
		List<String> tokens = new ArrayList<>();
		for (int start = 0, end; start <= text.length(); start = end + 1) {
			end = text.indexOf(SPACER, start);
			end = end < 0 ? text.length() : end;
			tokens.add(text.substring(start, end));
		}
		int columns = Integer.parseInt(tokens.get(0).trim());
		for (int first = 1 + 2 * columns; first + columns <= tokens.size() && columns > 0; first += columns) {
			Map<String, Object> row = new LinkedHashMap<>();
			for (int c = 0; c < columns; c++) {
				row.put(tokens.get(1 + 2 * c), value(tokens.get(2 + 2 * c), tokens.get(first + c).replace(CR_MARK, "\n")));
			}
			rows.add(row);
		}
		return rows;
	}

	private static Object value(String type, String text) {
		if (text.isEmpty()) {
			return null;
		}
		switch (type) {
			case "System.Int16":
			case "System.Int32":
			case "System.Byte":
				return num(text);
			case "System.Double":
			case "System.Decimal":
			case "System.Single":
				return Double.valueOf(text);
			case "System.Boolean":
				return flag(text);
			case "System.Byte[]":
				return Base64.getMimeDecoder().decode(text);
			default:
				return text;
		}
	}
}
