// Stand-in for the app's backend (18 hosts, none reachable here): one http and one https server answering from stubs/seed.json and what the app sent.
package standin;

import com.google.gson.JsonObject;
import com.google.protobuf.Message;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * java -cp &lt;class path&gt; standin.StandInServer &lt;ip&gt; &lt;stubs dir&gt;：在 ip:80 (http) 和 ip:443 (https) 上服务。
 * 按 Host + 路径分派：protobuf 帧按命令（{@link #on(Enum, Op)}），其余按地址（{@link #on(String, Op)}）；
 * 各业务的操作在 *Api 文件的 register() 里登记。测试用 http://api.app.example/__standin/&lt;name&gt; 读写状态。
 */
public class StandInServer {

	/** 一个操作：帧操作返回回复消息；地址操作返回 Reply，或任何对象（以 JSON 回复） */
	interface Op {
		Object run(Req q) throws Exception;
	}

	/** 操作失败：文字放进帧的失败字段（地址操作回 HTTP 400） */
	static class Fail extends RuntimeException {
		Fail(String message) {
			super(message);
		}
	}

	/** 原样的 HTTP 回复 */
	static class Reply {
		final int code;
		final String type;
		final byte[] data;

		Reply(int code, String type, byte[] data) {
			this.code = code;
			this.type = type;
			this.data = data;
		}
	}

	/** 一个请求：帧请求有 kind、cmd、body（帧里的消息体）；表单和查询串参数在 params，上传的文件在 files */
	static class Req {
		Frames.Kind kind;
		String host;
		String path;
		String cmd;
		Object key;
		Object frame;
		byte[] raw;
		byte[] body;
		long uid;
		final Map<String, String> params = new LinkedHashMap<>();
		final Map<String, byte[]> files = new LinkedHashMap<>();
	}

	private static final Map<Object, Op> OPS = new HashMap<>();
	/** 测试要求下一次失败的操作（命令名或 host + path）及其失败文字 */
	private static final Map<String, String> FAILS = new HashMap<>();
	private static final String CONTROL = "api.app.example/__standin/";

	/** 登记帧操作，cmd 为帧的命令枚举值 */
	static void on(Enum<?> cmd, Op op) {
		OPS.put(cmd, op);
	}

	/** 登记地址操作（host + path），门禁的每个操作也按地址登记 */
	static void on(String hostPath, Op op) {
		OPS.put(hostPath, op);
	}

	/** 登记测试控制操作：http://api.app.example/__standin/&lt;name&gt; */
	static void control(String name, Op op) {
		on(CONTROL + name, op);
	}

	public static void main(String[] args) throws Exception {
		String ip = args[0];
		Path stubs = Path.of(args[1]);
		HttpServer http;
		HttpsServer https;
		try {
			http = HttpServer.create(new InetSocketAddress(ip, 80), 0);
			https = HttpsServer.create(new InetSocketAddress(ip, 443), 0);
		} catch (BindException e) {
			System.out.println("standin: " + ip + ":80 or :443 is taken, another copy serves there");
			System.exit(0);
			return;
		}
		State.load(stubs.resolve("seed.json"));
		char[] pass = "standin".toCharArray();
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(KeyStore.getInstance(stubs.resolve("tls/keystore.jks").toFile(), pass), pass);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));

		// 测试控制：state[?table=名] 读状态，reset 清空，paid?payNo= 把支付单标为已付，
		// fail?op=命令名或地址&message= 让该操作的下一次请求失败，
		// user?phone=&password=&name= 建一个已注册的用户（测试从已登录开始），回它的行
		control("state", q -> q.params.containsKey("table") ? State.table(q.params.get("table")) : State.TABLES);
		control("reset", q -> {
			State.reset();
			return Map.of("result", "1");
		});
		control("paid", q -> {
			JsonObject pay = State.find(State.table("payments"), "payNo", q.params.get("payNo"));
			if (pay == null) {
				throw new Fail("没有这个支付单: " + q.params.get("payNo"));
			}
			pay.addProperty("paid", true);
			return pay;
		});
		control("fail", q -> FAILS.put(q.params.get("op"), q.params.get("message")));
		control("user", q -> State.add("users", "uid", State.id(), "ac", q.params.get("phone"), "password", q.params.get("password"),
				"nn", q.params.get("name"), "rn", q.params.get("name")));
		AccountApi.register();
		HomeApi.register();
		BaseApi.register();
		BookingApi.register();
		ForumApi.register();
		ShopApi.register();
		DoorApi.register();

		http.createContext("/", StandInServer::serve);
		https.createContext("/", StandInServer::serve);
		http.start();
		https.start();
		System.out.println("standin: serving http://" + ip + ":80 and https://" + ip + ":443");
	}

	private static synchronized void serve(HttpExchange ex) throws IOException {
		Req q = new Req();
		String host = ex.getRequestHeaders().getFirst("Host");
		q.host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
		q.path = ex.getRequestURI().getPath();
		q.raw = ex.getRequestBody().readAllBytes();
		String url = q.host + q.path;
		q.kind = Frames.Kind.of(url);
		String fail = null;
		Reply out;
		try {
			if (q.kind != null) {
				Frames.decode(q);
				Op op = OPS.get(q.key);
				if (FAILS.containsKey(q.cmd)) {
					throw new Fail(FAILS.remove(q.cmd));
				}
				if (op == null) {
					throw new Fail("未知操作: " + q.cmd);
				}
				out = new Reply(200, "application/octet-stream", Frames.reply(q, ((Message) op.run(q)).toByteArray(), null));
			} else if (url.startsWith("api.app.example/img/") && url.endsWith(".png")) {
				out = new Reply(200, "image/png", png(q.path));
			} else {
				params(q, ex.getRequestURI().getRawQuery());
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
					params(q, new String(q.raw, UTF_8));
				} else if (type != null && type.startsWith("multipart/form-data")) {
					multipart(q, type.substring(type.indexOf("boundary=") + 9));
				}
				Op op = OPS.get(url);
				if (FAILS.containsKey(url)) {
					throw new Fail(FAILS.remove(url));
				}
				if (op == null) {
					fail = "未知地址: " + url;
					out = json(404, Map.of("message", fail));
				} else {
					Object r = op.run(q);
					out = r instanceof Reply ? (Reply) r : json(200, r);
				}
			}
		} catch (Exception e) {
			fail = e instanceof Fail ? e.getMessage() : e.toString();
			if (!(e instanceof Fail)) {
				e.printStackTrace();
			}
			out = q.kind == null ? json(e instanceof Fail ? 400 : 500, Map.of("message", fail))
					: new Reply(q.kind == Frames.Kind.PHP ? 500 : 200, "application/octet-stream", Frames.reply(q, null, fail));
		}
		System.out.println(url + (q.cmd == null ? "" : " " + q.cmd) + (fail == null ? "" : " -> " + fail));
		ex.getResponseHeaders().set("Content-Type", out.type);
		ex.sendResponseHeaders(out.code, out.data.length == 0 ? -1 : out.data.length);
		ex.getResponseBody().write(out.data);
		ex.close();
	}

	private static Reply json(int code, Object body) {
		return new Reply(code, "application/json; charset=UTF-8", State.GSON.toJson(body).getBytes(UTF_8));
	}

	private static void params(Req q, String form) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			q.params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
		}
	}

	private static void multipart(Req q, String boundary) {
		Pattern name = Pattern.compile("\\bname=\"([^\"]*)\"");
		for (String part : new String(q.raw, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int split = part.indexOf("\r\n\r\n");
			Matcher m = name.matcher(split < 0 ? "" : part.substring(0, split));
			if (m.find()) {
				byte[] value = part.substring(split + 4, part.length() - 2).getBytes(ISO_8859_1);
				if (part.substring(0, split).contains("filename=")) {
					q.files.put(m.group(1), value);
				} else {
					q.params.put(m.group(1), new String(value, UTF_8));
				}
			}
		}
	}

	/** 一块纯色 PNG，颜色由图片名决定 */
	private static byte[] png(String path) throws IOException {
		BufferedImage img = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
