// Stand-in server for the app's data services (news, offers, adverts, sectors, locations, jobs, rate check, accounts,
// profile, notifications, the SOAP calculation service) and a plain stand-in for LinkedIn's OAuth/profile API.
// Run from the repo root: java stubs/server/StubServer.java  (http on 127.0.0.1:80, https on 127.0.0.1:443).
// Its data is in stubs/server/data.txt; users registered or updated while it runs are kept in memory.
import com.sun.net.httpserver.*;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.time.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Function;
import java.util.regex.*;
import java.util.stream.*;
import javax.imageio.ImageIO;
import javax.net.ssl.*;

public class StubServer {
	// UK-style yearly bands for the calculation service
	static final double PERSONAL_ALLOWANCE = 12570, BASIC_LIMIT = 50270, HIGHER_LIMIT = 125140;
	static final double BASIC_RATE = 0.20, HIGHER_RATE = 0.40, ADDITIONAL_RATE = 0.45;
	static final double NI_PRIMARY_THRESHOLD = 12570, NI_UPPER_LIMIT = 50270, NI_MAIN_RATE = 0.12, NI_UPPER_RATE = 0.02;
	static final double NI_SECONDARY_THRESHOLD = 9100, NI_EMPLOYER_RATE = 0.138;
	// frequency id (1 Hour, 2 Day, 3 Week, 4 Month): periods a year as the calculator counts them, hours a period
	static final Map<String, Integer> PER_YEAR = Map.of("1", 1920, "2", 240, "3", 48, "4", 12);
	static final Map<String, Integer> HOURS = Map.of("1", 1, "2", 8, "3", 40, "4", 160);
	static final Map<String, String> FREQ_OF_INTERVAL = Map.of("Hour", "1", "Day", "2", "Week", "3", "Month", "4");
	static final String[] HTTPS_HOSTS = { "dataservice.example", "api.linkedin.com", "www.linkedin.com", "localhost",
			"ds.example", "ds.jobsearch.example", "data.example", "ds.data-service.example", "ds.payroll-calc.example",
			"ds.service-host.example" };
	static final Set<String> DATES = Set.of("DateOfPosting", "PublishDateTime", "OfferExpiryDateTime");
	static final Set<String> NUMBERS = Set.of("JobId", "SectorId", "LocationId", "RateFrequencyId", "UserId", "Rate");
	static final Set<String> BOOLEANS = Set.of("SignUpForNewsLetter", "SignUpForOffers", "NotificationForOffers",
			"NotificationForNews", "NotificationForJobs");
	static final String[] JOB = { "JobId", "Title", "Description", "MinRate", "MaxRate", "DateOfPosting", "ContactNumber",
			"ApplicationEmail", "JobDetailsUrl", "ExternalJobReference", "SectorId", "LocationId", "RateFrequencyId" };
	static final String[] NEWS = { "Author", "NewsDetails", "NewsDetailsUrl", "NewsTitle", "PublishDateTime" };
	static final String[] OFFER = { "OfferDetails", "OfferTitle", "OfferDetailsUrl", "OfferSource", "OfferExpiryDateTime" };
	static final String[] PROFILE = { "UserId", "UserName", "FirstName", "LastName", "Mobile", "LocationId", "SectorId",
			"SignUpForNewsLetter", "SignUpForOffers", "NotificationForOffers", "NotificationForNews", "NotificationForJobs",
			"Rate", "RateFrequencyId" };

