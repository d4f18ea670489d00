/*
 * Stand-in for the app's back-end server, which can't be had: it answers the app's /wskh/mobile/... requests
 * (the handlers below, one per request the app sends; README, "Stand-ins"), with
 * the outside services behind it: the SMS gateway, OCR, the identity register, the CA and the back office.
 * State is kept in memory per phone number (sj); reference data are the JSON files in stubs/wskhserver-data.
 * Listens on 127.0.0.1 only; the port is args[0], else config_port of res/values/strings.xml, else 8081.
 */
package wskhserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

public class WskhServer {
	static final X500Name CA = new X500Name("CN=WSKH Test CA,O=WSKH");
	static final String[] STEPS = { "yxcj", "jbzl", "spjz", "zsgl", "fxpc", "zqzh", "mmsz", "cgzd", "hfwj" };
	final File data;
	final HttpServer http;
	public final Map<String, JsonObject> users = new HashMap<String, JsonObject>();
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final Map<String, String> uuids = new HashMap<String, String>();
	final Map<String, X509Certificate> issued = new HashMap<String, X509Certificate>();
	final Map<String, JsonObject> signs = new HashMap<String, JsonObject>();
	/** The crash logs the app uploaded, as text. */
	public final List<String> logs = new ArrayList<String>();
	final SecureRandom rnd = new SecureRandom();
	final KeyPair caKey;
	final X509Certificate caCert;
	int seq;

	public static void main(String[] args) throws Exception {
		WskhServer s = new WskhServer(new File("stubs/wskhserver-data"), args.length > 0 ? Integer.parseInt(args[0]) : defaultPort());
		System.out.println("wskhserver listening on http://127.0.0.1:" + s.port());
	}

	public static int defaultPort() throws Exception {
		Matcher m = Pattern.compile("name=\"config_port\">(\\d+)<").matcher(new String(Files.readAllBytes(
				new File("src/main/res/values/strings.xml").toPath()), StandardCharsets.UTF_8));
		return m.find() ? Integer.parseInt(m.group(1)) : 8081;
	}

