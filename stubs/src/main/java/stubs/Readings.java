package stubs;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Part of the stub API server that stands in for the app's servers (see ApiServer).
 * Readings for result.html, computed from the persons sent and the catalogue, and kept in memory
 * under their request id for recovery/<id>.
 */
public final class Readings {

	private static final Map<String, String> RESULTS = new ConcurrentHashMap<String, String>();
	private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis());
	private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);

	/** Soul 1..9 (drawable soul_<n>_2x). */
	private static final String[] SOULS = {"太陽", "月", "炎", "水", "大樹", "黄金", "大地", "風", "星"};
	/** Aura 1..5 (drawable aura_0<n>_2x, same colours). */
	private static final String[] AURAS = {"赤", "青", "緑", "金色", "紫"};
	private static final String[] TRAITS = {"まっすぐな情熱家", "やさしい癒し手", "気高い挑戦者", "しなやかな調和の人", "粘り強い努力家", "華やかな人気者", "頼れる支え手", "自由な旅人", "夢を描く理想家"};
	private static final String[] PHRASES = {
		"思いがけない人があなたの力になってくれます",
		"素直な気持ちを伝えることで道が開けます",
		"少し離れた場所に大切な縁が待っています",
		"昔からの友人が幸運を運んできてくれます",
		"小さな約束を守ることで信頼が深まります",
		"新しい習慣を始めると運気が大きく動きます"};
	private static final String[] ADVICE = {
		"自分の直感を信じて進むと良いでしょう。",
		"身近な人への感謝を言葉にしてみましょう。",
		"朝の時間を大切にすると運気が整います。",
		"迷ったときは明るい色を身につけましょう。",
		"焦らずに一歩ずつ進むことが幸せへの近道です。",
		"新しい出会いの場に積極的に出かけましょう。"};

	private Readings() {
	}

	/**
	 * The body of result.html. params: query and form fields merged, already form-decoded once.
	 */
	public static String result(Map<String, String> params) {
		String ttime = params.get("ttime");
		LocalDate today = ttime != null && ttime.matches("\\d{14}") ? date(ttime.substring(0, 8)) : null;
		if (today == null || !accessKey(ttime).equals(params.get("key"))) {
			return error("1", "アクセスキーが正しくありません。");
		}
		String menuId = params.get("menu_id");
		Map<String, Object> menu = Catalogue.menu(menuId);
		if (menu == null) {
			return error("2", "指定のメニューは存在しません。");
		}
		Person p1 = Person.of(params, "1");
		if (p1 == null) {
			return error("3", "あなたの情報に入力の誤りがあります。");
		}
		Person p2 = null;
		if (Catalogue.str(menu, "input_layout_type").equals("2")) {
			p2 = Person.of(params, "2");
			if (p2 == null) {
				return error("3", "あの人の情報に入力の誤りがあります。");
			}
		}

		String id = "r" + SEQ.incrementAndGet();
		List<Object> list = new ArrayList<Object>();
		Map<String, Object> control = ApiServer.control();
		control.put("menu", menuId);
		control.put("request", id);
		control.put("campaign_1", Catalogue.get("campaign_1"));
		control.put("campaign_2", Catalogue.get("campaign_2"));
		list.add(control);

		list.add(section("menu", Json.obj(
				"MENU_TITLE", Catalogue.str(menu, "menu_title"),
				"MENU_LEAD", Catalogue.str(menu, "menu_lead"),
				"CATEGORY_ID", Catalogue.str(menu, "category_id"),
				"PAY_PRICE", Catalogue.str(menu, "pay_price"),
				"INPUT_LAYOUT_TYPE", Catalogue.str(menu, "input_layout_type"),
				"NEXT_MENU_LEAD", names(Catalogue.str(menu, "next_menu_lead"), p1, p2),
				"NEXT_MENU", Catalogue.str(menu, "next_menu"))));

		String msg = names(Catalogue.str(menu, "message"), p1, p2) + "<br>" + p1.intro();
		if (p2 != null) {
			msg += "<br>" + p2.intro();
		}
		list.add(section("message", Json.obj("MSG", msg)));

		List<Object> persons = new ArrayList<Object>();
		persons.add(p1.json("1"));
		if (p2 != null) {
			persons.add(p2.json("2"));
		}
		list.add(section("person", Json.write(persons)));

		// body0 renders nothing: the paid and history pages start at body1.
		list.add(section("body0", Json.obj("LAYOUT_TYPE", "0")));
		int n = 1;
		for (Map<String, Object> sub : Catalogue.subtitles(menu)) {
			list.add(section("body" + n++, Json.write(body(menu, sub, p1, p2, today))));
		}

		String text = ApiServer.envelope(list);
		RESULTS.put(id, text);
		return text;
	}

	/** The body of recovery/<id>: the reading kept under that id, or an error. */
	public static String recovery(String id) {
		String text = id == null ? null : RESULTS.get(id);
		if (text == null) {
			return error("1", "指定の鑑定結果は見つかりません。");
		}
		return text;
	}

	/** The rule of the app's UranaiAPI.getAccessKey: digit sum, re-summed while above two digits. */
	private static String accessKey(String num) {
		int n = 0;
		for (int k = 0; k < num.length(); k++) {
			n += num.charAt(k) - '0';
		}
		while (n >= 100) {
			int sum = 0;
			for (char c : Integer.toString(n).toCharArray()) {
				sum += c - '0';
			}
			n = sum;
		}
		return String.valueOf(n);
	}

	/** One body block for a subtitle, by its layout type (ResultLayoutUtils). */
	private static Map<String, Object> body(Map<String, Object> menu, Map<String, Object> sub, Person p1, Person p2, LocalDate today) {
		int type = Integer.parseInt(Catalogue.str(sub, "layout_type"));
		String subtitle = names(Catalogue.str(sub, "subtitle"), p1, p2);
		int h = Math.floorMod(Objects.hash(Catalogue.str(menu, "menu_id"), Catalogue.str(sub, "sub_no"),
				p1.key(), p2 == null ? "" : p2.key()), 100000);
		String who = p2 == null ? p1.mei + "さん" : p1.mei + "さんと" + p2.mei + "さん";
		String advice = SOULS[p1.soul - 1] + "の魂を持つ" + p1.mei + "さんは、" + ADVICE[h % ADVICE.length];
		Map<String, Object> b = new LinkedHashMap<String, Object>();
		b.put("SUBTITLE", subtitle);
		b.put("LAYOUT_TYPE", String.valueOf(type));
		String value;
		String msg;
		switch (type) {
		case 21:
		case 22: {
			// A teaser for another menu: its first reading block, computed for the same persons.
			Map<String, Object> link = Catalogue.menu(Catalogue.str(sub, "link"));
			Map<String, Object> first = null;
			for (Map<String, Object> s : Catalogue.subtitles(link)) {
				String t = Catalogue.str(s, "layout_type");
				if (first == null && !t.equals("21") && !t.equals("22") && !t.equals("28")) {
					first = s;
				}
			}
			Map<String, Object> inner = body(link, first, p1, p2, today);
			b.put("SUBTITLE", inner.get("SUBTITLE"));
			b.put("MENU_ID", Catalogue.str(link, "menu_id"));
			b.put("CATEGORY_ID", Catalogue.str(link, "category_id"));
			b.put("MENUTITLE", Catalogue.str(link, "menu_title"));
			b.put("VALUE", type == 21 ? inner.get("VALUE") : String.valueOf(1 + (p1.soul - 1) % 5));
			b.put("MSG", inner.get("MSG"));
			return b;
		}
		case 28:
			b.put("CATEGORY_ID", Catalogue.str(menu, "category_id"));
			return b;
		case 3:
			int pct = 30 + h % 70;
			value = String.valueOf(pct);
			msg = "「" + subtitle + "」を数値で表しました。--CUT--" + pct + "%。"
					+ (pct >= 80 ? "とても強い追い風が吹いています。" : pct >= 55 ? "穏やかで安定した流れです。" : "焦らず少しずつ進みましょう。") + advice;
			break;
		case 4:
		case 24:
			boolean yes = h % 2 == 0;
			value = type == 4 ? (yes ? "YES" : "NO") : (yes ? "Y" : "N");
			msg = who + "への答えが出ました。--CUT--答えは「" + (yes ? "はい" : "いいえ") + "」です。" + advice;
			break;
		case 5:
			value = PHRASES[h % PHRASES.length];
			msg = "「" + subtitle + "」を読み解きました。--CUT--" + value + "。" + advice;
			break;
		case 23:
			value = TRAITS[(p1.soul + (p2 == null ? 0 : p2.soul) + h) % TRAITS.length];
			msg = who + "の本質を読み解きました。--CUT--" + who + "は「" + value + "」。" + advice;
			break;
		case 25: {
			LocalDate d = today.plusDays(30 + h % 300);
			value = d.getYear() + "/" + d.getMonthValue() + "/" + d.getDayOfMonth();
			msg = who + "にとって大切な日が見えました。--CUT--" + d.getYear() + "年" + d.getMonthValue() + "月" + d.getDayOfMonth() + "日頃です。" + advice;
			break;
		}
		case 26: {
			LocalDate d = today.plusMonths(1 + h % 18);
			value = d.getYear() + "/" + d.getMonthValue();
			msg = who + "の転機の時期が見えました。--CUT--" + d.getYear() + "年" + d.getMonthValue() + "月頃に訪れます。" + advice;
			break;
		}
		case 27: {
			int aura = 1 + h % AURAS.length;
			value = "aura/0" + aura;
			msg = who + "のオーラの色が見えました。--CUT--" + AURAS[aura - 1] + "に輝いています。" + advice;
			break;
		}
		default:
			return b;
		}
		b.put("VALUE", value);
		b.put("MSG", msg);
		return b;
	}

	/** Fills the app's name placeholders; without a second person, "あの人". */
	private static String names(String text, Person p1, Person p2) {
		text = text.replace("--SEI1--", p1.sei).replace("--MEI1--", p1.mei);
		if (p2 == null) {
			return text.replace("--SEI2--", "").replace("--MEI2--さん", "あの人").replace("--MEI2--", "あの人");
		}
		return text.replace("--SEI2--", p2.sei).replace("--MEI2--", p2.mei);
	}

	private static Map<String, Object> section(String name, String body) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("name", name);
		m.put("body", body);
		return m;
	}

	private static String error(String code, String msg) {
		Map<String, Object> control = ApiServer.control();
		control.put("error", code);
		control.put("msg", msg);
		return ApiServer.envelope(List.of(control));
	}

	private static LocalDate date(String yyyyMMdd) {
		try {
			return LocalDate.parse(yyyyMMdd, YMD);
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	/** One person of the request (suffix 1 or 2). */
	private static final class Person {
		String sei;
		String mei;
		String bymd;
		LocalDate birthday;
		String sex;
		int soul;

		/** Null when the name, birthday or sex is missing or wrong. */
		static Person of(Map<String, String> params, String n) {
			Person p = new Person();
			p.sei = name(params.get("surname" + n));
			p.mei = name(params.get("givenname" + n));
			p.bymd = params.get("bymd" + n);
			p.birthday = p.bymd == null || !p.bymd.matches("\\d{8}") ? null : date(p.bymd);
			p.sex = params.get("sex" + n);
			if (p.sei.isEmpty() || p.mei.isEmpty() || p.birthday == null || !("m".equals(p.sex) || "f".equals(p.sex))) {
				return null;
			}
			// The soul: the birthday's digits summed down to one digit, 1..9.
			int sum = 0;
			for (char c : p.bymd.toCharArray()) {
				sum += c - '0';
			}
			p.soul = 1 + (sum - 1) % 9;
			return p;
		}

		/** The app URL-encodes names before the form encoding, so they are decoded once more. */
		private static String name(String s) {
			if (s == null) {
				return "";
			}
			try {
				return URLDecoder.decode(s, StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				return s;
			}
		}

		String key() {
			return sei + "/" + mei + "/" + bymd + "/" + sex;
		}

		String intro() {
			return sei + mei + "さんは<span style='color : #cc3366'>" + SOULS[soul - 1] + "の魂</span>の持ち主です。";
		}

		Map<String, Object> json(String no) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("person", no);
			m.put("SEI", sei);
			m.put("MEI", mei);
			m.put("BIRTH_DAY", String.format("%d年%02d月%02d日", birthday.getYear(), birthday.getMonthValue(), birthday.getDayOfMonth()));
			m.put("SEX", sex.equals("m") ? "男性" : "女性");
			m.put("SOUL", String.valueOf(soul));
			return m;
		}
	}
}
