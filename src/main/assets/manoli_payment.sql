-- manoli_payment.db: purchases and their results, both empty at first.
CREATE TABLE payment (
	_id INTEGER PRIMARY KEY,
	mkb_code TEXT,
	status TEXT,
	code TEXT,
	pay_time TEXT,
	menu_id TEXT,
	menu_title TEXT,
	pay_price INTEGER,
	created TEXT,
	modified TEXT
);
CREATE TABLE result (
	_id INTEGER PRIMARY KEY,
	mkb_code TEXT,
	status TEXT,
	code TEXT,
	result_data TEXT,
	value TEXT,
	created TEXT,
	modified TEXT
);