	static final Map<String, List<Map<String, String>>> data = new HashMap<>();
	static final Map<String, String[]> requestTokens = new ConcurrentHashMap<>(); // token -> secret, callback, verifier
	static final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
	static final SecureRandom random = new SecureRandom();

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		for (String line : Files.readAllLines(Path.of(System.getProperty("stubs.data", "stubs/server/data.txt")))) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] f = line.split("\t");
			Map<String, String> rec = new LinkedHashMap<>();
			for (int i = 1; i < f.length; i++) rec.put(f[i].substring(0, f[i].indexOf('=')), f[i].substring(f[i].indexOf('=') + 1));
			data.computeIfAbsent(f[0], k -> new ArrayList<>()).add(rec);
		}
		String ks = System.getProperty("stubs.keystore", "target/stubs/keystore.p12");
		String ts = System.getProperty("stubs.truststore", "target/stubs/truststore.p12");
		String cert = ks.replaceFirst("[^/]*$", "stub.crt");
		Files.createDirectories(Path.of(ks).toAbsolutePath().getParent());
		Files.createDirectories(Path.of(ts).toAbsolutePath().getParent());
		for (String f : new String[] { ks, ts, cert }) Files.deleteIfExists(Path.of(f));
		String san = Arrays.stream(HTTPS_HOSTS).map(h -> "dns:" + h).collect(Collectors.joining(","));
		keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname",
				"CN=dataservice.example, O=Stub Server", "-ext", "SAN=" + san, "-keystore", ks, "-storetype", "PKCS12",
				"-storepass", "changeit", "-keypass", "changeit");
		keytool("-exportcert", "-rfc", "-alias", "stub", "-keystore", ks, "-storetype", "PKCS12", "-storepass", "changeit",
				"-file", cert);
		keytool("-importcert", "-noprompt", "-alias", "stub", "-file", cert, "-keystore", ts, "-storetype", "PKCS12",
				"-storepass", "changeit");
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(ks)) { store.load(in, "changeit".toCharArray()); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.createContext("/", StubServer::handle);
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
		}
		System.out.println("stub server ready");
	}

	static void keytool(String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/keytool"));
		cmd.addAll(List.of(args));
		int rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
		if (rc != 0) throw new IllegalStateException("keytool " + args[0] + " failed: " + rc);
	}

	static void handle(HttpExchange x) throws IOException {
		try {
			route(x);
		} catch (Exception e) {
			e.printStackTrace();
			send(x, 500, "text/plain", String.valueOf(e));
		}
		x.close();
	}

	static void route(HttpExchange x) throws Exception {
		String path = x.getRequestURI().getRawPath();
		String seg = dec(path.substring(path.lastIndexOf('/') + 1));
		Map<String, String> q = params(x.getRequestURI().getRawQuery());
		String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Matcher users = Pattern.compile("Users\\((\\d+)\\)").matcher(seg);
		// a password is taken only over https, as the service would
		if (q.containsKey("password") && !(x instanceof HttpsExchange)) { send(x, 403, "text/plain", "https required"); return; }
		switch (seg) {
		case "News" -> json(x, list(sort(recs("news"), q.get("$orderby")), m -> obj(m, NEWS)));
		case "Offers" -> json(x, list(sort(recs("offer"), q.get("$orderby")), m -> obj(m, OFFER)));
		case "Adverts" -> json(x, list(recs("advert"), m -> obj(m, "ImageUrl", "ClickUrl")));
		case "Sectors" -> json(x, list(recs("sector"), m -> obj(m, "SectorId", "SectorName")));
		case "GetOrderedLocations" -> json(x, list(recs("location"), m -> obj(m, "LocationId", "LocationName")));
		case "Jobs" -> json(x, jobs(q.get("keyword"), null, null, null));
		case "SearchJobsWithDetails" -> json(x, jobs(q.get("keyword"), q.get("sectorId"), q.get("locationId"), q.get("minHourlyRate")));
		case "GetRateJobs" -> json(x, jobs(q.get("keyword"), q.get("sectorId"), q.get("locationId"), null));
		case "CheckRate" -> {
			double sum = 0;
			List<Map<String, String>> found = findJobs(q.get("keyword"), q.get("sectorId"), q.get("locationId"), null);
			for (Map<String, String> j : found) sum += hourly(j.get("MaxRate"), j);
			double rate = found.isEmpty() ? 0 : Math.round(sum / found.size() * 100) / 100.0;
			json(x, "{\"d\":{\"CheckRate\":" + str(new java.math.BigDecimal(String.valueOf(rate)).stripTrailingZeros().toPlainString()) + "}}");
		}
		case "Login" -> {
			Map<String, String> u = user(lit(q.get("userName")));
			boolean ok = u != null && u.get("Password") != null && u.get("Password").equals(lit(q.get("password")));
			json(x, account("Login", lit(q.get("userName")), ok, ok ? u.get("UserId") : "0", ok ? "Login successful" : "Invalid user name or password"));
		}
		case "Register" -> {
			String name = lit(q.get("userName")), type = q.containsKey("userType") ? lit(q.get("userType")) : "Email";
			synchronized (data) {
				Map<String, String> u = user(name);
				if (u != null) {
					String id = type.equals("LinkedIn") && "LinkedIn".equals(u.get("UserType")) ? u.get("UserId") : "0";
					json(x, account("Register", name, false, id, "User already registered"));
				} else {
					u = new LinkedHashMap<>();
					u.put("UserId", String.valueOf(recs("user").stream().mapToInt(r -> Integer.parseInt(r.get("UserId"))).max().orElse(0) + 1));
					u.put("UserName", name);
					u.put("Password", type.equals("LinkedIn") ? null : lit(q.get("password")));
					u.put("UserType", type);
					for (String k : new String[] { "FirstName", "LastName", "Mobile" }) u.put(k, "");
					u.put("LocationId", recs("location").get(0).get("LocationId"));
					u.put("SectorId", recs("sector").get(0).get("SectorId"));
					u.put("Rate", "0");
					u.put("RateFrequencyId", "1");
					for (String k : BOOLEANS) u.put(k, "false");
					recs("user").add(u);
					json(x, account("Register", name, true, u.get("UserId"), "User registered"));
				}
			}
		}
		case "ForgotPassword" -> json(x, "{\"d\":{\"ForgotPassword\":" + (user(lit(q.get("email"))) != null) + "}}");
		case "GetJobsNotificationData", "GetNewsNotificationData", "GetOffersNotificationData" -> {
			if (userById(q.get("userId")) == null) { send(x, 404, "text/plain", "no such user"); return; }
			String t = lit(q.get("lastNotificationDate").replaceFirst("^datetime", ""));
			long since = LocalDateTime.parse(t).toInstant(ZoneOffset.UTC).toEpochMilli();
			if (seg.startsWith("GetJobs")) json(x, list(after(recs("job"), "DateOfPosting", since), StubServer::job));
			else if (seg.startsWith("GetNews")) json(x, list(after(recs("news"), "PublishDateTime", since), m -> obj(m, NEWS)));
			else json(x, list(after(recs("offer"), "OfferExpiryDateTime", since), m -> obj(m, OFFER)));
		}
		case "requestToken" -> {
			Map<String, String> p = oauth(x, q, body);
			// Only the presence of a consumer key is checked here and at accessToken. The
			// signature, timestamp and nonce that an OAuth 1.0a provider verifies are ignored in
			// this stub.
			if (p.get("oauth_consumer_key") == null) { send(x, 401, "text/plain", "oauth_problem=parameter_absent"); return; }
			String token = token(), secret = token();
			requestTokens.put(token, new String[] { secret, p.getOrDefault("oauth_callback", "oob"), null });
			send(x, 200, "application/x-www-form-urlencoded", "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
		}
		case "authorize" -> {
			String token = q.get("oauth_token");
			String[] t = token == null ? null : requestTokens.get(token);
			if (t == null) { send(x, 400, "text/html", "<html><body>Unknown request token</body></html>"); return; }
			// The verifier is made as soon as the page is served, so following the Allow link
			// grants access with no sign-in. A real OAuth 1.0a provider issues it only after the
			// user signs in and approves.
			t[2] = String.valueOf(10000 + random.nextInt(90000));
			String back = t[1] + (t[1].contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=" + t[2];
			send(x, 200, "text/html", "<html><body><p>Allow the app to use your LinkedIn profile?</p><a id=\"allow\" href=\""
					+ back.replace("&", "&amp;").replace("\"", "&quot;") + "\">Allow</a><p>Verifier: " + t[2] + "</p></body></html>");
		}
		case "accessToken" -> {
			Map<String, String> p = oauth(x, q, body);
			String[] t = p.get("oauth_token") == null ? null : requestTokens.get(p.get("oauth_token"));
			if (t == null || t[2] == null || !t[2].equals(p.get("oauth_verifier"))) { send(x, 401, "text/plain", "oauth_problem=token_rejected"); return; }
			requestTokens.remove(p.get("oauth_token"));
			String token = token();
			accessTokens.add(token);
			send(x, 200, "application/x-www-form-urlencoded", "oauth_token=" + token + "&oauth_token_secret=" + token() + "&oauth_expires_in=5183999");
		}
		default -> {
			if (users.matches()) profile(x, users.group(1), body);
			else if (seg.startsWith("~") && path.contains("/people/")) person(x, seg, q, body);
			else if (seg.endsWith("CalculationService.svc")) calculate(x, body);
			else if (seg.endsWith(".png") && image(x, seg)) return;
			else send(x, 404, "text/plain", "not found");
		}
		}
	}

	// ---- users and profile
	static Map<String, String> user(String name) {
		synchronized (data) {
			return recs("user").stream().filter(u -> u.get("UserName").equalsIgnoreCase(name)).findFirst().orElse(null);
		}
	}

	static Map<String, String> userById(String id) {
		synchronized (data) {
			return recs("user").stream().filter(u -> u.get("UserId").equals(id)).findFirst().orElse(null);
		}
	}

	static String account(String op, String name, boolean ok, String id, String message) {
		return "{\"d\":{" + str(op) + ":{\"UserName\":" + str(name) + ",\"Success\":" + str(String.valueOf(ok)) + ",\"UserId\":"
				+ str(id) + ",\"Message\":" + str(message) + "}}}";
	}

	static void profile(HttpExchange x, String id, String body) throws IOException {
		Map<String, String> u = userById(id);
		if (u == null) { send(x, 404, "text/plain", "no such user"); return; }
		String method = x.getRequestHeaders().getFirst("X-HTTP-Method");
		if (x.getRequestMethod().equals("POST") && "MERGE".equalsIgnoreCase(method)) {
			Map<String, String> fields = parseFlat(body);
			fields.remove("UserId");
			synchronized (data) { u.putAll(fields); }
			x.sendResponseHeaders(204, -1);
		} else if (x.getRequestMethod().equals("GET")) {
			String loc;
			synchronized (data) { loc = find("location", "LocationId", u.get("LocationId")); }
			json(x, "{\"d\":{\"Location\":" + loc + "," + obj(u, PROFILE).substring(1) + "}");
		} else send(x, 405, "text/plain", "method not allowed");
	}

	// ---- jobs
	static String jobs(String keyword, String sector, String location, String minHourly) {
		return list(findJobs(keyword, sector, location, minHourly), StubServer::job);
	}

	static List<Map<String, String>> findJobs(String keyword, String sector, String location, String minHourly) {
		String kw = keyword == null ? "" : lit(keyword).toLowerCase();
		return recs("job").stream()
				.filter(j -> (j.get("Title") + " " + j.get("Description")).toLowerCase().contains(kw))
				.filter(j -> any(sector) || j.get("SectorId").equals(sector.trim()))
				.filter(j -> any(location) || j.get("LocationId").equals(location.trim()))
				.filter(j -> any(minHourly) || hourly(j.get("MaxRate"), j) >= Double.parseDouble(minHourly.trim()))
				.collect(Collectors.toList());
	}

	static boolean any(String filter) {
		return filter == null || filter.isBlank() || filter.trim().equals("0");
	}

	static double hourly(String rate, Map<String, String> job) {
		return Double.parseDouble(rate) / HOURS.get(job.get("RateFrequencyId"));
	}

	static String job(Map<String, String> j) {
		String o = obj(j, JOB);
		return o.substring(0, o.length() - 1) + ",\"RateFrequency\":" + find("freq", "RateFrequencyId", j.get("RateFrequencyId"))
				+ ",\"Location\":" + find("location", "LocationId", j.get("LocationId")) + ",\"Sector\":"
				+ find("sector", "SectorId", j.get("SectorId")) + "}";
	}

	static String find(String kind, String key, String value) {
		return recs(kind).stream().filter(r -> r.get(key).equals(value)).findFirst().map(r -> obj(r, r.keySet().toArray(new String[0])))
				.orElse("{" + str(key) + ":" + value + "}");
	}

	// ---- lists, order, dates
	static List<Map<String, String>> recs(String kind) {
		return data.computeIfAbsent(kind, k -> new ArrayList<>());
	}

	static List<Map<String, String>> sort(List<Map<String, String>> items, String orderby) {
		List<Map<String, String>> out = new ArrayList<>(items);
		if (orderby == null) return out;
		Comparator<Map<String, String>> all = null;
		for (String part : orderby.split(",")) {
			String[] f = part.trim().split("\\s+");
			Comparator<Map<String, String>> c = DATES.contains(f[0]) ? Comparator.comparingLong(m -> ms(m.get(f[0])))
					: Comparator.comparing(m -> String.valueOf(m.get(f[0])), String.CASE_INSENSITIVE_ORDER);
			if (f.length > 1 && f[1].equalsIgnoreCase("desc")) c = c.reversed();
			all = all == null ? c : all.thenComparing(c);
		}
		out.sort(all);
		return out;
	}

	static List<Map<String, String>> after(List<Map<String, String>> items, String field, long since) {
		return items.stream().filter(m -> ms(m.get(field)) > since).collect(Collectors.toList());
	}

	static long ms(String date) {
		return LocalDateTime.parse(date).toInstant(ZoneOffset.UTC).toEpochMilli();
	}

	// ---- JSON
	static String list(List<Map<String, String>> items, Function<Map<String, String>, String> f) {
		return "{\"d\":[" + items.stream().map(f).collect(Collectors.joining(",")) + "]}";
	}

	static String obj(Map<String, String> m, String... keys) {
		StringBuilder sb = new StringBuilder("{");
		for (String k : keys) {
			String v = m.get(k);
			if (sb.length() > 1) sb.append(',');
			sb.append(str(k)).append(':');
			if (v == null || v.equals("null")) sb.append("null");
			else if (DATES.contains(k)) sb.append(str("/Date(" + ms(v) + ")/"));
			else if (NUMBERS.contains(k) && v.matches("-?\\d+")) sb.append(v);
			else if (BOOLEANS.contains(k)) sb.append(Boolean.parseBoolean(v));
			else sb.append(str(v));
		}
		return sb.append('}').toString();
	}

	static String str(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') sb.append('\\').append(c);
			else if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		return sb.append('"').toString();
	}

	// a flat JSON object: string, number, true, false or null values
	static Map<String, String> parseFlat(String json) {
		Map<String, String> m = new LinkedHashMap<>();
		Matcher mt = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|[^,}\\s]+)").matcher(json);
		while (mt.find()) {
			String v = mt.group(2);
			m.put(unescape(mt.group(1)), v.equals("null") ? null : v.startsWith("\"") ? unescape(v.substring(1, v.length() - 1)) : v);
		}
		return m;
	}

	static String unescape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c != '\\') { sb.append(c); continue; }
			c = s.charAt(++i);
			switch (c) {
			case 'n' -> sb.append('\n');
			case 't' -> sb.append('\t');
			case 'r' -> sb.append('\r');
			case 'b' -> sb.append('\b');
			case 'f' -> sb.append('\f');
			case 'u' -> { sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; }
			default -> sb.append(c);
			}
		}
		return sb.toString();
	}

	// ---- request helpers
	static Map<String, String> params(String raw) {
		Map<String, String> m = new LinkedHashMap<>();
		if (raw == null) return m;
		for (String p : raw.split("&")) {
			if (p.isEmpty()) continue;
			int eq = p.indexOf('=');
			m.put(dec(eq < 0 ? p : p.substring(0, eq)), eq < 0 ? "" : dec(p.substring(eq + 1)));
		}
		return m;
	}

	static String dec(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	// an OData string literal '...' ('' stands for '); lenient about missing quotes
	static String lit(String s) {
		if (s == null) return "";
		s = s.trim();
		if (s.length() >= 2 && s.startsWith("'") && s.endsWith("'")) s = s.substring(1, s.length() - 1);
		return s.replace("''", "'");
	}

	static void json(HttpExchange x, String json) throws IOException {
		send(x, 200, "application/json; charset=utf-8", json);
	}

	static void send(HttpExchange x, int code, String type, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		send(x, code, type.contains("charset") || type.startsWith("application/x-") ? type : type + "; charset=utf-8", b);
	}

	static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream out = x.getResponseBody()) { out.write(b); }
	}

	// ---- adverts' images: a solid banner in the advert's colour
	static boolean image(HttpExchange x, String name) throws IOException {
		Map<String, String> ad = recs("advert").stream().filter(a -> a.get("ImageUrl").endsWith("/" + name)).findFirst().orElse(null);
		if (ad == null) return false;
		BufferedImage img = new BufferedImage(320, 50, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(new Color(Integer.parseInt(ad.get("Color"), 16)));
		g.fillRect(0, 0, 320, 50);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		send(x, 200, "image/png", out.toByteArray());
		return true;
	}

	// ---- SOAP calculation service
	static void calculate(HttpExchange x, String body) throws IOException {
		String action = x.getRequestHeaders().getFirst("SOAPAction");
		if (!x.getRequestMethod().equals("POST") || action == null || !action.contains("Calculate")) {
			send(x, 500, "text/xml", "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><s:Fault><faultcode>s:Client</faultcode><faultstring>Calculate expected</faultstring></s:Fault></s:Body></s:Envelope>");
			return;
		}
		double income = yearly(tag(body, "rate"), tag(body, "rateFrequencyId"), tag(body, "rateInterval"));
		double expenses = yearly(tag(body, "expenses"), tag(body, "expensesFrequencyId"), tag(body, "expensesInterval"));
		double taxable = Math.max(0, income - expenses);
		double tax = BASIC_RATE * band(taxable, PERSONAL_ALLOWANCE, BASIC_LIMIT) + HIGHER_RATE * band(taxable, BASIC_LIMIT, HIGHER_LIMIT)
				+ ADDITIONAL_RATE * band(taxable, HIGHER_LIMIT, Double.MAX_VALUE);
		double employeeNI = NI_MAIN_RATE * band(taxable, NI_PRIMARY_THRESHOLD, NI_UPPER_LIMIT) + NI_UPPER_RATE * band(taxable, NI_UPPER_LIMIT, Double.MAX_VALUE);
		double employerNI = NI_EMPLOYER_RATE * band(taxable, NI_SECONDARY_THRESHOLD, Double.MAX_VALUE);
		double net = income - tax - employeeNI;
		send(x, 200, "text/xml", "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><CalculateResponse xmlns=\"http://tempuri.org/\">"
				+ "<CalculateResult xmlns:a=\"http://schemas.datacontract.org/2004/07/Calc\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">"
				+ "<a:EmployeeNIInsuranceDeduction>" + money(employeeNI) + "</a:EmployeeNIInsuranceDeduction><a:EmployerNIInsuranceDeduction>"
				+ money(employerNI) + "</a:EmployerNIInsuranceDeduction><a:NetPay>" + money(net) + "</a:NetPay><a:TotalTax>" + money(tax)
				+ "</a:TotalTax></CalculateResult></CalculateResponse></s:Body></s:Envelope>");
	}

	static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<(?:\\w+:)?" + name + "(?:\\s[^>]*)?>([^<]*)</").matcher(xml);
		return m.find() ? m.group(1).trim() : "";
	}

	static double yearly(String amount, String freqId, String interval) {
		String f = PER_YEAR.containsKey(freqId) ? freqId : FREQ_OF_INTERVAL.getOrDefault(interval, "1");
		return (amount.isEmpty() ? 0 : Double.parseDouble(amount)) * PER_YEAR.get(f);
	}

	static double band(double amount, double from, double to) {
		return Math.max(0, Math.min(amount, to) - from);
	}

	static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	// ---- LinkedIn OAuth 1.0a and profile
	static Map<String, String> oauth(HttpExchange x, Map<String, String> q, String body) {
		Map<String, String> p = new HashMap<>(q);
		if (!body.isEmpty() && !body.trim().startsWith("<")) p.putAll(params(body.trim()));
		String auth = x.getRequestHeaders().getFirst("Authorization");
		if (auth != null) {
			Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(auth);
			while (m.find()) p.put(m.group(1), dec(m.group(2)));
		}
		return p;
	}

	static String token() {
		return new java.math.BigInteger(80, random).toString(36);
	}

	static void person(HttpExchange x, String seg, Map<String, String> q, String body) throws IOException {
		String token = oauth(x, q, body).get("oauth_token");
		if (token == null || !accessTokens.contains(token)) {
			send(x, 401, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><error><status>401</status><timestamp>"
					+ System.currentTimeMillis() + "</timestamp><request-id>STUB</request-id><error-code>0</error-code><message>Invalid access token</message></error>");
			return;
		}
		// Every valid access token gets the first member record, whichever token it is, unlike
		// LinkedIn, which answers with the member who authorised that token.
		Map<String, String> p = recs("member").get(0);
		String fields = seg.startsWith("~:(") ? seg.substring(3, seg.length() - 1) : null;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><person>");
		for (String k : new String[] { "id", "first-name", "last-name", "headline" })
			if (fields == null || Arrays.asList(fields.split(",")).contains(k)) sb.append('<').append(k).append('>').append(xml(p.get(k))).append("</").append(k).append('>');
		if (fields == null || fields.contains("site-standard-profile-request"))
			sb.append("<site-standard-profile-request><url>").append(xml(p.get("url"))).append("</url></site-standard-profile-request>");
		send(x, 200, "text/xml", sb.append("</person>").toString());
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