	public WskhServer(File data, int port) throws Exception {
		this.data = data;
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		caKey = g.generateKeyPair();
		caCert = sign(new JcaX509v3CertificateBuilder(CA, BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 3650L * 86400000),
				CA, caKey.getPublic()), caKey.getPrivate());
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	static X509Certificate sign(X509v3CertificateBuilder b, PrivateKey k) throws Exception {
		return new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(k)));
	}

	JsonElement load(String name) throws Exception {
		File f = new File(data, name + ".json");
		if (!f.exists()) return null;
		try (FileReader r = new FileReader(f, StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(r);
		}
	}

	void serve(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = new HashMap<String, String>();
			form(p, ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			byte[] file = type.startsWith("multipart/") ? multipart(p, body, type.substring(type.indexOf("boundary=") + 9)) : null;
			if (file == null) form(p, new String(body, StandardCharsets.UTF_8));
			if (path.equals("/wskh/mobile/main/download") || path.equals("/wskh/mobile/app")) {
				File apk = new File(((JsonObject) load("config")).get("apk").getAsString());
				byte[] b = !path.endsWith("app") ? files.get(p.get("filepath")) : apk.exists() ? Files.readAllBytes(apk.toPath()) : null;
				send(ex, b == null ? 404 : 200, path.endsWith("app") ? "application/vnd.android.package-archive" : "image/jpeg", b == null ? new byte[0] : b);
				return;
			}
			JsonObject r;
			synchronized (this) {
				r = handle(path, p, file);
			}
			send(ex, r == null ? 404 : 200, "application/json;charset=UTF-8", String.valueOf(r).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 200, "application/json;charset=UTF-8", reply(false, "服务器错误:" + e).toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	static void send(HttpExchange ex, int status, String type, byte[] b) {
		try {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
			ex.getResponseBody().write(b);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ex.close();
	}

	static void form(Map<String, String> p, String s) throws Exception {
		if (s == null) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	/** Puts the text parts into p and returns the bytes of the part named file. */
	static byte[] multipart(Map<String, String> p, byte[] body, String boundary) {
		byte[] sep = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
		byte[] file = new byte[0];
		int at = indexOf(body, sep, 0);
		while (at >= 0) {
			int start = at + sep.length + 2, next = indexOf(body, sep, start);
			int head = indexOf(body, "\r\n\r\n".getBytes(), start);
			if (next < 0 || head < 0) break;
			String h = new String(body, start, head - start, StandardCharsets.UTF_8);
			Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(h);
			byte[] v = Arrays.copyOfRange(body, head + 4, next - 2);
			if (m.find()) {
				if (h.contains("filename=")) file = v;
				else p.put(m.group(1), new String(v, StandardCharsets.UTF_8));
			}
			at = next;
		}
		return file;
	}

	static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	static JsonObject reply(boolean ok, String note) {
		JsonObject r = new JsonObject();
		r.addProperty("success", ok);
		r.addProperty("note", note);
		return r;
	}

	JsonObject user(String sj) {
		JsonObject u = users.get(sj);
		if (u == null) {
			users.put(sj, u = new JsonObject());
			u.addProperty("currentStep", "");
			u.add("stepData", new JsonObject());
		}
		return u;
	}

	static JsonObject obj(JsonObject o, String key) {
		JsonObject v = o.getAsJsonObject(key);
		if (v == null) o.add(key, v = new JsonObject());
		return v;
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	JsonObject handle(String path, Map<String, String> p, byte[] file) throws Exception {
		String sj = p.getOrDefault("sj", "");
		JsonObject u = user(sj), steps = obj(u, "stepData"), jbzl = steps.getAsJsonObject("jbzl"), cert = u.getAsJsonObject("cert"), r = reply(true, "");
		switch (path.substring(path.lastIndexOf('/') + 1)) {
		case "checkAndroid": {
			JsonObject c = (JsonObject) load("config");
			String v = p.getOrDefault("versionName", "");
			r.addProperty("hasNewVersion", compare(v, str(c, "latestVersion")) < 0);
			r.addProperty("allowUse", compare(v, str(c, "minVersion")) >= 0);
			r.addProperty("note", "最新版本" + str(c, "latestVersion"));
			return r;
		}
		case "upload":
			if (path.contains("/log/")) {
				logs.add(new String(file, StandardCharsets.UTF_8));
				System.out.println("wskhserver: crash log received\n" + logs.get(logs.size() - 1));
				return r;
			}
			if (file == null || file.length == 0 || sj.isEmpty()) return reply(false, "没有收到影像文件");
			String fp = sj + "_" + p.get("yxlx") + "_" + (++seq) + ".jpg";
			files.put(fp, file);
			JsonObject yxcj = obj(steps, "yxcj"), row = new JsonObject();
			JsonArray yx = new JsonArray(), xy = new JsonArray();
			if (yxcj.has("YXSTR"))
				for (JsonElement e : yxcj.getAsJsonArray("YXSTR"))
					if (!str(e.getAsJsonObject(), "YXLX").equals(p.get("yxlx"))) yx.add(e);
			row.addProperty("YXLX", p.get("yxlx"));
			row.addProperty("YXLXMC", p.get("yxlxmc"));
			row.addProperty("FILEPATH", fp);
			yx.add(row);
			yxcj.add("YXSTR", yx);
			if (!p.getOrDefault("htxy", "").isEmpty()) {
				JsonObject h = new JsonObject();
				h.addProperty("HTXY", p.get("htxy"));
				xy.add(h);
			}
			yxcj.add("XYSTR", xy);
			r.addProperty("filepath", fp);
			return r;
		case "getSjyzm":
			if (sj.isEmpty()) return reply(false, "请输入手机号码");
			String yzm = String.format("%06d", rnd.nextInt(1000000));
			u.addProperty("yzm", yzm);
			u.addProperty("yzmTime", System.currentTimeMillis());
			// Unlike an SMS gateway, nothing is sent anywhere: the code comes back in this
			// response.
			r.addProperty("yzm", yzm);
			r.addProperty("note", "验证码已发送至" + sj);
			return r;
		case "loginBysj":
			if (!u.has("yzm") || !str(u, "yzm").equals(p.get("yzm")) || System.currentTimeMillis() - u.get("yzmTime").getAsLong() > 300000)
				return reply(false, "验证码错误或已过期");
			u.remove("yzm");
			if (u.has("khbd")) {
				JsonObject k = u.getAsJsonObject("khbd"), i = new JsonObject();
				i.addProperty("SJ", sj);
				i.addProperty("ZJLB", "0");
				i.addProperty("ZJBH", str(k, "zjbh"));
				i.addProperty("KHXM", str(k, "khxm"));
				i.addProperty("YYB", str(k, "YYB"));
				i.addProperty("SN", str(cert, "SN"));
				i.addProperty("DN", str(cert, "DN"));
				r.add("khbdinfo", i);
			} else {
				JsonObject d = new JsonObject();
				d.add("stepData", steps);
				d.add("currentStep", u.get("currentStep"));
				r.add(sj, d);
			}
			return r;
		case "gotoStep": {
			JsonObject init = (JsonObject) load("step-" + p.get("stepname"));
			if (init != null) for (Map.Entry<String, JsonElement> e : init.entrySet()) r.add(e.getKey(), e.getValue());
			if (r.has("spjzParams")) {
				r.getAsJsonObject("spjzParams").addProperty("COWORK_CC_WSKH_URL", "http://127.0.0.1:" + port());
				r.getAsJsonObject("spjzParams").addProperty("YYB", str(jbzl, "YYB"));
			}
			return r;
		}
		case "saveCurrentStep":
			u.addProperty("currentStep", p.get("stepname"));
			return r;
		case "saveStepInfo":
			steps.add(p.get("stepname"), JsonParser.parseString(p.get("formjson")));
			return r;
		case "getDict":
			JsonElement dict = ((JsonObject) load("dict")).get(p.getOrDefault("fldm", ""));
			if (dict == null) return reply(false, "没有字典" + p.get("fldm"));
			r.add("records", dict);
			return r;
		case "queryYyblb":
			r.add("records", load("yyb"));
			return r;
		case "queryHtxy":
		case "queryCgxy": {
			String id = p.getOrDefault("id", "");
			for (JsonElement b : ((JsonObject) load("step-cgzd")).getAsJsonArray("cgyhArr"))
				if (str(b.getAsJsonObject(), "YHDM").equals(p.get("yhdm"))) id = str(b.getAsJsonObject(), "XYID");
			JsonObject ht = ((JsonObject) load("htxy")).getAsJsonObject(id);
			if (ht == null) return reply(false, "没有该协议");
			r.addProperty("ID", id);
			for (Map.Entry<String, JsonElement> e : ht.entrySet()) r.add(e.getKey(), e.getValue());
			return r;
		}
		// No image is read. Once an upload of type 275 exists, the fields come from the saved jbzl
		// step, where an OCR service would read them off the image.
		case "getOcrInfo": {
			boolean front = false;
			if (steps.has("yxcj"))
				for (JsonElement e : steps.getAsJsonObject("yxcj").getAsJsonArray("YXSTR"))
					front |= str(e.getAsJsonObject(), "YXLX").equals("275");
			if (!front) return reply(false, "未上传身份证正面,无法识别");
			for (String k : new String[] { "KHXM", "ZJBH", "ZJDZ", "XB", "ZJYXQ", "YZBM", "CSRQ", "ZJFZJG", "MZDM" })
				r.addProperty(k, str(jbzl, k));
			return r;
		}
		case "sfxxhc":
			return checkId(p.getOrDefault("zjbh", ""), p.get("yyb"));
		case "getUUID":
			String uuid = Long.toHexString(rnd.nextLong() & Long.MAX_VALUE) + (++seq);
			uuids.put(uuid, sj);
			r.addProperty("uuid", uuid);
			return r;
		case "getUserInfoByUUID": {
			String who = uuids.get(p.getOrDefault("uuid", ""));
			if (who == null) return reply(false, "无效的uuid");
			JsonObject w = obj(user(who), "stepData");
			r.addProperty("sj", who);
			r.add("jbzl", w.get("jbzl"));
			r.add("yxcj", w.get("yxcj"));
			return r;
		}
		case "queryCert":
			if (cert == null) {
				r = reply(true, "没有证书申请");
				r.addProperty("status", -1);
			} else r.add("certJson", cert);
			return r;
		case "certRequest":
			if (str(jbzl, "KHXM").isEmpty()) return reply(false, "请先填写基本资料");
			u.addProperty("KHSP", p.get("khsp"));
			u.addProperty("JZR", p.get("jzr"));
			arm(u);
			return r;
		case "updateCert":
			if (cert == null) return reply(false, "没有证书申请");
			arm(u);
			r.addProperty("note", "证书申请已更新");
			return r;
		case "reloadCert":
		case "checkDn": {
			JsonObject w = null;
			for (JsonObject o : users.values())
				if (o.has("cert") && (str(o, "ID").equals(p.get("bdid")) || str(obj(obj(o, "stepData"), "jbzl"), "ZJBH").equals(p.get("zjbh")) && !p.containsKey("bdid")))
					w = o;
			if (w == null) {
				r = reply(false, "没有证书申请");
				r.addProperty("status", -1);
				return r;
			}
			if (path.endsWith("checkDn")) r.add("certJson", w.get("cert"));
			else r.addProperty("ID", str(arm(w), "ID"));
			return r;
		}
		case "downLoadCert":
			return issue((JsonObject) JsonParser.parseString(p.get("p")));
		case "detachedSign":
			return verify(p.get("sn"), p.getOrDefault("value", ""), p.get("sign"));
		case "lastCommit":
			if (u.has("khbd")) return reply(false, "您的开户申请已提交");
			for (String s : STEPS)
				if (!steps.has(s)) return reply(false, "资料不完整,请完成" + s + "步骤");
			if (cert == null || cert.get("STATUS").getAsInt() != 2) return reply(false, "数字证书未安装");
			commit(u, sj);
			r.addProperty("note", "开户申请已提交");
			return r;
		case "queryKhztxx":
			if (!u.has("khbd")) return reply(false, "没有找到开户申请");
			JsonObject k = u.getAsJsonObject("khbd").deepCopy();
			k.addProperty("statename", k.get("cgyhzdzt").getAsInt() < 0 ? "已开户,存管银行未指定"
					: str(k, "zdsx_sh").equals("0") ? "已开户,上海A股账户未指定交易" : "已开户");
			for (Map.Entry<String, JsonElement> e : k.entrySet()) r.add(e.getKey(), e.getValue());
			return r;
		case "renewCgyhzd":
			if (!u.has("khbd") || !str(u.getAsJsonObject("khbd"), "gtkhh").equals(p.get("gtkhh"))) return reply(false, "客户号不符");
			bank(u.getAsJsonObject("khbd"), JsonParser.parseString(p.get("formJson")).getAsJsonObject());
			return reply(u.getAsJsonObject("khbd").get("cgyhzdzt").getAsInt() >= 0, str(u.getAsJsonObject("khbd"), "cgyhzdztsm"));
		case "renewShagzh":
			for (JsonObject o : users.values()) {
				JsonObject b = o.getAsJsonObject("khbd");
				if (b != null && str(b, "gtkhh").equals(p.get("khh")) && str(b, "GDKH_SHSH").equals(p.get("gdh")) && !p.get("gdh").isEmpty()) {
					b.addProperty("zdsx_sh", "1");
					return reply(true, "上海A股账户" + p.get("gdh") + "指定交易成功");
				}
			}
			return reply(false, "客户号与上海A股账户不符");
		}
		return null;
	}

	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (c != 0) return c;
		}
		return 0;
	}

	/** The identity register: ID number format, check digit, age 18, and a known branch. */
	JsonObject checkId(String zjbh, String yyb) throws Exception {
		if (!zjbh.matches("\\d{17}[\\dXx]")) return reply(false, "身份证号码格式错误");
		int sum = 0;
		for (int i = 0; i < 17; i++)
			sum += (zjbh.charAt(i) - '0') * new int[] { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 }[i];
		if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(zjbh.charAt(17))) return reply(false, "身份证号码校验位错误");
		LocalDate birth;
		try {
			birth = LocalDate.parse(zjbh.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
		} catch (Exception e) {
			return reply(false, "身份证号码出生日期错误");
		}
		if (Period.between(birth, LocalDate.now()).getYears() < 18) return reply(false, "未满18周岁,不能开户");
		for (JsonElement b : (JsonArray) load("yyb"))
			if (str(b.getAsJsonObject(), "ID").equals(yyb)) return reply(true, "身份信息核查通过");
		return reply(false, "营业部" + yyb + "不存在");
	}

	/** Arms a certificate application at STATUS 1 with a new reference number, authorisation code and serial. */
	JsonObject arm(JsonObject u) {
		if (!u.has("ID")) u.addProperty("ID", String.valueOf(100000 + ++seq));
		JsonObject c = new JsonObject(), old = u.getAsJsonObject("cert");
		c.addProperty("STATUS", 1);
		c.addProperty("CKH", "CK" + u.get("ID").getAsString() + (++seq));
		c.addProperty("AUTHCODE", String.format("%08d", rnd.nextInt(100000000)));
		c.addProperty("SN", String.format("%X", 0x30000000L + ++seq));
		c.addProperty("DN", str(old, "DN"));
		u.add("cert", c);
		return u;
	}

	/** The CA: issues the certificate for the PKCS#10 public key with the serial assigned by arm. */
	JsonObject issue(JsonObject p) throws Exception {
		for (JsonObject u : users.values()) {
			JsonObject c = u.getAsJsonObject("cert");
			if (c == null || !str(c, "CKH").equals(str(p, "CKH"))) continue;
			if (!str(c, "AUTHCODE").equals(str(p, "AUTHCODE")) || c.get("STATUS").getAsInt() != 1) return reply(false, "授权码错误或证书已下载");
			PKCS10CertificationRequest csr = new PKCS10CertificationRequest(Base64.getMimeDecoder().decode(str(p, "PKCS")));
			SubjectPublicKeyInfo key = csr.getSubjectPublicKeyInfo();
			if (!csr.isSignatureValid(new JcaContentVerifierProviderBuilder().build(key))) return reply(false, "证书请求签名无效");
			JsonObject jbzl = u.getAsJsonObject("stepData").getAsJsonObject("jbzl");
			X500Name dn = new X500Name("CN=" + str(jbzl, "KHXM") + ",OU=" + str(jbzl, "ZJBH") + ",O=WSKH");
			X509Certificate x = sign(new X509v3CertificateBuilder(CA,
					new BigInteger(str(c, "SN"), 16), new Date(), new Date(System.currentTimeMillis() + 730L * 86400000), dn, key), caKey.getPrivate());
			issued.put(str(c, "SN"), x);
			c.addProperty("STATUS", 2);
			c.addProperty("DN", dn.toString());
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			b.write(x.getEncoded());
			b.write(caCert.getEncoded());
			JsonObject r = reply(true, "证书已签发");
			r.addProperty("ZSSJ", Base64.getEncoder().encodeToString(b.toByteArray()));
			r.addProperty("DN", dn.toString());
			r.addProperty("CKH", str(c, "CKH"));
			r.addProperty("AUTHCODE", str(c, "AUTHCODE"));
			return r;
		}
		return reply(false, "没有该证书申请");
	}

	/** Verifies a detached PKCS#7 over the GBK bytes of value against the certificate issued with serial sn. */
	JsonObject verify(String sn, String value, String sign) throws Exception {
		X509Certificate x = issued.get(sn);
		if (x == null) return reply(false, "证书" + sn + "不是本系统签发的");
		try {
			CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(value.getBytes("GBK")), Base64.getMimeDecoder().decode(sign));
			Object embedded = cms.getCertificates().getMatches(null).iterator().next();
			SignerInformation si = (SignerInformation) cms.getSignerInfos().getSigners().iterator().next();
			if (!Arrays.equals(((X509CertificateHolder) embedded).getEncoded(), x.getEncoded())
					|| !si.verify(new JcaSimpleSignerInfoVerifierBuilder().build(x)))
				return reply(false, "签名验证失败");
		} catch (Exception e) {
			return reply(false, "签名验证失败:" + e.getMessage());
		}
		JsonObject rec = new JsonObject();
		String id = "QM" + (++seq);
		rec.addProperty("recordid", id);
		rec.addProperty("sn", sn);
		rec.addProperty("value", value);
		rec.addProperty("sign", sign);
		signs.put(id, rec);
		JsonObject r = reply(true, "签名验证通过");
		r.addProperty("recordid", id);
		return r;
	}

	/** The back office: opens the customer, fund and shareholder accounts the applicant asked for. */
	void commit(JsonObject u, String sj) {
		JsonObject steps = u.getAsJsonObject("stepData"), jbzl = steps.getAsJsonObject("jbzl"), zqzh = steps.getAsJsonObject("zqzh"), k = new JsonObject();
		if (!u.has("ID")) u.addProperty("ID", String.valueOf(100000 + ++seq));
		String id = u.get("ID").getAsString(), iby1 = str(zqzh, "IBY1"), jj = str(zqzh, "SQJJZH");
		k.addProperty("bdid", id);
		k.addProperty("khxm", str(jbzl, "KHXM"));
		k.addProperty("zjbh", str(jbzl, "ZJBH"));
		k.addProperty("YYB", str(jbzl, "YYB"));
		k.addProperty("gtkhh", "1" + String.format("%09d", Long.parseLong(id)));
		k.addProperty("zjzh", "2" + String.format("%09d", Long.parseLong(id)));
		market(k, "SH", "GDKH_SH", "GDKH_SHSH", "A" + String.format("%09d", Long.parseLong(id)), iby1.equals("1") || iby1.equals("3"));
		k.addProperty("zdsx_sh", k.get("GDKH_SH").getAsInt() == 0 ? "0" : "");
		market(k, "SZ", "GDKH_SZ", "GDKH_SZSZ", "0" + String.format("%09d", Long.parseLong(id)), iby1.equals("2") || iby1.equals("3"));
		market(k, "SJ", "GDKH_SJ", "GDKH_SJSZ", "05" + String.format("%08d", Long.parseLong(id)), jj.contains("498"));
		market(k, "HJ", "GDKH_HJ", "GDKH_HJSH", "F" + String.format("%09d", Long.parseLong(id)), jj.contains("499"));
		bank(k, steps.getAsJsonObject("cgzd"));
		u.add("khbd", k);
	}

	static void market(JsonObject k, String mc, String flag, String key, String account, boolean opened) {
		if (opened) {
			k.addProperty(flag, 0);
			k.addProperty(key, account);
		} else {
			if (!flag.equals("GDDJ_" + mc)) k.addProperty(flag, -1);
			k.addProperty("GDDJ_" + mc, "未申请");
		}
	}

	/** The depository bank: a direct designation needs a 16 to 19 digit account, a pre-designation none. */
	static void bank(JsonObject k, JsonObject cgzd) {
		JsonObject b = cgzd.getAsJsonArray("CGYHSTR").get(0).getAsJsonObject().deepCopy();
		b.remove("YHMM");
		boolean ok = !str(b, "ZDFS").equals("1") || str(b, "YHZH").matches("\\d{16,19}");
		k.add("cgyhJson", b);
		k.addProperty("cgyhzdzt", ok ? 0 : -1);
		k.addProperty("cgyhzdztsm", str(b, "YHMC") + (ok ? str(b, "ZDFS").equals("1") ? "指定成功" : "预指定成功" : "指定失败:银行账号无效"));
	}
}
