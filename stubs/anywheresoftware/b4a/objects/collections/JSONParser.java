// Stand-in for the B4A runtime's JSONParser, over org.json.
package anywheresoftware.b4a.objects.collections;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class JSONParser {
	private String text;

	public void Initialize(String text) {
		this.text = text;
	}

	/** The top object, as a Map of its keys. */
	public Map NextObject() throws JSONException {
		JSONObject o = new JSONObject(text);
		Map m = new Map();
		m.Initialize();
		for (Iterator<String> keys = o.keys(); keys.hasNext();) {
			String key = keys.next();
			// Nested values stay as org.json objects here, whereas the B4A parser turns them into
			// Map and List.
			m.getObject().put(key, o.get(key));
		}
		return m;
	}
}
