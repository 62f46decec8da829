# Makes the bundled data (src/main/assets/main.db, fav.db) and the book server's zips; run from the project dir.
import os, sqlite3, zipfile

ASSETS = "src/main/assets"
DB_DIR = "stubs/server/www/file/maktab/db"

BOOKS = "CREATE TABLE \"books\" (\"title\" TEXT, \"content\" TEXT, \"more\" TEXT, \"fav\" INTEGER, \"pay\" INTEGER, \"sub\" INTEGER, \"id\" INTEGER PRIMARY KEY  NOT NULL )"
AUTHORS = "CREATE TABLE \"authors\" (\"name\" TEXT, \"information\" TEXT, \"more\" TEXT, \"birthhigriyear\" INTEGER, \"pay\" INTEGER, \"deathhigriyear\" INTEGER, \"id\" INTEGER PRIMARY KEY  NOT NULL )"
CATEGORIES = "CREATE TABLE \"categories\" (\"title\" TEXT, \"parentid\" INTEGER  NOT NULL, \"catorder\" INTEGER  NOT NULL, \"id\" INTEGER PRIMARY KEY  NOT NULL )"
PAGE = "CREATE TABLE \"page\" (\"title\" TEXT, \"more\" TEXT, \"fav\" INTEGER, \"id\" INTEGER)"
PAGES = "CREATE TABLE \"pages\" (\"page\" TEXT, \"partnumber\" INTEGER  NOT NULL, \"pagenumber\" INTEGER  NOT NULL, \"id\" INTEGER PRIMARY KEY  NOT NULL )"
TITLES = "CREATE TABLE \"titles\" (\"title\" TEXT, \"parentid\" INTEGER  NOT NULL, \"pageid\" INTEGER  NOT NULL, \"id\" INTEGER PRIMARY KEY  NOT NULL )"
DOCSIZE = "CREATE TABLE \"pagestextsearch_docsize\" (\"size\" BLOB, \"docid\" INTEGER PRIMARY KEY)"

CATS = [(1, "Poetry"), (2, "Science"), (3, "History"), (4, "Travel"), (5, "Tales")]

# (id, name, bio, birth, death) in hijri years
AUTHORS_ROWS = [
    (1, "Al-Mutanabbi", "Abu al-Tayyib Ahmad ibn al-Husayn, born in Kufa, the most quoted poet of the Arabic language.\nHe served Sayf al-Dawla in Aleppo and later travelled to Egypt and Persia.", 303, 354),
    (2, "Ibn Khaldun", "Historian and judge born in Tunis.\nHis study of the rise and fall of states opened his universal history.", 732, 808),
    (3, "Omar Khayyam", "Persian mathematician, astronomer and poet of Nishapur.\nHe worked on the calendar and on cubic equations, and is remembered for his quatrains.", 439, 526),
    (4, "Ibn Battuta", "Traveller from Tangier who spent nearly thirty years crossing Africa and Asia.\nHe dictated his journeys on his return to Fez.", 703, 779),
    (5, "Ibn al-Muqaffa", "Secretary and translator of Basra who rendered Persian works into Arabic prose.", 106, 142),
]

# (id, title, content (footnote), more (description), category, author; 0 = none)
BOOKS_ROWS = [
    (1, "The Diwan of al-Mutanabbi", "Arranged by the rhyme letter, following the manuscripts of Aleppo and Cairo.",
     "The collected poems of al-Mutanabbi: praise, pride, lament and wisdom.\nAn Arabic text with full vowel marks.", 1, 1),
    (2, "The Muqaddimah", "The introduction was finished in 779 AH at the castle of Ibn Salama.",
     "The introduction to the universal history: on society, the desert and the city, crafts and sciences.", 3, 2),
    (3, "The Book of Lessons", None,
     "The universal history itself: the Arabs, the Persians and the Berbers, with their states.", 3, 2),
    (4, "The Rubaiyat", "Quatrains attributed to the poet, gathered from several collections.",
     "Short poems of four lines on time, wine and the passing of life.", 1, 3),
    (5, "Treatise on Algebra", "Written for the judge Abu Tahir in Samarqand.",
     "A treatise on the problems of algebra, solving cubic equations by conic sections.", 2, 3),
    (6, "The Travels of Ibn Battuta", "Dictated to Ibn Juzayy, who gave it its rhymed title.",
     "A gift to those who contemplate the wonders of cities and the marvels of travelling.", 4, 4),
    (7, "One Thousand and One Nights", "The frame tale comes from older Persian collections.",
     "Tales told by Shahrazad over a thousand and one nights: merchants, jinn and kings.", 5, 0),
    (8, "Kalila and Dimna", "Translated from Middle Persian around 750 AD.",
     "Fables of two jackals at the court of a lion king, on friendship and deceit.", 5, 5),
]


def fresh(path, version, *creates):
    if os.path.exists(path):
        os.remove(path)
    db = sqlite3.connect(path)
    # Android's SQLiteDatabase keeps the locale here; made up front so nothing has to be written
    db.execute("CREATE TABLE android_metadata (locale TEXT)")
    db.execute("INSERT INTO android_metadata VALUES ('en_US')")
    for c in creates:
        db.execute(c)
    db.execute("PRAGMA user_version=%d" % version)
    return db


def close(db):
    db.commit()
    db.execute("VACUUM")
    db.close()


