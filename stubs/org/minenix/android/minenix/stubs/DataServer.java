package org.minenix.android.minenix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/*
 * STAND-IN, not the real thing: a small local HTTP server that takes the place of the app's Bible data
 * server (Util.serverRoot, http://files.example/data/), which cannot be reached here. It is not the
 * real server, and its verse text is generated filler.
 *
 * It serves /data/biblelist.txt (first line N, then N lines "code,http://files.example/data/<code>.lfa")
 * and each listed /data/<code>.lfa with Content-Length; anything else gets 404. The archives are built
 * at start: real zips with one STORED entry a chapter, "<code><BB>_<ch>.lfb", each line
 * "BB<abbr> <ch>:<v> <text>" (the format VerseList.readVersesFromOptimizedFile reads), over 1,300,000
 * bytes each with the default verse count.
 *
 * The app reaches it through the JVM's standard proxy settings: -Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=<port> send the http://files.example/... requests here (see README, "Data server").
 *
 * Run: java -cp target/test-classes org.minenix.android.minenix.stubs.DataServer [port]   (default 8080)
 */
public class DataServer {
	/* Versions served by default: codes from R.array.version_code. */
	public static final String[] CODES = { "korktv", "engkjv" };
	public static final int VERSES = 30;
	static final int CHAPTERS = 3;
	static final String ABBR = "GenExoLevNumDeuJosJdgRutSa1Sa2Ki1Ki2Ch1Ch2EzrNehEstJobPsaProEccSngIsaJerLamEzkDanHosJolAmo"
			+ "ObaJonMicNahHabZepHagZecMalMatMrkLukJhnActRomCo1Co2GalEphPhpColTh1Th2Ti1Ti2TitPhmHebJasPe1Pe2Jn1Jn2Jn3JudRev";

	final String[] codes;
	final Map<String, byte[]> archives = new ConcurrentHashMap<>();
	final Map<String, Integer> revisions = new ConcurrentHashMap<>();
	HttpServer server;
	ExecutorService pool;

	public DataServer(String... codes) {
		this.codes = codes.length > 0 ? codes : CODES;
		for (String code : this.codes)
			revise(code, VERSES);
	}

	/* Starts listening on 127.0.0.1:port (0: any free port) and returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		// One thread per request: the app opens connections only to read their Content-Length and
		// leaves them unread, which must not hold up the next request.
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "DataServer");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/* The archive now served for code. */
	public byte[] archive(String code) {
		return archives.get(code);
	}

	/* Rebuilds code's archive as its next revision, with the given number of verses a chapter. */
	public void revise(String code, int verses) {
		int revision = revisions.merge(code, 1, Integer::sum);
		archives.put(code, build(code, revision, verses));
	}

	static byte[] build(String code, int revision, int verses) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bytes);
			for (int book = 1; book <= 66; book++) {
				String bb = (book < 10 ? "0" : "") + book;
				for (int ch = 1; ch <= CHAPTERS; ch++) {
					StringBuilder text = new StringBuilder();
					for (int v = 1; v <= verses; v++)
						text.append(v > 1 ? "\n" : "").append(bb).append(ABBR, book * 3 - 3, book * 3).append(' ')
								.append(ch).append(':').append(v).append(' ').append(verse(code, revision, book, ch, v));
					byte[] data = text.toString().getBytes(StandardCharsets.UTF_8);
					ZipEntry entry = new ZipEntry(code + bb + "_" + ch + ".lfb");
					CRC32 crc = new CRC32();
					crc.update(data);
					entry.setMethod(ZipEntry.STORED);
					entry.setSize(data.length);
					entry.setCrc(crc.getValue());
					zip.putNextEntry(entry);
					zip.write(data);
					zip.closeEntry();
				}
			}
			zip.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/* The generated text of one verse. */
	public static String verse(String code, int revision, int book, int ch, int v) {
		return "Stand-in text of " + code + " revision " + revision + ", book " + book + " chapter " + ch + " verse " + v
				+ ". This line is filler made up by the stand-in data server so that the archive has the size"
				+ " of a real one; it is not Bible text and no published text was copied into it.";
	}

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = null;
		if (path.equals("/data/biblelist.txt")) {
			StringBuilder list = new StringBuilder().append(codes.length).append('\n');
			for (String code : codes)
				list.append(code).append(",http://files.example/data/").append(code).append(".lfa\n");
			body = list.toString().getBytes(StandardCharsets.UTF_8);
		} else if (path.startsWith("/data/") && path.endsWith(".lfa")) {
			body = archives.get(path.substring(6, path.length() - 4));
		}
		try {
			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		} catch (IOException e) {
			// the client went away without reading (the app does that after reading Content-Length)
		} finally {
			exchange.close();
		}
	}

	public static void main(String[] args) throws IOException {
		DataServer data = new DataServer();
		int port = data.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stand-in Bible data server on 127.0.0.1:" + port + ", serving " + String.join(", ", data.codes)
				+ " (" + data.archive(data.codes[0]).length + " bytes each)");
		System.out.println("Point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port);
	}
}
