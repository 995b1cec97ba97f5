package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stub API server that stands in for the app's servers (see ApiServer).
 * The menu catalogue, read once from /stubs/catalogue.json on the class path (stubs/data).
 */
public final class Catalogue {

	private static final Map<String, Object> DATA = load();

	private Catalogue() {
	}

	/** The catalogue's date: info's menu_last_update. */
	public static String date() {
		return (String) DATA.get("date");
	}

	/** The body of menu.html: control (tags in catalogue order) and one entry per menu. */
	public static String menuJson() {
		List<Object> list = new ArrayList<Object>();
		StringBuilder tags = new StringBuilder();
		for (Map<String, Object> m : menus()) {
			if (tags.length() > 0) {
				tags.append('/');
			}
			tags.append(str(m, "menu_id"));
		}
		Map<String, Object> control = new LinkedHashMap<String, Object>();
		control.put("name", "control");
		control.put("error", "0");
		control.put("msg", "");
		control.put("tags", tags.toString());
		control.put("menu_msg", DATA.get("menu_msg"));
		control.put("tokusyu_image_url", DATA.get("tokusyu_image_url"));
		list.add(control);

		for (Map<String, Object> m : menus()) {
			String body = Json.obj(
					"MENU_ID", str(m, "menu_id"),
					"MENU_TITLE", str(m, "menu_title"),
					"MENU_LEAD", str(m, "menu_lead"),
					"CATEGORY_ID", str(m, "category_id"),
					"LAYOUT_CATEGORY_ID", str(m, "layout_category_id"),
					"INPUT_LAYOUT_TYPE", str(m, "input_layout_type"),
					"PAY_PRICE", str(m, "pay_price"),
					"BADGE_FLG", str(m, "badge_flg"),
					"EXCLUSIVE_USE_APPID", str(m, "exclusive_use_appid"));
			List<Object> subtitles = new ArrayList<Object>();
			for (Map<String, Object> s : subtitles(m)) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("SUB_NO", str(s, "sub_no"));
				row.put("SUBTITLE", str(s, "subtitle"));
				row.put("LAYOUT_TYPE", str(s, "layout_type"));
				row.put("PREVIEW_LAYOUT_TYPE", str(s, "preview_layout_type"));
				subtitles.add(row);
			}
			Map<String, Object> entry = new LinkedHashMap<String, Object>();
			entry.put("name", str(m, "menu_id"));
			entry.put("body", body);
			entry.put("subtitle", Json.write(subtitles));
			list.add(entry);
		}
		Map<String, Object> doc = new LinkedHashMap<String, Object>();
		doc.put("jsondata", list);
		return Json.write(doc);
	}

	/** The menu with this id, or null. */
	static Map<String, Object> menu(String id) {
		for (Map<String, Object> m : menus()) {
			if (m.get("menu_id").equals(id)) {
				return m;
			}
		}
		return null;
	}

	/** A top-level text of the catalogue, e.g. campaign_1. */
	static String get(String key) {
		return (String) DATA.get(key);
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> subtitles(Map<String, Object> menu) {
		return (List<Map<String, Object>>) menu.get("subtitles");
	}

	/** A field as text: numbers without a fraction, an absent field as "". */
	static String str(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v == null ? "" : v.toString();
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> menus() {
		return (List<Map<String, Object>>) DATA.get("menus");
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> load() {
		try (InputStream in = Catalogue.class.getResourceAsStream("/stubs/catalogue.json")) {
			return (Map<String, Object>) Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
