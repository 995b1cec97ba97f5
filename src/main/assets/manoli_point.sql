-- manoli_point.db: point holds the one balance row, which every change updates; the first run adds its 100 to 0.
CREATE TABLE point (
	id INTEGER PRIMARY KEY,
	point INTEGER,
	created TEXT,
	modified TEXT
);
CREATE TABLE point_history (
	id INTEGER PRIMARY KEY,
	add_point INTEGER,
	add_type INTEGER,
	campaign_type INTEGER,
	created TEXT
);
INSERT INTO point (id, point) VALUES (1, 0);
