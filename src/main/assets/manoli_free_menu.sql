-- manoli_free_menu.db: free menus already read, empty at first.
CREATE TABLE read_free_menu (
	id INTEGER PRIMARY KEY,
	menu_id TEXT,
	created TEXT
);
