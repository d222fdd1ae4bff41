/*
 * Fetches the weather feed for a woeid and reduces it to short widget strings: the temperature
 * number in current and up to two condition words in desc and desc2. getRss downloads the feed and
 * passes the body to getInfo, which parses it and uses chopString to shorten long words; errors
 * are swallowed, so callers just read the fields.
 */
package tmi.li.weatherwidget;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class WeatherUpdate {
	private String yformat = "u=c";
	private String url = "http://weather.yahooapis.com/forecastrss?";
	public String current;
	public String desc;
	public String desc2;

	public void getRss(String woeid) {
		// Cleared first so a failed request or parse leaves empty strings, not the previous
		// reading.
		current = "";
		desc = "";
		desc2 = "";

		try {

			HttpClient hc = new DefaultHttpClient();
			HttpGet request = new HttpGet(url + "w=" + woeid + "&" + yformat);
			HttpResponse rp = hc.execute(request);
			if (rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				getInfo(EntityUtils.toString(rp.getEntity()));
			}
			hc.getConnectionManager().shutdown();

		} catch (Exception e) {
		}
	}

	public void getInfo(String str) {
		try {

			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			StringReader sr = new StringReader(str);
			InputSource is = new InputSource(sr);
			Document doc = builder.parse(is);
			sr.close();
			String[] sCurrent;
			String buffer;

			NodeList nl = doc.getElementsByTagName("item");

			// Fourth line of the item's description holds "condition, temperature"
			buffer = nl.item(0).getChildNodes().item(13).getChildNodes().item(0)
					.getNodeValue().split("\n")[3];

			// For "Partly Cloudy, 18 C", sCurrent[0] is "Partly Cloudy" and sCurrent[1] is " 18
			// C", so current becomes "18".
			sCurrent = buffer.split(",");

			current = sCurrent[1].trim().split(" ")[0];

			desc = sCurrent[0];

			// Upper case lets chopString remove vowels by replacing capitals; spaces become line
			// breaks so the words can be split apart.
			desc = desc.toUpperCase().replace(" ", "\n");

			sCurrent = desc.split("\n");

			// Only two words are kept: "PARTLY\nCLOUDY" gives desc "PARTLY" and desc2 "CLOUDY",
			// and a third word is dropped.
			if (sCurrent.length > 1) {
				desc = sCurrent[0];
				desc2 = sCurrent[1];

				if (desc.length() > 5) {
					desc = chopString(desc);
				}
				if (desc2.length() > 5) {
					desc2 = chopString(desc2);
				}

			} else {
				if (desc.length() > 5) {
					desc = chopString(desc);
				}
			}

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (Exception e) {

		}
	}

	// Shortens the string by dropping vowels until at most 4 characters remain
	public String chopString(String str) {
		int i = 0, m = str.length();
		// Vowels go in the order A, O, E, I, U, every copy at once, so "CLOUDY" becomes "CLDY".
		// With no vowel left, i counts idle passes and ends the loop once it exceeds the original
		// length, so "PARTLY" stays "PRTLY" at five characters.
		while (str.length() > 4) {

			if (containsChar(str, "a")) {
				str = str.replace("A", "");
			} else if (containsChar(str, "o")) {
				str = str.replace("O", "");
			} else if (containsChar(str, "e")) {
				str = str.replace("E", "");
			} else if (containsChar(str, "i")) {
				str = str.replace("I", "");
			} else if (containsChar(str, "u")) {
				str = str.replace("U", "");
			} else if (++i > m) {
				break;
			}
		}
		return str;
	}

	public boolean containsChar(String str, String ch) {
		if ((str.contains(ch)) || (str.contains(ch.toUpperCase())))
			return true;
		else
			return false;
	}

	/**
	 * Counts in b how many characters of cmp have matched in a row, testing each orig character as
	 * is and in both cases, and returns true once b reaches cmp's length; on a mismatch it gives
	 * up when fewer characters remain than cmp needs.
	 */
	public boolean compareString(String orig, String cmp) {
		int orig_size = orig.length();
		int cmp_size = cmp.length();
		int b = 0;
		final String orig_lower = orig.toLowerCase();
		final String orig_upper = orig.toUpperCase();

		for (int i = 0; i < orig_size; i++) {
			if (orig.charAt(i) == cmp.charAt(b) || orig_lower.charAt(i) == cmp.charAt(b)
					|| orig_upper.charAt(i) == cmp.charAt(b)) {
				b++;
			} else {
				if (orig_size - i < cmp_size) {
					break;

				} else {
					// recheck the current character as a new start
					if (b != 0) {
						b = 0;
						i--;
					}
				}
			}
			if (b == cmp_size)
				return true;
		}
		return false;
	}

}
