/*
 * Stands in for the app's backend: the SOAP services (UserWS, TuanWS, CheatsWs, CityWS, ExamWS,
 * MessageWs, VersionWS, DrivingWS .asmx) of api.app.example, api.example and
 * api.drivingschool.example, the pictures and update file they name, and the QQ / Sina Weibo /
 * Tencent Weibo sign-in and share endpoints. Its data is stubs/server/data.txt; what the app adds
 * is kept in memory. One port is the HTTP proxy the app reaches through http(s).proxyHost/Port:
 * plain requests go to an HttpServer, CONNECT (the sign-in and share hosts, and UserWS calls that
 * carry a password) is tunnelled to the HttpsServer on the ssl port,
 * whose certificate (target/stub-key.jks, trusted by target/stub-trust.jks) keytool makes at start.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StubServer {
	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String USER = "uid username mobile realname phone";
	static final String QUESTION = "q_id q_question q_A q_B q_C q_D q_rightanswer q_analyze q_pic q_mid q_zhonglei";
	static final Map<String, List<Map<String, String>>> TABLES = new HashMap<>();
	static final Map<String, String> codes = new HashMap<>(); // mobile -> check code sent
	static final Map<String, Set<String>> read = new HashMap<>(); // device -> message ids read
	static final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stubserver");
		t.setDaemon(true);
		return t;
	});
	static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
	static int port;
	static byte[] png;

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stub.port", "18080")),
				Integer.parseInt(args.length > 1 ? args[1] : System.getProperty("stub.sslport", "18443")));
		System.out.println("stub server: proxy 127.0.0.1:" + port + ", trust store target/stub-trust.jks");
		Thread.currentThread().join();
	}

	/** Starts everything once per JVM (the flag is a system property, so class loaders share it). */
	public static void start(int port, int sslPort) throws Exception {
		synchronized (System.getProperties()) {
			if (System.getProperty("stubserver.started") != null)
				return;
			StubServer.port = port;
			load(new File(System.getProperty("stub.data", "stubs/server/data.txt")));
			BufferedImage im = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
			for (int i = 0; i < 256; i++)
				im.setRGB(i % 16, i / 16, i % 16 == i / 16 ? 0xffffff : 0x3399cc);
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ImageIO.write(im, "png", b);
			png = b.toByteArray();
			HttpServer plain = HttpServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
			HttpsServer tls = HttpsServer.create(new InetSocketAddress(LOOPBACK, sslPort), 0);
			tls.setHttpsConfigurator(new HttpsConfigurator(tls()));
			ServerSocket front = new ServerSocket();
			front.setReuseAddress(true);
			front.bind(new InetSocketAddress(LOOPBACK, port));
			int plainPort = plain.getAddress().getPort();
			// started from a daemon thread, so the servers' dispatcher threads are daemons too
			Thread t = new Thread(() -> {
				for (HttpServer s : new HttpServer[] { plain, tls }) {
					s.createContext("/", StubServer::handle);
					s.setExecutor(pool);
					s.start();
				}
				pool.execute(() -> {
					while (true)
						try {
							Socket c = front.accept();
							pool.execute(() -> relay(c, plainPort, sslPort));
						} catch (IOException e) {
							return;
						}
				});
			});
			t.setDaemon(true);
			t.start();
			t.join();
			System.setProperty("stubserver.started", "" + port);
		}
	}

	/** Proxy front: CONNECT is answered and tunnelled to the TLS listener, the rest goes to the plain one. */
	static void relay(Socket c, int plainPort, int sslPort) {
		try (c) {
			InputStream in = c.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			boolean connect = line(in, head).startsWith("CONNECT ");
			if (connect) {
				while (line(in, head).length() > 0)
					;
				c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
			}
			try (Socket s = new Socket(LOOPBACK, connect ? sslPort : plainPort)) {
				if (!connect)
					s.getOutputStream().write(head.toByteArray());
				pool.execute(() -> {
					try {
						s.getInputStream().transferTo(c.getOutputStream());
						c.shutdownOutput();
					} catch (IOException e) {
					}
				});
				in.transferTo(s.getOutputStream());
				s.shutdownOutput();
			}
		} catch (IOException e) {
		}
	}

	static String line(InputStream in, ByteArrayOutputStream head) throws IOException {
		StringBuilder s = new StringBuilder();
		for (int ch; (ch = in.read()) != '\n'; s.append((char) ch)) {
			if (ch < 0)
				throw new IOException("closed");
			head.write(ch);
		}
		head.write('\n');
		return s.toString().trim();
	}

	/** A fresh key pair per start, made with keytool; the trust store holds its certificate. */
	static SSLContext tls() throws Exception {
		// beside the trust store the JVM is told to use (target/ when run alone)
		File dir = new File(System.getProperty("javax.net.ssl.trustStore", "target/stub-trust.jks")).getAbsoluteFile().getParentFile();
		dir.mkdirs();
		File ks = new File(dir, "stub-key.jks"), cer = new File(dir, "stub.cer"), ts = new File(dir, "stub-trust.jks");
		for (File f : new File[] { ks, cer, ts })
			f.delete();
		keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname",
				"CN=graph.qq.com", "-ext", "SAN=dns:graph.qq.com,dns:api.weibo.com,dns:open.t.qq.com,dns:api.app.example", "-keystore",
				ks.getPath(), "-storepass", "changeit", "-keypass", "changeit");
		keytool("-exportcert", "-rfc", "-alias", "stub", "-keystore", ks.getPath(), "-storepass", "changeit", "-file", cer.getPath());
		keytool("-importcert", "-noprompt", "-alias", "stub", "-file", cer.getPath(), "-keystore", ts.getPath(),
				"-storepass", "changeit");
		char[] pw = "changeit".toCharArray();
		KeyStore k = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(ks)) {
			k.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(k, pw);
		SSLContext ctx;
		try { // under Robolectric Conscrypt heads the JVM's providers, and SunJSSE's server side fails with it
			ctx = SSLContext.getInstance("TLS", (Provider) Class.forName("org.conscrypt.Conscrypt").getMethod("newProvider").invoke(null));
		} catch (ReflectiveOperationException | LinkageError e) {
			ctx = SSLContext.getInstance("TLS", "SunJSSE");
		}
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	static void keytool(String... args) throws Exception {
		List<String> cmd = new ArrayList<>();
		cmd.add(System.getProperty("java.home") + "/bin/keytool");
		Collections.addAll(cmd, args);
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		if (p.waitFor() != 0)
			throw new IOException("keytool " + args[0] + ": " + out);
	}

	/** "@table col|col" starts a table; each later line is a row. */
	static void load(File f) throws IOException {
		String[] cols = null;
		List<Map<String, String>> rows = null;
		for (String l : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
			if (l.startsWith("@")) {
				String[] h = l.substring(1).split(" ", 2);
				cols = h[1].split("\\|");
				TABLES.put(h[0], rows = new ArrayList<>());
			} else if (!l.isBlank() && !l.startsWith("#")) {
				String[] v = l.split("\\|", -1);
				Map<String, String> r = new HashMap<>();
				for (int i = 0; i < cols.length; i++)
					r.put(cols[i], i < v.length ? v[i] : "");
				rows.add(r);
			}
		}
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), type = "text/plain; charset=utf-8";
		byte[] in = ex.getRequestBody().readAllBytes(), out;
		int code = 200;
		try {
			if (path.endsWith(".asmx")) {
				type = "text/xml; charset=utf-8";
				out = soap(in).getBytes(StandardCharsets.UTF_8);
			} else if (path.matches(".*\\.(jpg|png|gif)")) {
				type = "image/png";
				out = png;
			} else if (path.endsWith(".apk")) {
				type = "application/vnd.android.package-archive";
				out = "stand-in update file, not an APK".getBytes();
			} else {
				Map<String, String> p = form(ex.getRequestURI().getRawQuery());
				p.putAll(form(new String(in, StandardCharsets.UTF_8)));
				String s = share(path, p);
				code = s == null ? 404 : 200;
				out = (s == null ? "not found" : s).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			type = "text/xml; charset=utf-8";
			out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV
					+ "\"><soap:Body><soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + esc(e.toString())
					+ "</faultstring></soap:Fault></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(code, out.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(out);
		}
	}

	/** Reads the call (parameters by name) and wraps the reply parts as children of XxxResponse; null = empty. */
	static String soap(byte[] body) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newDefaultInstance();
		f.setNamespaceAware(true);
		Element b = (Element) f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getElementsByTagNameNS(ENV, "Body").item(0);
		Element m = next(b.getFirstChild());
		Map<String, String> p = new HashMap<>();
		for (Element e = next(m.getFirstChild()); e != null; e = next(e.getNextSibling()))
			p.put(e.getLocalName(), e.getTextContent());
		String n = m.getLocalName();
		String[] r;
		synchronized (TABLES) {
			r = call(n, p);
		}
		StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV
				+ "\"><soap:Body><" + n + "Response xmlns=\"" + m.getNamespaceURI() + "\">");
		for (int i = 0; i < r.length; i++) {
			String t = i == 0 ? n + "Result" : "out" + i;
			s.append(r[i] == null ? "<" + t + "/>" : "<" + t + ">" + esc(r[i]) + "</" + t + ">");
		}
		return s.append("</" + n + "Response></soap:Body></soap:Envelope>").toString();
	}

	static Element next(Node n) {
		while (n != null && !(n instanceof Element))
			n = n.getNextSibling();
		return (Element) n;
	}

	/** The 35 SOAP methods; a 1-element result is E1, a 2-element one E2. */
	static String[] call(String method, Map<String, String> p) {
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		Map<String, String> u, r;
		List<Map<String, String>> l;
		switch (method) {
		case "GetUserByUsernameAndPassword":
			u = one("user", "username", p.get("username"));
			if (u == null)
				return e1("用户名不存在");
			return e1(u.get("password").equals(p.get("password")) ? "[" + json(u, USER) + "]" : "用户名或密码错误");
		case "UpdateUserRealnameAndPhoneByUserId":
			if ((u = one("user", "uid", p.get("userId"))) == null)
				return e2("false", "用户不存在");
			u.put("realname", p.get("realname"));
			u.put("phone", p.get("phone"));
			return e2("true", "修改成功");
		case "UpdatePassword":
			if ((u = one("user", "uid", p.get("userId"))) == null)
				return e2("false", "用户不存在");
			if (!u.get("password").equals(p.get("password")))
				return e2("false", "原密码错误");
			u.put("password", p.get("newpassword"));
			return e2("true", "修改成功");
		case "SendCheckCode": {
			String mob = p.get("mobile");
			if (mob == null || !mob.matches("1\\d{10}"))
				return e2("false", "手机号码格式不正确");
			codes.put(mob, mob.substring(5)); // the code "sent by SMS" is the number's last 6 digits
			System.out.println("stubserver: check code for " + mob + " is " + mob.substring(5));
			return e2("true", "执行成功");
		}
		case "AddUser":
		case "AddUserByQQ": {
			String code = codes.get(p.get("mobile"));
			if (code == null || !code.equals(p.get("checkCode")))
				return e2("false", "校验码错误");
			if (one("user", "username", p.get("username")) != null)
				return e2("false", "用户名已存在");
			u = new HashMap<>(p);
			u.put("uid", "" + (max("user", "uid") + 1));
			u.put("realname", "");
			u.put("phone", "");
			u.put("qqopenid", p.getOrDefault("opendId", ""));
			TABLES.get("user").add(u);
			codes.remove(p.get("mobile"));
			return e2("true", "添加成功");
		}
		case "GetUserIdByUsername":
			return e1((u = one("user", "username", p.get("username"))) == null ? "-1" : u.get("uid"));
		case "GetUserByQQOpenId": {
			String id = p.getOrDefault("QQOpenId", "");
			return e1(id.isEmpty() || (u = one("user", "qqopenid", id)) == null ? "没有该用户" : "[" + json(u, USER) + "]");
		}
		case "GetTuanByCondition":
			l = new ArrayList<>();
			for (Map<String, String> t : rows("tuan", t -> p.get("cityId").equals(school(t).get("city")) && t.get("cartype").equals(p.get("carTypeId"))))
				l.add(tuan(t));
			sort(l, "1".equals(p.get("orderType")) ? "t_price" : "2".equals(p.get("orderType")) ? "t_starttime" : "t_id",
					p.get("orderAscOrDesc"));
			return page(l, p.get("currPage"), "t_id t_classtitle t_price t_originalPrice t_num t_picurl t_jxname");
		case "GetTuanById":
			return (r = tuan(one("tuan", "t_id", p.get("tuanId")))) == null ? e1(null)
					: e1("[" + json(r, "t_id t_classtitle t_price t_originalPrice t_starttime t_endtime t_num t_picurl t_title t_tel t_introduce t_share") + "]");
		case "AddTuanOrder": {
			if ((r = one("tuan", "t_id", p.get("tuanId"))) == null)
				return e2("false", "该团购不存在");
			int num = p.getOrDefault("num", "").matches("\\d{1,4}") ? Integer.parseInt(p.get("num")) : 0;
			if (num <= 0)
				return e2("false", "购买数量不正确");
			r.put("t_num", "" + (Integer.parseInt(r.get("t_num")) + num));
			add("order", p);
			return e2("true", "下单成功");
		}
		case "GetCheatsByTypeId":
			return page(rows("cheat", c -> c.get("type").equals(p.get("cheatsTypeId"))), p.get("currPage"), "n_id n_title");
		case "GetCheatsById":
			if ((r = one("cheat", "n_id", p.get("cheatsId"))) == null)
				return e1(null);
			r = new HashMap<>(r);
			r.put("n_newsimage", "http://img.example/L_cheat" + r.get("n_id") + ".jpg");
			return e1("[" + json(r, "n_id n_title n_shenhetime n_from n_editor n_newsimage n_note") + "]");
		case "GetCityByStartLetter": {
			String c = "" + (char) Integer.parseInt(p.get("startLetter"));
			return list(rows("city", x -> x.get("c_startletter").equalsIgnoreCase(c)), "c_id c_title");
		}
		case "GetChildCityById":
			return list(rows("county", x -> x.get("c_parent_id").equals(p.get("cityid"))), "c_id c_title");
		case "GetHotCity":
			return list(rows("city", x -> x.get("hot").equals("1")), "c_id c_title");
		case "GetExamType":
			return list(TABLES.get("examtype"), "t_id t_title");
		case "GetGetExamTypeById":
			return list(rows("examtype", x -> x.get("t_id").equals(p.get("tid"))), "t_id t_title");
		case "GetMuluById":
		case "GetChildMuluById":
			l = new ArrayList<>();
			for (Map<String, String> x : rows("mulu", x -> p.get("mid").equals(x.get(method.equals("GetMuluById") ? "m_id" : "parent"))
					&& x.get("examtype").equals(p.get("examTypeId")) && inCity(x, p))) {
				x = new HashMap<>(x);
				x.put("m_testquestioncount", "" + count(x.get("m_id")));
				l.add(x);
			}
			return list(l, "m_id m_chapters m_testquestioncount");
		case "GetTestqustionByMid":
			return list(rows("question", q -> q.get("q_mid").equals(p.get("mid"))), QUESTION);
		case "GetTestqustionById":
			return list(rows("question", q -> q.get("q_id").equals(p.get("qid"))), QUESTION);
		case "GetExamTestqustion":
			return list(rows("question", q -> {
				Map<String, String> s = one("mulu", "m_id", q.get("q_mid"));
				return s.get("examtype").equals(p.get("examTypeId")) && inCity(s, p);
			}), QUESTION);
		case "GetMessageByMobilesign": {
			if (!device(p))
				return e1("手机标识格式不正确");
			Set<String> rd = read.computeIfAbsent(p.get("mobilesign"), k -> new HashSet<>());
			l = new ArrayList<>();
			for (Map<String, String> m : TABLES.get("msg")) {
				l.add(m = new HashMap<>(m));
				m.put("isNew", rd.contains(m.get("m_id")) ? "False" : "True");
			}
			return page(l, p.get("currPage"), "m_id m_title isNew");
		}
		case "GetMessageDetailsById":
			if (!device(p))
				return e1("手机标识格式不正确");
			if ((r = one("msg", "m_id", p.get("id"))) == null)
				return e1(null);
			read.computeIfAbsent(p.get("mobilesign"), k -> new HashSet<>()).add(r.get("m_id"));
			r = new HashMap<>(r);
			r.put("m_picurl", "http://img.example/L_msg" + r.get("m_id") + ".jpg");
			return e1("[" + json(r, "m_id m_title m_picurl m_content m_addtime") + "]");
		case "GetNewCountByMobileSign": {
			if (!device(p))
				return e1("-2");
			Set<String> rd = read.getOrDefault(p.get("mobilesign"), Collections.emptySet());
			return e1("" + rows("msg", m -> !rd.contains(m.get("m_id"))).size());
		}
		case "IsNeedUpdate":
			r = new HashMap<>(TABLES.get("version").get(TABLES.get("version").size() - 1));
			r.put("v_downUrl", r.get("v_downUrl").replace("${port}", "" + port));
			return newer(r.get("v_number"), p.getOrDefault("verNum", "")) ? e2("true", "[" + json(r, "v_number v_downUrl v_AppStoreUrl") + "]")
					: e2("false", "已是最新版本");
		case "GetDrivingByCondtion": {
			String key = p.getOrDefault("key", "").trim(), rg = p.getOrDefault("regionId", "");
			l = rows("school", s -> s.get("city").equals(p.get("cityId"))
					&& List.of(s.get("types").split(",")).contains(p.get("carTypeId"))
					&& (rg.isEmpty() || rg.equals("0") || rg.equals(s.get("county")))
					&& (s.get("t_name").contains(key) || s.get("t_address").contains(key)));
			sort(l, "2".equals(p.get("orderType")) ? "t_koubei" : "t_minprice", p.get("orderAscOrDesc"));
			return page(l, p.get("currPage"), "t_id t_name t_xinji t_koubei t_address t_minprice");
		}
		case "GetDrivingById": {
			String id = p.get("drivingId");
			if ((r = one("school", "t_id", id)) == null)
				return e1(null);
			r = new HashMap<>(r);
			r.put("t_img", "http://img.example/L_school" + id + ".jpg");
			r.put("t_share", r.get("t_name") + "，" + r.get("t_address") + "，电话" + r.get("t_tel").replace('$', '-'));
			r.put("t_messageCount", "" + rows("smsg", x -> x.get("school").equals(id)).size());
			r.put("t_commentCount", "" + rows("review", x -> x.get("school").equals(id)).size());
			return e1("{\"BaseInfo\":[" + json(r, "t_id t_name t_img t_xinji t_koubei t_address t_tel t_xianlu t_remark t_messageCount t_commentCount t_share")
					+ "],\"ClassInfo\":" + arr(rows("class", c -> c.get("school").equals(id)), "d_id d_title d_time chexing d_int d_out d_remark d_signcount") + "}");
		}
		case "GetMessageByDrivingId":
		case "GetCommentByDrivingId":
			l = rows(method.equals("GetMessageByDrivingId") ? "smsg" : "review", x -> x.get("school").equals(p.get("drivingId")));
			Collections.reverse(l); // newest first
			return page(l, p.get("currPage"), method.equals("GetMessageByDrivingId") ? "c_name c_content c_lianxi c_addtime c_backAndTime"
					: "c_username c_content c_koubei c_addtime");
		case "AddMessage":
			if (one("school", "t_id", p.get("drivingId")) == null)
				return e2("false", "驾校不存在");
			add("smsg", Map.of("school", p.get("drivingId"), "c_name", p.get("name"), "c_content", p.get("content"),
					"c_lianxi", p.getOrDefault("contact", ""), "c_addtime", now, "c_backAndTime", ""));
			return e2("true", "留言成功");
		case "AddComment": {
			if (one("school", "t_id", p.get("drivingId")) == null)
				return e2("false", "驾校不存在");
			if ((u = one("user", "uid", p.get("userid"))) == null)
				return e2("false", "请先登录");
			double k = (Integer.parseInt(p.get("passRate")) + Integer.parseInt(p.get("coachReputation"))
					+ Integer.parseInt(p.get("facilities"))) / 3.0;
			add("review", Map.of("school", p.get("drivingId"), "c_username", u.get("username"), "c_content", p.get("content"),
					"c_koubei", String.format("%.1f", k), "c_addtime", now));
			return e2("true", "点评成功");
		}
		case "AddResearch": {
			String a = p.getOrDefault("minMoney", ""), z = p.getOrDefault("maxMoney", "");
			if (!a.matches("\\d{1,8}") || !z.matches("\\d{1,8}") || Integer.parseInt(a) >= Integer.parseInt(z))
				return e2("false", "预算范围不正确");
			add("research", p);
			return e2("true", "提交成功");
		}
		case "AddSign":
			if ((r = one("class", "d_id", p.get("classId"))) == null || !r.get("school").equals(p.get("drivingId")))
				return e2("false", "班级不存在");
			r.put("d_signcount", "" + (Integer.parseInt(r.get("d_signcount")) + 1));
			add("sign", p);
			return e2("true", "报名成功");
		}
		throw new IllegalArgumentException("unknown method " + method);
	}

	/** QQ /me, Sina token and status, Tencent t/add; null = not found. */
	static String share(String path, Map<String, String> p) {
		String tk = p.getOrDefault("access_token", "");
		switch (path) {
		// Any non-empty access_token is accepted here, and the openid is made from the token
		// itself, so the same token always maps to the same openid. Nothing checks that the token
		// was issued, unlike a real OAuth token check.
		case "/oauth2.0/me":
			return "callback( " + (tk.isEmpty() ? "{\"error\":100016,\"error_description\":\"access token check failed\"}"
					: "{\"client_id\":\"YOUR_QQ_APP_ID\",\"openid\":\"" + jsonString("openid-" + tk) + "\"}") + " );\n";
		// Any non-empty code is turned into the token "sina-" plus that code, without checking the
		// code, client id, secret or redirect URI. A real OAuth 2.0 token endpoint rejects codes
		// it did not issue. The token is fed back into the status check below, so "sina-abc"
		// passes there.
		case "/oauth2/access_token": {
			String c = p.getOrDefault("code", "");
			return c.isEmpty() ? "{\"error\":\"invalid_grant\",\"error_code\":21325}"
					: "{\"access_token\":\"" + jsonString("sina-" + c) + "\",\"remind_in\":\"157679999\",\"expires_in\":157679999,\"uid\":\"100001\"}";
		}
		case "/2/statuses/update.json": {
			String st = p.getOrDefault("status", "");
			if (!tk.startsWith("sina-") || tk.length() == 5 || tk.contains("expired"))
				return "{\"error\":\"invalid_access_token\",\"error_code\":21332,\"request\":\"" + path + "\"}";
			if (st.isBlank())
				return "{\"error\":\"content is null!\",\"error_code\":20008,\"request\":\"" + path + "\"}";
			return "{\"created_at\":\"" + new Date() + "\",\"id\":" + System.currentTimeMillis() + ",\"text\":\"" + jsonString(st)
					+ "\",\"user\":{\"id\":100001}}";
		}
		case "/api/t/add":
			// the app takes "msg":"ok" as success
			if (tk.isEmpty() || tk.contains("expired") || p.getOrDefault("openid", "").isEmpty())
				return "{\"data\":null,\"errcode\":37,\"msg\":\"invalid token\",\"ret\":3}";
			if (p.getOrDefault("content", "").isBlank())
				return "{\"data\":null,\"errcode\":4,\"msg\":\"empty text\",\"ret\":1}";
			return "{\"data\":{\"id\":\"" + System.currentTimeMillis() + "\"},\"errcode\":0,\"msg\":\"ok\",\"ret\":0}";
		}
		return null;
	}

	static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		if (s != null)
			for (String kv : s.split("&")) {
				String[] a = kv.split("=", 2);
				if (a.length == 2)
					try {
						m.put(a[0], URLDecoder.decode(a[1], "UTF-8"));
					} catch (Exception e) {
						m.put(a[0], a[1]); // Tencent's content is sent without URL encoding
					}
			}
		return m;
	}

	static String[] e1(String a) {
		return new String[] { a };
	}

	static String[] e2(String a, String b) {
		return new String[] { a, b };
	}

	/** A whole list as E1, or E1 empty when it has no rows. */
	static String[] list(List<Map<String, String>> l, String keys) {
		return e1(l.isEmpty() ? null : arr(l, keys));
	}

	/** A page of 10 from currPage 0 as E2(rows, total); E2(empty, total) when nothing is left. */
	static String[] page(List<Map<String, String>> l, String currPage, String keys) {
		int n = l.size(), from = 10 * Integer.parseInt(currPage);
		List<Map<String, String>> pg = new ArrayList<>();
		for (int i = Math.max(from, 0); i < Math.min(n, from + 10); i++) {
			Map<String, String> r = new HashMap<>(l.get(i));
			r.put("rownumber", "" + (i + 1));
			pg.add(r);
		}
		return e2(pg.isEmpty() ? null : arr(pg, keys + " rownumber"), "" + n);
	}

	static Map<String, String> tuan(Map<String, String> t) {
		if (t == null)
			return null;
		Map<String, String> r = new HashMap<>(t), s = school(t);
		r.put("t_jxname", s.get("t_name"));
		r.put("t_tel", s.get("t_tel"));
		r.put("t_picurl", "http://img.example/L_tuan" + t.get("t_id") + ".jpg");
		r.put("t_share", "【众悦学车团购】" + t.get("t_title") + "，仅需" + t.get("t_price") + "元！");
		return r;
	}

	static Map<String, String> school(Map<String, String> t) {
		return one("school", "t_id", t.get("school"));
	}

	static boolean inCity(Map<String, String> m, Map<String, String> p) {
		return m.get("city").equals("0") || m.get("city").equals(p.get("cityId"));
	}

	static boolean device(Map<String, String> p) {
		return p.getOrDefault("mobilesign", "").matches("\\d{15}");
	}

	/** Questions of a section, or of all sections of a chapter. */
	static int count(String mid) {
		int n = rows("question", q -> q.get("q_mid").equals(mid)).size();
		for (Map<String, String> s : rows("mulu", x -> x.get("parent").equals(mid)))
			n += count(s.get("m_id"));
		return n;
	}

	static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(num(x, i), num(y, i));
			if (c != 0)
				return c > 0;
		}
		return false;
	}

	static int num(String[] v, int i) {
		return i < v.length && v[i].matches("\\d{1,9}") ? Integer.parseInt(v[i]) : 0;
	}

	/** orderAscOrDesc 0 = ascending, 1 = descending (the app's up/down icons); numbers compare as numbers. */
	static void sort(List<Map<String, String>> l, String col, String dir) {
		l.sort((a, b) -> {
			int c;
			try {
				c = Double.compare(Double.parseDouble(a.get(col)), Double.parseDouble(b.get(col)));
			} catch (NumberFormatException e) {
				c = a.get(col).compareTo(b.get(col));
			}
			return "1".equals(dir) ? -c : c;
		});
	}

	static List<Map<String, String>> rows(String table, Predicate<Map<String, String>> f) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> r : TABLES.get(table))
			if (f.test(r))
				l.add(r);
		return l;
	}

	static Map<String, String> one(String table, String col, String v) {
		List<Map<String, String>> l = rows(table, r -> r.get(col).equals(v));
		return l.isEmpty() ? null : l.get(0);
	}

	static int max(String table, String col) {
		int m = 0;
		for (Map<String, String> r : TABLES.get(table))
			m = Math.max(m, Integer.parseInt(r.get(col)));
		return m;
	}

	static void add(String table, Map<String, String> r) {
		TABLES.computeIfAbsent(table, k -> new ArrayList<>()).add(new HashMap<>(r));
	}

	static String arr(List<Map<String, String>> l, String keys) {
		StringBuilder s = new StringBuilder("[");
		for (Map<String, String> r : l)
			s.append(s.length() > 1 ? "," : "").append(json(r, keys));
		return s.append("]").toString();
	}

	/** A JSON object of the row's keys, all as strings. */
	static String json(Map<String, String> r, String keys) {
		StringBuilder s = new StringBuilder("{");
		for (String k : keys.split(" "))
			s.append(s.length() > 1 ? "," : "").append('"').append(k).append("\":\"").append(jsonString(r.get(k))).append('"');
		return s.append("}").toString();
	}

	static String jsonString(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray())
			b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : "" + c);
		return b.toString();
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
