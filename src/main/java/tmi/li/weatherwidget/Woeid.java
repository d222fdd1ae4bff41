/*
 * Looks up to five places matching a city name and stores each as a comma-joined string in woeid,
 * which the configure screen lists and splits at the first comma to get the woeid. getRss builds
 * the query and passes the response body to getInfo, which fills the array by element order.
 */
package tmi.li.weatherwidget;

import android.util.Log;

import java.io.StringReader;
import java.net.URLEncoder;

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

public class Woeid {
	private String appid = "YOUR_YAHOO_APP_ID";
	public String[] woeid = new String[5];

	public void getRss(String city) {
		// A fresh array on each call keeps entries from an earlier search from lingering; unfilled
		// slots stay null.
		woeid = new String[5];
		// Spaces are removed before encoding, so "New York" is sent as "NewYork".
		city = city.replace(" ", "");
		try {
			Log.d("Woeid", "getRss(" + city + ")");
			HttpClient hc = new DefaultHttpClient();
			HttpGet request = new HttpGet(
					"http://where.yahooapis.com/v1/places.q(" + URLEncoder.encode(city, "UTF-8") + ");count=5?"
							+ "appid=" + appid);
			HttpResponse rp = hc.execute(request);
			if (rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				getInfo(EntityUtils.toString(rp.getEntity()));
			}
			hc.getConnectionManager().shutdown();

		} catch (Exception e) {
		}
	}

	// Fills woeid[] with "woeid,admin2,admin1" entries for each place found
	public void getInfo(String str) {
		try {
			Log.d("getInfo", str);
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			StringReader sr = new StringReader(str);
			InputSource is = new InputSource(sr);
			Document doc = builder.parse(is);
			sr.close();
			int i;
			NodeList nl = doc.getElementsByTagName("woeid");

			// The i-th woeid, admin2 and admin1 elements are joined into the same slot, so they
			// line up only by document order.
			for (i = 0; i < nl.getLength(); i++) {
				woeid[i] = nl.item(i).getChildNodes().item(0).getNodeValue();
			}
			nl = doc.getElementsByTagName("admin2");

			for (i = 0; i < nl.getLength(); i++) {
				woeid[i] += "," + nl.item(i).getChildNodes().item(0).getNodeValue();
			}

			nl = doc.getElementsByTagName("admin1");

			for (i = 0; i < nl.getLength(); i++) {
				// admin1 contributes the value of its second attribute, not its text.
				woeid[i] += ","
						+ nl.item(i).getAttributes().item(1).getNodeValue();
			}

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (Exception e) {

		}
	}
}
