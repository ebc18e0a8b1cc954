// Stand-in for the server at app-update.example
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.List;

public class ApiServer {
	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
		server.createContext("/", ex -> {
			try (ex) {
				Path f = Path.of("stubs/server", ex.getRequestURI().getPath());
				String q = "&" + ex.getRequestURI().getQuery();
				byte[] body = f.startsWith("stubs/server/files") ? (Files.isRegularFile(f) ? Files.readAllBytes(f) : null)
						: (q.contains("&action=updateC") ? updateC(param(q, "app"), param(q, "ver"))
						: appList(Integer.parseInt(param(q, "type")), Integer.parseInt(param(q, "start")), Integer.parseInt(param(q, "count")))).getBytes("UTF-8");
				ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				ex.getResponseBody().write(body == null ? new byte[0] : body);
			} catch (Exception e) {
				throw new IOException(e);
			}
		});
		server.start();
	}

	static String param(String query, String name) {
		return query.replaceAll(".*&" + name + "=([^&]*).*|.*", "$1");
	}

	static String appList(int type, int start, int count) throws Exception {
		List<String> lines = Files.readAllLines(Path.of("stubs/server/apps.txt"));
		StringBuilder sb = new StringBuilder();
		for (int i = 0, n = 0; i < lines.size() && n < start + count; i++) {
			String[] a = lines.get(i).split("\t");
			if ((type == 0 || type == Integer.parseInt(a[0])) && n++ >= start)
				sb.append(sb.length() == 0 ? "" : ",").append(String.format("{\"appid\":%d,\"label\":\"%s\",\"desc\":\"%s\",\"vendor\":\"%s\",\"url\":\"http://app-update.example/files/%1$d.mrp\"}", i + 1, a[1], a[2], a[3]));
		}
		return "{\"code\":200,\"data\":[" + sb + "]}";
	}

	static String updateC(String app, String ver) throws Exception {
		for (String line : Files.readAllLines(Path.of("stubs/server/update.txt"))) {
			String[] a = line.split("\t");
			if (a[0].equals(app) && a[1].equals(ver))
				return "{\"code\":304,\"data\":\"已是最新版本\"}";
			if (a[0].equals(app))
				return String.format("{\"code\":200,\"data\":{\"ver\":\"%s\",\"info\":\"%s\",\"md5\":\"%032x\",\"url\":\"http://app-update.example/files/%s\"}}", a[1], a[2],
						new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(Path.of("stubs/server/files", a[3])))), a[3]);
		}
		return "{\"code\":404,\"data\":\"未找到应用 " + app + "\"}";
	}
}
