-- manoli.db: app_info starts empty (the first menu update inserts its row), menu and subtitle start with free01.
CREATE TABLE app_info (
	_id INTEGER PRIMARY KEY,
	menu_last_update TEXT,
	created TEXT,
	modified TEXT
);
CREATE TABLE menu (
	_id INTEGER PRIMARY KEY,
	menu_id TEXT,
	menu_title TEXT,
	menu_lead TEXT,
	category_id INTEGER,
	layout_category_id INTEGER,
	input_layout_type INTEGER,
	pay_price INTEGER,
	badge_flg INTEGER,
	exclusive_use_appid TEXT,
	value1 TEXT,
	value2 TEXT,
	value3 TEXT,
	value4 TEXT,
	value5 TEXT,
	created TEXT,
	modified TEXT
);
CREATE TABLE subtitle (
	_id INTEGER PRIMARY KEY,
	menu_id TEXT,
	sub_no INTEGER,
	subtitle TEXT,
	layout_type INTEGER,
	preview_layout_type INTEGER,
	created TEXT,
	modified TEXT
);
INSERT INTO menu (_id, menu_id, menu_title, menu_lead, category_id, layout_category_id, input_layout_type, pay_price, badge_flg, exclusive_use_appid)
	VALUES (0, 'free01', 'あなたの魂', '生年月日から--MEI1--さんの魂のかたちを読み解きます。', 101, 2, 1, 0, 1, '');
INSERT INTO subtitle (_id, menu_id, sub_no, subtitle, layout_type, preview_layout_type)
	VALUES (0, 'free01', 1, '--MEI1--さんの魂のかたち', 23, 23);
INSERT INTO subtitle (_id, menu_id, sub_no, subtitle, layout_type, preview_layout_type)
	VALUES (1, 'free01', 2, '--MEI1--さんの今の運気', 3, 3);
INSERT INTO subtitle (_id, menu_id, sub_no, subtitle, layout_type, preview_layout_type)
	VALUES (2, 'free01', 3, '--MEI1--さんに幸運が訪れる日', 25, 25);
INSERT INTO subtitle (_id, menu_id, sub_no, subtitle, layout_type, preview_layout_type)
	VALUES (3, 'free01', 4, '--MEI1--さんへのメッセージ', 22, 22);
