-- manoli_notice.db: notices keyed by their info id, empty at first.
CREATE TABLE notice (
	id INTEGER PRIMARY KEY,
	title TEXT,
	message TEXT,
	read_flg INTEGER,
	created TEXT,
	modified TEXT
);
