// Stand-in backend state: the seed data (stubs/seed.json) and, in memory, what the app has sent since start or reset.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 种子数据只读；应用创建的数据按表名存成 JSON 行，reset 清空。
 */
final class State {

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static JsonObject seed;
	static final Map<String, List<JsonObject>> TABLES = new TreeMap<>();
	private static long nextId = 1000;

	static void load(Path file) throws IOException {
		seed = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
	}

	static void reset() {
		TABLES.clear();
	}

	/** 种子里的一组对象 */
	static List<JsonObject> seed(String name) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonElement e : seed.getAsJsonArray(name)) {
			rows.add(e.getAsJsonObject());
		}
		return rows;
	}

	/** 应用创建的一张表 */
	static List<JsonObject> table(String name) {
		return TABLES.computeIfAbsent(name, k -> new ArrayList<>());
	}

	/** 新增一行：add("signups", "uid", 5, "name", "张三") */
	static JsonObject add(String table, Object... kv) {
		JsonObject row = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			row.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
		}
		table(table).add(row);
		return row;
	}

	/** key 的值（按字符串比较）等于 value 的行 */
	static List<JsonObject> where(List<JsonObject> rows, String key, Object value) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject row : rows) {
			if (row.has(key) && s(row, key).equals(String.valueOf(value))) {
				out.add(row);
			}
		}
		return out;
	}

	static JsonObject find(List<JsonObject> rows, String key, Object value) {
		List<JsonObject> found = where(rows, key, value);
		return found.isEmpty() ? null : found.get(0);
	}

	static String s(JsonObject o, String key) {
		return o.has(key) ? o.get(key).getAsString() : "";
	}

	static long l(JsonObject o, String key) {
		return o.has(key) ? o.get(key).getAsLong() : 0;
	}

	static double d(JsonObject o, String key) {
		return o.has(key) ? o.get(key).getAsDouble() : 0;
	}

	static boolean b(JsonObject o, String key) {
		return o.has(key) && o.get(key).getAsBoolean();
	}

	static List<String> strings(JsonObject o, String key) {
		List<String> out = new ArrayList<>();
		if (o.has(key)) {
			for (JsonElement e : o.getAsJsonArray(key)) {
				out.add(e.getAsString());
			}
		}
		return out;
	}

	static long id() {
		return nextId++;
	}

	/** 图片名 → 本服务生成的 PNG 地址 */
	static String img(String name) {
		return "http://api.app.example/img/" + name + ".png";
	}

	/** 分页：lastIndex 是上一页末尾的位置（空为从头），返回从那里起的至多 size 行 */
	static <T> List<T> page(List<T> rows, String lastIndex, int size) {
		int from = lastIndex == null || lastIndex.isEmpty() ? 0 : Math.min(Integer.parseInt(lastIndex), rows.size());
		return rows.subList(from, Math.min(from + size, rows.size()));
	}

	/** 下一页的 lastIndex */
	static String next(String lastIndex, List<?> page) {
		return String.valueOf((lastIndex == null || lastIndex.isEmpty() ? 0 : Integer.parseInt(lastIndex)) + page.size());
	}

	/** 新的待付支付单；只有测试的 __standin/paid 能把它标为已付 */
	static String payNo(double amount, String subject) {
		String payNo = "PAY" + id();
		add("payments", "payNo", payNo, "amount", amount, "subject", subject, "paid", false);
		return payNo;
	}
}
