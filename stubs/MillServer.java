// A stand-in for the mill web server: IIS with its ISAPI extensions vrisapi.dll, Windata.dll,
// MillId.dll, Millmoon.dll and millsys.dll and the SQL database behind them, for running and
// testing the Query applet. Run it from the project root: java stubs/MillServer.java [port]
// (default 8080). Reference data is read from stubs/data/, web files from web/, and what the
// applet writes (saved tables, report catalogue, queue, result tables) goes to the work folder.

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class MillServer {

	private static final Path DATA = Path.of("stubs", "data");
	private static final Path WEB = Path.of("web");
	// Names of tables and queue files: letters, digits, '_', '.', '-', not starting with '.'.
	private static final Pattern NAME = Pattern.compile("[A-Za-z0-9_][A-Za-z0-9_.-]*");

	private final ServerSocket socket;
	private final Path work, tables, queue, results, catalogue, queueList;
	private final Thread acceptor;

	/** A failure reported to the applet as one line "Error: message". */
	private static class Failure extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Failure(String message) {
			super(message);
		}
	}

	private record Reply(int status, String type, byte[] body) {
	}

	public static void main(String[] args) throws InterruptedException {
		MillServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, Path.of("target", "mill-work"));
		System.out.println("MillServer at http://localhost:" + server.port() + "/web/query/, work folder "
				+ server.work.toAbsolutePath());
		server.acceptor.join();
	}

	/** Starts a server on 127.0.0.1 (port 0 = any free port); workFolder is created if missing. */
	public static MillServer start(int port, Path workFolder) {
		try {
			return new MillServer(port, workFolder);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private MillServer(int port, Path workFolder) throws IOException {
		work = workFolder;
		tables = work.resolve("tables");
		queue = work.resolve("queue");
		results = work.resolve("results");
		catalogue = work.resolve("reports.txt");
		queueList = queue.resolve("queue_list.txt");
		Files.createDirectories(tables);
		Files.createDirectories(queue);
		Files.createDirectories(results);
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		acceptor = new Thread(this::acceptLoop, "MillServer-" + socket.getLocalPort());
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int port() {
		return socket.getLocalPort();
	}

	public void stop() {
		try {
			socket.close();
			acceptor.join(5000);
		} catch (IOException | InterruptedException e) {
			// stopping anyway
		}
	}

	private void acceptLoop() {
		while (!socket.isClosed()) {
			try {
				Socket connection = socket.accept();
				Thread t = new Thread(() -> serve(connection));
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// the socket was closed by stop()
			}
		}
	}

	// ---- HTTP ----

	private void serve(Socket connection) {
		try (connection) {
			InputStream in = new BufferedInputStream(connection.getInputStream());
			String requestLine = readLine(in);
			if (requestLine == null)
				return;
			String header = readLine(in);
			// Headers are read and dropped, and any request body is never read, so the method,
			// Host and Content-Length have no effect here. A HEAD request gets the full body,
			// whereas an HTTP server that follows the standard sends no body for HEAD.
			while (header != null && !header.isEmpty()) // headers are not needed
				header = readLine(in);
			// The target runs from the first space to the last one, so raw spaces inside it survive.
			int first = requestLine.indexOf(' '), last = requestLine.lastIndexOf(' ');
			String target = first < 0 ? "/" : last > first ? requestLine.substring(first + 1, last) : requestLine.substring(first + 1);
			Reply reply = handle(target);
			// Every reply is HTTP/1.0 with Connection: close, so each connection carries one
			// request. A standard HTTP/1.1 server can keep the connection open for further
			// requests.
			String head = "HTTP/1.0 " + (reply.status() == 200 ? "200 OK" : "404 Not Found") + "\r\nContent-Type: "
					+ reply.type() + "\r\nContent-Length: " + reply.body().length + "\r\nConnection: close\r\n\r\n";
			OutputStream out = connection.getOutputStream();
			out.write(head.getBytes(StandardCharsets.ISO_8859_1));
			out.write(reply.body());
			out.flush();
		} catch (IOException e) {
			// the client went away
		}
	}

	/** One line of bytes up to LF, without CR/LF; UTF-8 if the bytes are valid UTF-8, else ISO-8859-1. */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			bytes.write(c);
		if (c == -1 && bytes.size() == 0)
			return null;
		byte[] b = bytes.toByteArray();
		int n = b.length > 0 && b[b.length - 1] == '\r' ? b.length - 1 : b.length;
		try {
			return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(b, 0, n)).toString();
		} catch (CharacterCodingException e) {
			return new String(b, 0, n, StandardCharsets.ISO_8859_1);
		}
	}

	private synchronized Reply handle(String target) {
		int q = target.indexOf('?');
		String path;
		try {
			path = new URI(q < 0 ? target : target.substring(0, q)).normalize().getPath();
		} catch (URISyntaxException e) {
			return notFound(target);
		}
		if (path == null || !path.startsWith("/scripts/mill/"))
			return file(path == null ? target : path);
		// <dll>?<Command>?<name>=<value>&...
		String rest = q < 0 ? "" : target.substring(q + 1);
		int q2 = rest.indexOf('?');
		String command = q2 < 0 ? rest : rest.substring(0, q2);
		Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		if (q2 >= 0)
			for (String pair : rest.substring(q2 + 1).split("&")) {
				int e = pair.indexOf('=');
				p.put(e < 0 ? pair : pair.substring(0, e), e < 0 ? "" : pair.substring(e + 1));
			}
		try {
			return command(path.substring("/scripts/mill/".length()).toLowerCase(), command, p);
		} catch (RuntimeException | IOException e) {
			String message = e instanceof Failure ? e.getMessage() : e.toString();
			return text("text/plain; charset=utf-8", List.of("Error: " + message));
		}
	}

	private static Reply text(String type, List<String> lines) {
		List<String> padded = new ArrayList<>();
		for (String line : lines) // the applet reads substring(0, 6) of every line
			padded.add(line.length() < 6 ? pad(line, 6) : line);
		return new Reply(200, type, String.join("\r\n", padded).getBytes(StandardCharsets.UTF_8));
	}

	private static Reply lines(List<String> lines) {
		return text("text/plain; charset=utf-8", lines);
	}

	private static Reply html(String title, List<String> body) {
		List<String> page = new ArrayList<>(List.of("<html><head><title>" + esc(title) + "</title></head><body>",
				"<h1>" + esc(title) + "</h1>"));
		page.addAll(body);
		page.add("</body></html>");
		return text("text/html; charset=utf-8", page);
	}

	private static Reply notFound(String what) {
		return new Reply(404, "text/plain; charset=utf-8", ("Not found: " + what).getBytes(StandardCharsets.UTF_8));
	}

	private Reply file(String path) {
		if (!path.startsWith("/web/"))
			return notFound(path);
		Path f = WEB.resolve(path.substring("/web/".length())).normalize();
		if (!f.startsWith(WEB) || !Files.isRegularFile(f))
			return notFound(path);
		String name = f.getFileName().toString().toLowerCase();
		String type = name.endsWith(".gif") ? "image/gif"
				: name.endsWith(".html") || name.endsWith(".htm") ? "text/html; charset=utf-8"
						: name.endsWith(".txt") ? "text/plain; charset=utf-8" : "application/octet-stream";
		try {
			return new Reply(200, type, Files.readAllBytes(f));
		} catch (IOException e) {
			return notFound(path);
		}
	}

	// ---- commands ----

	private Reply command(String dll, String command, Map<String, String> p) throws IOException {
		switch (dll + " " + command) {
		case "vrisapi.dll GetServers": {
			Map<String, String> s = keyed("servers.txt");
			return lines(List.of(pad(s.get("server_id"), 30) + pad(s.get("report_server"), 30)
					+ pad(queue.toAbsolutePath().toString(), 128) + pad(s.get("work_database"), 30)
					+ pad(s.get("database_name"), 30) + s.getOrDefault("reports_folder", "")));
		}
		case "vrisapi.dll ReadRpt": {
			String table = arg(p, "Rpt_Table");
			if (table.equalsIgnoreCase("GET_SEARCHQUERY")) { // named as Save_JSI names it: at most 30 chars
				table = arg(p, "User") + "_search_query";
				table = table.length() > 30 ? table.substring(0, 30) : table;
			}
			return lines(new ArrayList<>(readTable(table).values()));
		}
		case "vrisapi.dll TableExists":
			return lines(List.of(Files.exists(table(arg(p, "UserTableName"))) ? "Table exists" : "Table does not exist"));
		case "vrisapi.dll CreateTable": {
			String name = arg(p, "NewTableName");
			if (Files.exists(table(name)))
				throw new Failure("table " + name + " already exists");
			Files.createFile(table(name));
			return lines(List.of());
		}
		case "vrisapi.dll AddNewReport": {
			// catalogue row: category, report name, table, owner, group, description
			String category = arg(p, "Category"), table = arg(p, "Table");
			List<String> rows = new ArrayList<>();
			for (String[] r : rows(catalogue))
				if (!(r[0].equals(category) && r[2].equalsIgnoreCase(table)))
					rows.add(String.join("\t", r));
			rows.add(String.join("\t", category, undo(arg(p, "ReportName")), table, arg(p, "UserName"),
					undo(arg(p, "Group")), undo(arg(p, "Desc"))));
			Files.write(catalogue, rows, StandardCharsets.UTF_8);
			return lines(List.of());
		}
		case "vrisapi.dll DeleteRows": {
			String table = arg(p, "Table");
			readTable(table);
			writeTable(table, new TreeMap<>());
			return lines(List.of());
		}
		case "vrisapi.dll WriteLine": {
			String table = arg(p, "Tablename");
			TreeMap<Integer, String> rows = readTable(table);
			rows.put(number(arg(p, "Linenum")), undo(arg(p, "Criteria1")) + undo(arg(p, "Criteria2")));
			writeTable(table, rows);
			return lines(List.of());
		}
		case "vrisapi.dll GetReports": {
			List<String[]> found = new ArrayList<>();
			for (String[] r : rows(catalogue))
				if (r[0].equals(arg(p, "Category")))
					found.add(r);
			found.sort(Comparator.comparing((String[] r) -> r[1].toLowerCase()));
			List<String> out = new ArrayList<>();
			for (String[] r : found)
				out.add(pad(r[1], 60) + pad(r[2], 30) + pad(r[3], 30));
			return lines(out);
		}
		case "vrisapi.dll GetFields": {
			// fields.txt: table, field, type, length, nullable
			String table = arg(p, "Table");
			List<String> out = new ArrayList<>();
			for (String[] r : rows(DATA.resolve("fields.txt")))
				if (r[0].equalsIgnoreCase(table))
					out.add(pad(r[1], 30) + pad(r[2], 10) + pad(r[3], 3) + r[4]);
			if (out.isEmpty())
				throw new Failure("table " + table + " does not exist");
			return lines(out);
		}
		case "vrisapi.dll GetTable": {
			// lookups.txt: lookup, name, code; a special table (tlookups.txt) can be read by its name too
			String lookup = arg(p, "Lookup");
			List<String[]> found = new ArrayList<>();
			for (String[] r : rows(DATA.resolve("lookups.txt")))
				if (r[0].equalsIgnoreCase(lookup))
					found.add(new String[] { r[1], r[2] });
			if (found.isEmpty())
				for (String[] r : rows(DATA.resolve("tlookups.txt")))
					if (r[1].equalsIgnoreCase(lookup))
						found.add(new String[] { r[2], r[3] });
			if (found.isEmpty())
				throw new Failure("lookup table " + lookup + " does not exist");
			int key = p.getOrDefault("CodeSort", "N").equalsIgnoreCase("Y") ? 1 : 0;
			found.sort(Comparator.comparing((String[] r) -> r[key].toLowerCase()));
			List<String> out = new ArrayList<>();
			for (String[] r : found)
				out.add(pad(r[0], 50) + r[1]);
			return lines(out);
		}
		case "vrisapi.dll GetTempName": {
			String report = arg(p, "ReportName");
			int n = 1;
			while (Files.exists(queueFile(report + n)))
				n++;
			return lines(List.of(report + n));
		}
		case "vrisapi.dll WriteTempFile":
			Files.writeString(queueFile(arg(p, "Fname")), undo(arg(p, "Line")) + "\n", StandardCharsets.UTF_8,
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			return lines(List.of());
		case "vrisapi.dll DeleteTempFile": {
			String name = arg(p, "TempFilename");
			if (!Files.deleteIfExists(queueFile(name)))
				throw new Failure("file " + name + " does not exist");
			return lines(List.of());
		}
		case "vrisapi.dll AddToQueue": {
			// queue list row: temp file, user, run-for, options
			String name = arg(p, "Tempname");
			if (!Files.exists(queueFile(name)))
				throw new Failure("file " + name + " does not exist");
			Files.writeString(queueList, String.join("\t", name, arg(p, "User"), arg(p, "RunFor"), undo(arg(p, "Options")))
					+ "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			return lines(List.of());
		}
		case "windata.dll DropTable": {
			String table = arg(p, "Table");
			if (!NAME.matcher(table).matches())
				throw new Failure("bad table name " + table);
			Files.deleteIfExists(results.resolve(table.toLowerCase() + ".txt"));
			return lines(List.of());
		}
		case "windata.dll DisplayAdvanced":
			return displayAdvanced(arg(p, "User"));
		case "millid.dll NewIDLookup":
			return html("ID Lookup", List.of("<p>User: " + esc(arg(p, "User")) + "</p>",
					"<p>Name ID: " + esc(arg(p, "nameid")) + "</p>"));
		case "millmoon.dll GetCustomTableNames": {
			Map<String, String> names = keyed("custom_tables.txt");
			return lines(List.of(names.getOrDefault("custombio", "custombio"), names.getOrDefault("customprospect", "customprospect")));
		}
		case "millsys.dll GetTLookup":
			return tlookup(p);
		default:
			throw new Failure("unknown command " + dll + "?" + command);
		}
	}

	private Reply displayAdvanced(String user) throws IOException {
		List<String> body = new ArrayList<>();
		for (String[] entry : rows(queueList)) {
			if (!entry[1].equalsIgnoreCase(user))
				continue;
			String report = entry[3].length() > 60 ? entry[3].substring(0, 60).trim() : entry[3].trim();
			body.add("<h2>" + esc(report) + " (" + esc(entry[0]) + ", run for " + esc(entry[2]) + ")</h2>");
			Path f = queueFile(entry[0]);
			if (!Files.exists(f)) {
				body.add("<p>The temp file is gone.</p>");
				continue;
			}
			List<String> rows = Files.readAllLines(f, StandardCharsets.UTF_8);
			body.add("<ul>"); // criteria rows follow the 8 header rows and the 4 {crystal} rows
			for (String row : rows.subList(Math.min(12, rows.size()), rows.size()))
				body.add("<li>" + esc(row.trim()) + "</li>");
			body.add("</ul>");
		}
		if (body.isEmpty())
			body.add("<p>No searches are queued.</p>");
		return html("Advanced searches queued for " + user, body);
	}

	private Reply tlookup(Map<String, String> p) throws IOException {
		// tlookups.txt: number, name, value, code, extra (account for 92/98/99, group code for 97)
		String table = arg(p, "gtlTable");
		List<String[]> rows = new ArrayList<>();
		for (String[] r : rows(DATA.resolve("tlookups.txt")))
			if (r[0].equals(table))
				rows.add(r);
		if (rows.isEmpty())
			throw new Failure("lookup table " + table + " does not exist");
		boolean withAccount = table.equals("92") || table.equals("98") || table.equals("99");
		String arg = arg(p, "gtlArg");
		char mode = arg.isEmpty() ? ' ' : arg.charAt(arg.length() - 1);
		String column = arg.isEmpty() ? "" : arg.substring(0, arg.length() - 1).toLowerCase();
		int index = column.endsWith("_val") ? 2 : column.endsWith("_code") ? 3
				: withAccount && (column.endsWith("_acct") || column.endsWith("_accnt")) ? 4 : -1;
		if (index < 0 || (mode != '=' && mode != '}'))
			throw new Failure("bad search column " + arg);
		// gtlSearch is EncodeURLChars(FillBlanks(s)) of a string with doubled single quotes; '}' is a wildcard
		String search = p.getOrDefault("gtlSearch", "").replace("%26", "&").replace("%3C", "<").replace("%3c", "<")
				.replace("%3E", ">").replace("%3e", ">").replace("%23", "#").replace("%2B", "+").replace("%2b", "+").replace('~', ' ').replace("''", "'");
		StringBuilder regex = new StringBuilder();
		for (String part : search.split("}", -1))
			regex.append(regex.length() > 0 ? ".*" : "").append(Pattern.quote(part));
		Pattern startsWith = Pattern.compile(regex + ".*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		String group = p.getOrDefault("gtlArg2", "").replace('~', ' ').trim();
		List<String> out = new ArrayList<>();
		rows.sort(Comparator.comparing((String[] r) -> r[2].toLowerCase()));
		for (String[] r : rows) {
			boolean match = mode == '=' ? r[index].equalsIgnoreCase(search.replace('}', '%'))
					: startsWith.matcher(r[index]).matches();
			if (!match || (table.equals("97") && !group.isEmpty() && !r[4].equalsIgnoreCase(group)))
				continue;
			out.add(table.equals("94") || table.equals("95") ? r[2] + "<"
					: withAccount ? r[2] + "<" + r[3] + "<" + r[4] : r[2] + "<" + r[3]);
		}
		return lines(out);
	}

	// ---- storage and data ----

	/** A saved table: one row per line, "<line number>TAB<row exactly as written>". */
	private Path table(String name) {
		if (!NAME.matcher(name).matches())
			throw new Failure("bad table name " + name);
		return tables.resolve(name.toLowerCase() + ".txt");
	}

	private TreeMap<Integer, String> readTable(String name) throws IOException {
		Path f = table(name);
		if (!Files.exists(f))
			throw new Failure("table " + name + " does not exist");
		TreeMap<Integer, String> rows = new TreeMap<>();
		for (String line : Files.readAllLines(f, StandardCharsets.UTF_8)) {
			int tab = line.indexOf('\t');
			if (tab > 0)
				rows.put(Integer.parseInt(line.substring(0, tab)), line.substring(tab + 1));
		}
		return rows;
	}

	private void writeTable(String name, TreeMap<Integer, String> rows) throws IOException {
		List<String> lines = new ArrayList<>();
		rows.forEach((n, row) -> lines.add(n + "\t" + row));
		Files.write(table(name), lines, StandardCharsets.UTF_8);
	}

	private Path queueFile(String name) {
		if (!NAME.matcher(name).matches())
			throw new Failure("bad file name " + name);
		return queue.resolve(name);
	}

	/** Tab-separated rows of a file, skipping blank lines and '#' comments; none if the file is missing. */
	private static List<String[]> rows(Path file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		if (!Files.exists(file))
			return rows;
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8))
			if (!line.isBlank() && !line.startsWith("#")) {
				String[] r = line.split("\t", -1);
				String[] full = new String[Math.max(r.length, 6)];
				for (int i = 0; i < full.length; i++)
					full[i] = i < r.length ? r[i] : "";
				rows.add(full);
			}
		return rows;
	}

	/** A data file of "key TAB value" rows. */
	private static Map<String, String> keyed(String file) throws IOException {
		Map<String, String> map = new TreeMap<>();
		for (String[] r : rows(DATA.resolve(file)))
			map.put(r[0], r[1]);
		return map;
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			throw new Failure("bad line number " + s);
		}
	}

	private static String arg(Map<String, String> p, String name) {
		return p.getOrDefault(name, "");
	}

	/** Undoes go_tilde and go_ampersand. */
	private static String undo(String s) {
		return s.replace('~', ' ').replace('\371', '#').replace('\370', '%').replace('\372', '&');
	}

	private static String pad(String s, int width) {
		s = s == null ? "" : s;
		return s.length() >= width ? s.substring(0, width) : s + " ".repeat(width - s.length());
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
