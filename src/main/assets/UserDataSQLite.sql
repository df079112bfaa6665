-- The user database databases/UserDataSQLite.db, which the web part creates and UserDataService writes into.
CREATE TABLE notes (user TEXT, text_content TEXT, audio_content TEXT, image_content TEXT, product_id INTEGER, notification_id INTEGER, notification_time TEXT, last_modified TEXT);
CREATE TABLE favorites (user TEXT, product_id INTEGER);
CREATE TABLE therafox_checks (user TEXT, product_id INTEGER);
