// Stand-in for the two web services the widget calls, which are gone: the place lookup
// (/v1/places.q(NAME);count=N) and the weather feed (/forecastrss?w=WOEID&u=c).
// Each reply is built from the request and the small table below. It listens on 127.0.0.1:80;
// stubs/hosts points the services' host names here. Alone: java stubs/ServiceStandIn.java
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServiceStandIn {
	// woeid, name, county, state, condition, temperature in C
	static final String[][] PLACES = {
			{ "101", "Springfield", "Sangamon", "Illinois", "Partly Cloudy", "22" },
			{ "102", "Springfield", "Greene", "Missouri", "Sunny", "31" },
			{ "103", "Springfield", "Hampden", "Massachusetts", "Thunderstorms", "7" },
			{ "201", "New York", "New York", "New York", "Light Snow", "-12" } };

	public static void main(String[] args) throws IOException {
		start();
	}

	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/v1/", ServiceStandIn::places);
		server.createContext("/forecastrss", ServiceStandIn::forecast);
		server.start();
		return server;
	}

	static void places(HttpExchange ex) throws IOException {
		Matcher m = Pattern.compile("places\\.q\\((.*)\\);count=(\\d+)").matcher(ex.getRequestURI().getPath());
		int n = m.find() ? Integer.parseInt(m.group(2)) : 0;
		StringBuilder xml = new StringBuilder("<places>");
		for (String[] p : PLACES)
			if (n > 0 && p[1].replace(" ", "").equalsIgnoreCase(m.group(1))) {
				n--;
				// the code reads admin1's second attribute, by name order, as the state
				xml.append("<place><woeid>" + p[0] + "</woeid><name>" + p[1] + "</name><admin1 code=\"US\" name=\""
						+ p[3] + "\">" + p[3] + "</admin1><admin2>" + p[2] + "</admin2></place>");
			}
		reply(ex, 200, xml.append("</places>").toString());
	}

	static void forecast(HttpExchange ex) throws IOException {
		String q = ex.getRequestURI().getQuery();
		for (String[] p : PLACES)
			if (q != null && Arrays.asList(q.split("&")).contains("w=" + p[0])) {
				// the description is the item's 7th element, its 4th line "Condition, NN C"
				reply(ex, 200, "<rss><channel><item>\n<title>" + p[1] + "</title>\n<lat/>\n<long/>\n<link/>\n<pubDate/>\n"
						+ "<condition/>\n<description>\n" + p[1] + "\nCurrent Conditions:\n" + p[4] + ", " + p[5]
						+ " C\n</description>\n</item></channel></rss>");
				return;
			}
		reply(ex, 404, "");
	}

	static void reply(HttpExchange ex, int status, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}
}