# Sentences of the book pages (with harakat)
SENT = [
    "الْعِلْمُ نُورٌ يَهْدِي صَاحِبَهُ إِلَى الْخَيْرِ",
    "وَالْكِتَابُ صَدِيقٌ لَا يَخُونُ وَلَا يَمَلُّ",
    "قَالَ الْمُؤَلِّفُ: مَنْ طَلَبَ الْعِلْمَ صَبَرَ عَلَى السَّهَرِ",
    "وَفِي هَذَا الْبَابِ نَذْكُرُ أَخْبَارَ الْمُدُنِ وَالْأَسْوَاقِ",
    "وَكَانَ النَّاسُ يَجْتَمِعُونَ فِي الْمَسْجِدِ بَعْدَ الصَّلَاةِ",
    "وَالْقَمَرُ يُضِيءُ اللَّيْلَ لِلْمُسَافِرِينَ فِي الصَّحْرَاءِ",
    "وَالشِّعْرُ دِيوَانُ الْعَرَبِ، فِيهِ أَيَّامُهُمْ وَأَخْبَارُهُمْ",
    "ثُمَّ رَحَلَ إِلَى بَغْدَادَ وَأَقَامَ بِهَا سَنَةً كَامِلَةً",
    "وَكَتَبَ إِلَى صَدِيقِهِ رِسَالَةً طَوِيلَةً يَصِفُ فِيهَا الْبَحْرَ",
    "وَالْمَاءُ أَصْلُ الْحَيَاةِ، وَبِهِ تَعْمُرُ الْأَرْضُ",
    "وَالْبَادِيَةُ أَقْدَمُ مِنَ الْمَدِينَةِ، وَأَهْلُهَا أَقْرَبُ إِلَى الشَّجَاعَةِ",
    "فَإِذَا اسْتَقَرَّتِ الدَّوْلَةُ كَثُرَتِ الصَّنَائِعُ وَالْعُلُومُ",
]
FOOTNOTE = ('<p>وَقَدْ ذَكَرَ ذَلِكَ غَيْرُ وَاحِدٍ مِنَ الرُّوَاةِ<a class="comment" '
            'title="في بعض النسخ: ذكره جماعة من أهل الأدب.">*</a>.</p>')


def varint(n):
    out = bytearray()
    while True:
        b = n & 0x7F
        n >>= 7
        out.append(b | (0x80 if n else 0))
        if not n:
            return bytes(out)


def book(book_id, heading, n_pages, shift, titles):
    """<id>.sqlite zipped as <id>.zip: pages 1..n_pages, titles, docsize (docid = pages.id)."""
    os.makedirs(DB_DIR, exist_ok=True)
    tmp = "/tmp/%d.sqlite" % book_id
    db = fresh(tmp, 20, PAGES, TITLES, DOCSIZE)
    for n in range(1, n_pages + 1):
        # the heading has no harakat, so a plain search for it finds every page
        html = "<h3>%s %d</h3>" % (heading, n)
        if n == 1:
            html += "<p>بِسْمِ اللَّهِ الرَّحْمَنِ الرَّحِيمِ</p>"
        for k in range(3):
            html += "<p>%s.</p>" % SENT[(n * 3 + k + shift) % len(SENT)]
        if n % 7 == 0:
            html += "<p>حكمة: الصَّبْرُ مِفْتَاحُ الْفَرَجِ.</p>"
        if n == 3:
            html += FOOTNOTE
        db.execute("INSERT INTO pages VALUES (?,?,?,?)", (html, 1, n, n))
        db.execute("INSERT INTO pagestextsearch_docsize VALUES (?,?)", (varint(len(html.split())), n))
    db.executemany("INSERT INTO titles (id, title, parentid, pageid) VALUES (?,?,?,?)", titles)
    close(db)
    with zipfile.ZipFile("%s/%d.zip" % (DB_DIR, book_id), "w", zipfile.ZIP_DEFLATED) as z:
        z.write(tmp, "%d.sqlite" % book_id)
    os.remove(tmp)


def main():
    os.makedirs(ASSETS, exist_ok=True)
    db = fresh(ASSETS + "/main.db", 1, BOOKS, AUTHORS, CATEGORIES)
    db.executemany("INSERT INTO categories (id, title, parentid, catorder) VALUES (?,?,0,?)",
                   [(i, t, i) for i, t in CATS])
    db.executemany("INSERT INTO authors (id, name, information, more, birthhigriyear, pay, deathhigriyear)"
                   " VALUES (?,?,?,'',?,0,?)", AUTHORS_ROWS)
    db.executemany("INSERT INTO books (id, title, content, more, fav, pay, sub) VALUES (?,?,?,?,?,0,?)",
                   BOOKS_ROWS)
    close(db)
    close(fresh(ASSETS + "/fav.db", 1, BOOKS, PAGE))

    # titles: (id, title, parentid, pageid); 2 and 3 have three children, 10 only one
    book(1, "الفصل", 45, 0, [
        (1, "المقدمة", 0, 1), (2, "القسم الأول: في المديح", 0, 2), (3, "القسم الثاني: في الحكمة", 0, 25),
        (4, "الفصل 2", 2, 2), (5, "الفصل 10", 2, 10), (6, "الفصل 18", 2, 18),
        (7, "الفصل 25", 3, 25), (8, "الفصل 33", 3, 33), (9, "الفصل 40", 3, 40),
        (10, "ملحق", 0, 44), (11, "الفصل 44", 10, 44), (12, "الخاتمة", 0, 45)])
    book(2, "الباب", 42, 5, [
        (1, "تمهيد", 0, 1), (2, "الكتاب الأول: في العمران", 0, 3),
        (3, "الباب 3", 2, 3), (4, "الباب 12", 2, 12), (5, "الباب 21", 2, 21),
        (6, "الكتاب الثاني: في الصنائع", 0, 30),
        (7, "الباب 30", 6, 30), (8, "الباب 36", 6, 36), (9, "الباب 42", 6, 42)])


if __name__ == "__main__":
    main()
