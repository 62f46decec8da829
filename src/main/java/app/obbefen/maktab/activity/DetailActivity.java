/*
 * Shows one book's details from the local books database, picked by the int extra flower_name, and
 * lets the user favorite it, share it and download its readable content. Reading needs a per-book
 * SQLite file in the app's databases folder. When that file is absent, DownloadTask fetches
 * <id>.zip over HTTP and hands it to Decompress, which extracts it beside the zip, deletes the
 * archive and calls refreshDownloadState; that method opens ReadActivity once <id>.sqlite exists.
 * zipFile, dbFile and flower are set in onCreate and read by both tasks, deleteFiles and
 * refreshDownloadState, so onCreate must run before any of them. loadAuthor is posted to run
 * shortly after onCreate and fills the author card, the author's other books and up to thirty
 * random suggestions.
 */
package app.obbefen.maktab.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Layout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.obbefen.maktab.R;
import app.obbefen.maktab.db.DBAdapter;
import app.obbefen.maktab.db.DBAdapter_Author;
import app.obbefen.maktab.db.DBAdapter_Fav;
import app.obbefen.maktab.db.Sh_Flower;
import app.obbefen.maktab.lib.MaterialColorPalette;
import app.obbefen.maktab.rv.RecyclerViewAdapter_Autor;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class DetailActivity extends AppCompatActivity{

    public TextView titleView;
    public TextView moreText;
    public TextView contentText;
    public TextView toolbarTitle;
    public ImageView avatarImage;
    public ImageView backButton;
    public ImageView shareButton;
    public ImageView likeButton;
    public CardView readCard;
    public CardView deleteCard;
    public String flowerId;
    public Sh_Flower flower;
    /**
     * Archive downloaded for this book, named <id>.zip in the databases folder. DownloadTask
     * writes it, Decompress reads it, and it is removed after extraction or by deleteFiles.
     */
    public File zipFile;
    /**
     * Extracted per-book database, <id>.sqlite, stored beside the zip. Whether this file exists
     * alone decides if Read opens the reader or starts a download, and whether the delete card
     * shows.
     */
    public File dbFile;
    /**
     * Kept so that the progress dialog's Cancel button can cancel the running download through
     * this field.
     */
    public DownloadTask downloadTask;
    /**
     * Mirrors whether the favorites database holds this book. After each toggle it is read again
     * from the database rather than flipped locally.
     */
    public boolean isFavatite = false;
    public DBAdapter dbAdapter;
    public DBAdapter_Fav favAdapter;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Changes such as rotation would otherwise bring back the system language, so the saved locale
     * is applied again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLocale();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        getSharedPreferences("save_reading", Context.MODE_PRIVATE);

        updateLocale();
        // The book id arrives as an int extra under flower_name and is 0 when the extra is
        // missing.
        int bookId = getIntent().getIntExtra("flower_name", 0);
        dbAdapter = new DBAdapter(this);
        favAdapter = new DBAdapter_Fav(this);
        dbAdapter.open();
        // Reads the book row with that id. The code then moves to the first row and copies its
        // columns, so it expects the row to exist.
        Cursor c = dbAdapter.database.query(true, "books", dbAdapter.columnNames, "id == '" + bookId + "' ", null, null, null,
                null, null);
        Sh_Flower flower = new Sh_Flower();
        if (c != null) {
            c.moveToFirst();
            flower.id = c.getInt(c.getColumnIndex("id"));
            flower.title = c.getString(c.getColumnIndex("title"));
            flower.content = c.getString(c.getColumnIndex("content"));
            flower.more = c.getString(c.getColumnIndex("more"));
            flower.fav = c.getInt(c.getColumnIndex("fav"));
            flower.pay = c.getInt(c.getColumnIndex("pay"));
            flower.subId = c.getInt(c.getColumnIndex("sub"));
        }
        c.close();

        // Stored on the field because the click handlers, both download tasks and loadAuthor read
        // the book through this.flower.
        this.flower = flower;
        // The main database is closed right after the read, and loadAuthor opens its own adapters
        // later.
        dbAdapter.dbHelper.close();

        titleView = findViewById(R.id.text1);
        moreText = findViewById(R.id.text2);
        contentText = findViewById(R.id.text3);
        toolbarTitle = findViewById(R.id.tvtoolbar);
        avatarImage = findViewById(R.id.avatars);
        backButton = findViewById(R.id.backbtn);
        readCard = findViewById(R.id.Readbtn);
        deleteCard = findViewById(R.id.deletebtn);
        shareButton = findViewById(R.id.sharebtn);
        likeButton = findViewById(R.id.likebtn);

        // String form of the id, used to build the cover image URL.
        flowerId = Integer.toString(flower.id);

        // Both paths are built from the book id: id 42 gives 42.zip and 42.sqlite under
        // /data/data/<package>/databases/. Decompress extracts into this same folder, so the
        // archive is expected to contain a file named after the id.
        zipFile = new File("/data/data/" + getPackageName() + "/databases/" + flower.id + ".zip");
        dbFile = new File("/data/data/" + getPackageName() + "/databases/" + flower.id + ".sqlite");

        titleView.setText(flower.title);
        toolbarTitle.setText(flower.title);
        moreText.setText(flower.more);
        // When content is present, the text shows inline and a tap on the detail card opens it in
        // full in a bottom sheet. Without content, the view is hidden and no tap handler is set.
        if (flower.content != null && !flower.content.isEmpty()) {
            contentText.setText(flower.content);

            findViewById(R.id.card_detail).setOnClickListener(view -> {

                BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
                bottomSheetDialog.setContentView(R.layout.bottom_card_name);
                ImageView shareBtn = bottomSheetDialog.findViewById(R.id.appbar_share);
                ImageView closeBtn = bottomSheetDialog.findViewById(R.id.appbar_back);
                TextView textcc1 = bottomSheetDialog.findViewById(R.id.textcc1);
                TextView textcc2 = bottomSheetDialog.findViewById(R.id.textcc2);
                TextView textcc3 = bottomSheetDialog.findViewById(R.id.textcc3);

                // The sheet layout is shared with the author biography. Here the second line and
                // both toolbar buttons are hidden, leaving only the heading and the text.
                textcc2.setVisibility(View.GONE);
                closeBtn.setVisibility(View.GONE);
                shareBtn.setVisibility(View.GONE);
                textcc1.setText(R.string.footnote);
                textcc3.setText(flower.content);

                // Inter-word justification exists only from Android O, so older versions keep the
                // default alignment.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    textcc3.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
                }

                bottomSheetDialog.show();
            });
        } else  {
            contentText.setVisibility(View.GONE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            moreText.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }

        // The cover image is fetched by book id from the remote pic folder. The bg drawable shows
        // until the image arrives, or stays if loading fails.
        Glide.with(this).load("https://dl.bookstore.example/file/maktab/pic/" + flowerId + ".jpg")
                .placeholder(R.drawable.bg)
                .into(avatarImage);

        YoYo.with(Techniques.FadeIn).duration(500).playOn(avatarImage);

        // The delete card is visible only when the extracted database is already on disk.
        if (dbFile.exists()) {
            deleteCard.setVisibility(View.VISIBLE);
        } else {
            deleteCard.setVisibility(View.GONE);
        }

        readCard.setOnClickListener(view -> {

            if (dbFile.exists()) {
                openReader();
            } else{

                // A download starts only when an active network reports itself connected.
                // Otherwise a snackbar says so and nothing is written.
                ConnectivityManager nm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = nm.getActiveNetworkInfo();
                boolean isInternet = networkInfo != null && networkInfo.isConnected();
                if (isInternet) {
                    // A new task is created on each tap, because an AsyncTask can be executed only
                    // once. The URL ends with the book id and .zip.
                    downloadTask = new DownloadTask(DetailActivity.this);
                    downloadTask.execute("https://dl.bookstore.example/file/maktab/db/" + flower.id + ".zip");
                } else {
                    Snackbar.make(view, R.string.internet, Snackbar.LENGTH_SHORT).show();
                }

            }

        });

        // The initial favorite state is read once here, and the adapter is opened and closed
        // around each use.
        favAdapter.open();
        isFavatite = favAdapter.isFav(flower.id);
        favAdapter.dbHelper.close();

        if (!isFavatite){
            likeButton.setImageResource(R.drawable.ic_favorite_border_black_24dp);
        }
        else {
            likeButton.setImageResource(R.drawable.ic_favorite_black_24dp);
        }

        likeButton.setOnClickListener(view -> {
            favAdapter.open();
            // toggle: insert the book when it is not stored yet, otherwise remove it
            Cursor stored = favAdapter.database.query("books", favAdapter.columnNames, "id == " + flower.id, null, null, null, null);
            boolean absent = stored.getCount() <= 0;
            stored.close();
            if (absent) {
                // Every book field is copied into the favorites table, so the entry can be listed
                // without the main database.
                ContentValues values = new ContentValues();
                values.put("sub", flower.subId);
                values.put("id", flower.id);
                values.put("content", flower.content);
                values.put("pay", flower.pay);
                values.put("fav", flower.fav);
                values.put("more", flower.more);
                values.put("title", flower.title);
                favAdapter.database.insert("books", null, values);
            } else {
                // The pattern has no wildcards, so LIKE '42' matches only the id 42.
                favAdapter.database.delete("books", "id LIKE '" + flower.id + "'", null);
            }

            // The icon and message follow the state read back from the database, not the branch
            // just taken, so they show what was actually stored.
            isFavatite = favAdapter.isFav(flower.id);
            favAdapter.dbHelper.close();

            if (!isFavatite){
                likeButton.setImageResource(R.drawable.ic_favorite_border_black_24dp);
                Snackbar.make(view, "Remove from Favorite List", Snackbar.LENGTH_SHORT).show();
            } else
            {
                likeButton.setImageResource(R.drawable.ic_favorite_black_24dp);
                Snackbar.make(view, "Add to Favorite List", Snackbar.LENGTH_SHORT).show();
            }
            YoYo.with(Techniques.RubberBand).duration(800).playOn(likeButton);
        });


        shareButton.setOnClickListener(v -> {
            String sharetitle = flower.title;

            // The shared text is a header line, a blank line, the book title, a blank line, then
            // the store link.
            String shareHeader = "المكتبة الشاملة" + "\n\n";

            String linkStore = "https://play.google.com/store/apps/details?id=com.example.library";

            String shareBody = shareHeader + sharetitle + "\n\n" + linkStore;

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getTitle());
            startActivity(Intent.createChooser(sharingIntent, "share"));

            YoYo.with(Techniques.RubberBand).duration(800).playOn(shareButton);
        });

        backButton.setOnClickListener(v -> onBackPressed());

        // Only the extracted database is removed here; a leftover zip stays. Because dbFile is
        // gone, the next Read tap downloads again.
        deleteCard.setOnClickListener(view -> {

            if (dbFile.exists()) {
                dbFile.delete();
            }
            YoYo.with(Techniques.RubberBand).duration(800).playOn(deleteCard);
            deleteCard.setVisibility(View.GONE);
        });

        // Saves this book's id under bookmark in obbefen_prefs, the same preferences file that
        // updateLocale reads.
        getSharedPreferences("obbefen_prefs", MODE_PRIVATE).edit().putInt("bookmark", flower.id).apply();

        // The ad card starts hidden and appears only in onAdLoaded; every other listener callback
        // hides it again.
        CardView cardView = findViewById(R.id.card_ad);
        cardView.setVisibility(View.GONE);
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        AdView bannerAd = new AdView(this);
        bannerAd.setAdSize(AdSize.BANNER);
        bannerAd.setAdUnitId(getString(R.string.banner_ad));

        adView.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                cardView.setVisibility(View.GONE);
            }

            @Override
            public void onAdClosed() {
                cardView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                cardView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
                cardView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {
                cardView.setVisibility(View.GONE);
            }

            @Override
            public void onAdClicked() {
                cardView.setVisibility(View.GONE);
            }
        });

        // Deferred by 50 ms on the main thread, so onCreate returns and the main details draw
        // before the author and suggestion lists are queried.
        new Handler().postDelayed(this::loadAuthor, 50);

    }

    @Override
    public void onResume() {
        super.onResume();
        updateLocale();
    }

    @Override
    public void onStart() {
        super.onStart();
        updateLocale();
    }

    /**
     * Reads the language code stored under loc, with en as the default, and makes it the JVM
     * default locale. It then pushes the locale into both the base context's resources and the
     * activity's resources.
     */
    public final void updateLocale() {
        SharedPreferences sp = getSharedPreferences("obbefen_prefs", MODE_PRIVATE);
        String userLocale = sp.getString("loc", "en");

        Locale locale = new Locale(userLocale);
        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.locale = locale;

        getBaseContext().getResources().updateConfiguration(
            config, getBaseContext().getResources().getDisplayMetrics()
        );

        // The activity configuration takes its layout direction from the same locale, so a
        // right-to-left language flips the layout. setLayoutDirection exists only from API 17.
        Configuration configuration = this.getResources().getConfiguration();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(new Locale(userLocale));
        }

        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    /**
     * Downloads the book zip into zipFile on a background thread, keeping a progress dialog and a
     * partial wake lock active meanwhile. doInBackground returns null on success and an error text
     * on failure. onPostExecute then either starts Decompress or removes the files. As an inner
     * class it reads zipFile, flower and downloadTask straight from the activity.
     */
    @SuppressLint("StaticFieldLeak")
    public class DownloadTask extends AsyncTask<String, Integer, String> {

        public Context context;
        public PowerManager.WakeLock wakeLock;
        public ProgressDialog progressDialog;
        /**
         * Byte length reported by the server, or -1 when unknown. It is set on the background
         * thread and read by onProgressUpdate to format the size text.
         */
        public int contentLength;
        /**
         * Makes sure the size text is formatted only once, on the first progress update.
         */
        public boolean firstProgress = true;

        /**
         * The dialog stays indeterminate until the first percentage arrives. It is also
         * non-cancelable, so only its Cancel button ends the download.
         */
        public DownloadTask(Context context) {
            this.context = context;

            progressDialog = new ProgressDialog(this.context);
            progressDialog.setTitle(getString(R.string.download_book));
            progressDialog.setMessage(getString(R.string.file_size) + " ...");
            progressDialog.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.cancel),
                (dialog, which) -> {
                    // Cancel asks the task to stop with interruption, then removes any partial zip
                    // or database and refreshes the delete card.
                    downloadTask.cancel(true);
                    deleteFiles(DetailActivity.this);
                    refreshDownloadState();
                });
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            String error = null;

            try {
                // Only the first argument is used as the download URL.
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                contentLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                output = new FileOutputStream(zipFile);

                // Copies the stream in 4096-byte chunks and checks for cancellation before each
                // chunk is written.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop when the task was cancelled
                    if (isCancelled()) {
                        input.close();
                        // On cancellation null is returned, but AsyncTask then runs onCancelled
                        // instead of onPostExecute, so this null is never read as success.
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (contentLength > 0) {
                        // The percentage is computed in long arithmetic: 500,000 of 2,000,000
                        // bytes gives 25. Without a known length no progress is published, and the
                        // dialog stays indeterminate.
                        int progress = (int) (total * 100 / contentLength);
                        publishProgress(progress);
                    }
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any failure, such as a malformed URL or an I/O error, becomes the returned text.
                // The partial zip stays until onPostExecute deletes it.
                error = e.toString();
            } finally {
                // Closing in finally releases the file and the connection on both the success and
                // the error paths; a failure while closing is ignored.
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ignored) {
                }

                if (connection != null) {
                    connection.disconnect();
                }
            }
            return error;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // keep the CPU running while the file is downloaded
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, DownloadTask.class.getName());
            // two hours at most
            wakeLock.acquire(7200000L);
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // The first update switches the dialog from its indeterminate state to a bar running
            // from 0 to 100.
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgress(progress[0]);
            if (firstProgress) {
                firstProgress = false;
                String hrSize;
                // The size uses the largest unit whose value is above 1. For example, 3,145,728
                // bytes gives k 3072 and m 3 with g below 1, so the text is 3.00 plus the mb
                // string. Exactly 1024 bytes shows as 1024.00 bytes, because k is then not above
                // 1.
                double k = contentLength / 1024.0;
                double m = k / 1024.0;
                double g = m / 1024.0;
                double t = g / 1024.0;
                DecimalFormat dec = new DecimalFormat("0.00");
                if (t > 1) {
                    hrSize = dec.format(t).concat(" " + getString(R.string.tb));
                } else if (g > 1) {
                    hrSize = dec.format(g).concat(" " + getString(R.string.gb));
                } else if (m > 1) {
                    hrSize = dec.format(m).concat(" " + getString(R.string.mb));
                } else if (k > 1) {
                    hrSize = dec.format(k).concat(" " + getString(R.string.kb));
                } else {
                    hrSize = dec.format(contentLength).concat(" " + getString(R.string.bite));
                }
                progressDialog.setMessage(getString(R.string.file_size)
                    + " " + hrSize);
            }
        }

        @Override
        protected void onCancelled() {
            // Cancel runs this in place of onPostExecute, so the wake lock goes here
            if (wakeLock != null) {
                wakeLock.release();
            }
        }

        @Override
        protected void onPostExecute(String result) {

            // The wake lock is released before the outcome is handled, on the success path and the
            // failure path alike.
            if (wakeLock != null) {
                wakeLock.release();
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // A non-null result means a status other than HTTP 200 or an exception; in that case
            // the partial files are removed.
            if (result != null) {

                Toast.makeText(context, R.string.download_error, Toast.LENGTH_SHORT).show();
                deleteFiles(DetailActivity.this);
                refreshDownloadState();
            } else {

                // Success is confirmed by the zip being on disk before extraction starts.
                if (zipFile.exists()) {

                    String zipPath = "/data/data/" + context.getPackageName() + "/databases/";
                    // Built the same way as zipFile, so Decompress extracts the file this task
                    // just wrote. zipPath is the databases folder, so the .sqlite file lands
                    // beside the zip.
                    String file = "/data/data/" + getPackageName() + "/databases/" + flower.id + ".zip";
                    Toast.makeText(context, R.string.download, Toast.LENGTH_SHORT).show();
                    new Decompress(file, zipPath, context).execute();

                } else {

                    Toast.makeText(context, R.string.download_error, Toast.LENGTH_SHORT).show();
                    deleteFiles(DetailActivity.this);
                    refreshDownloadState();
                }
            }
        }
    }

    /**
     * Extracts the downloaded zip into a folder on a background thread, behind a non-cancelable
     * spinner. On success the zip is deleted and refreshDownloadState opens the reader if
     * <id>.sqlite appeared. Entry names are resolved against the target folder, and any entry that
     * would land outside it is skipped.
     */
    @SuppressLint("StaticFieldLeak")
    public class Decompress extends AsyncTask<String, Integer, String> {

        public String _zipFile;
        public String _location;
        public ProgressDialog progressDialog;
        public Context context;

        public Decompress(String zipFile, String location, Context context) {
            _zipFile = zipFile;
            _location = location;
            this.context = context;

            // The target folder is created up front, because output files are opened directly
            // under it.
            _dirChecker("");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.unzip));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The ZipFile is opened only to count entries for the dialog maximum. The entries
            // themselves are read in order through the ZipInputStream over the same file.
            try (ZipFile zin = new ZipFile(_zipFile);
                 FileInputStream fin = new FileInputStream(_zipFile);
                 ZipInputStream zin2 = new ZipInputStream(fin)) {
                progressDialog.setMax(zin.size());
                ZipEntry ze = null;
                while ((ze = zin2.getNextEntry()) != null) {
                    Log.v("Decompress", "Unzipping " + ze.getName());

                    // A name such as ../x resolves outside _location and is skipped without being
                    // written.
                    if (!isInsideLocation(ze.getName())) {
                        continue;
                    }

                    if (ze.isDirectory()) {
                        _dirChecker(ze.getName());
                    } else {
                        // Entry names are appended to _location directly, so _location must end
                        // with a separator, as the databases path passed in does.
                        try (FileOutputStream fout = new FileOutputStream(_location + ze.getName())) {
                            byte[] buffer = new byte[8192];
                            // Reading stops at -1, which marks the end of the current entry, not
                            // the end of the whole archive.
                            for (int c = zin2.read(buffer); c != -1; c = zin2.read(buffer)) {
                                fout.write(buffer, 0, c);
                            }
                        }
                        zin2.closeEntry();
                    }

                }
            } catch (Exception e) {
                // A failure is logged and returned, so onPostExecute removes the partly written
                // files and shows the error
                Log.e("Decompress", "unzip", e);
                return e.toString();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String o) {
            // o holds the error text, or null after a complete extraction.
            Log.i("Decompress", "Completed. Total size: " + o);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // The zip is removed once extraction has run; a failed extraction or a missing zip at
            // this point is treated as a failed download
            if (o == null && zipFile.exists()) {
                if (zipFile.exists()) {
                    zipFile.delete();
                }
                refreshDownloadState();
            } else {
                Toast.makeText(context, R.string.download_error, Toast.LENGTH_SHORT).show();
                deleteFiles(DetailActivity.this);
                refreshDownloadState();
            }
        }

        /**
         * Compares canonical paths, which resolve .. segments, so a name like a/../../b is judged
         * by where it really lands. A target equal to the base folder also counts as inside. An
         * IOException here fails the whole extraction through the catch in doInBackground.
         */
        private boolean isInsideLocation(String name) throws IOException {
            String base = new File(_location).getCanonicalPath();
            String target = new File(_location + name).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        }

        /**
         * Creates the folder and any missing parents and leaves an existing folder alone. A
         * failure of mkdirs is not reported here; it shows up later when a file write under that
         * folder fails.
         */
        public final void _dirChecker(String dir) {
            File f = new File(_location + dir);

            if (!f.isDirectory()) {
                f.mkdirs();
            }
        }
    }

    /**
     * Fills the author section from the authors database using the book's subId, then the author's
     * other books and the random suggestions. Each card is hidden when it has nothing to show. It
     * reads this.flower, so it must run after onCreate has set it.
     */
    public final void loadAuthor() {
        CardView authorCard = findViewById(R.id.card_author);
        CardView authorAllCard = findViewById(R.id.card_author_all);
        TextView authorText = findViewById(R.id.textauthor);
        TextView bioText = findViewById(R.id.textbio);
        ImageView authorAvatar = findViewById(R.id.Author_avatar);
        authorAllCard.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeIn).duration(1000).playOn(authorAllCard);
        String[] columns = {"id", "name", "information", "birthhigriyear", "deathhigriyear"};
        SQLiteOpenHelper helper = new DBAdapter_Author.DatabaseHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        // The same row is queried twice, once for the name and once for the biography. A missing
        // row leaves both null.
        Cursor cursor = db.query(true, "authors", columns, "id == '" + this.flower.subId + "' ", null, null, null,
                null, null);
        String name;
        if (cursor != null && cursor.moveToFirst()) {
            cursor.moveToFirst();
            name = cursor.getString(cursor.getColumnIndex("name"));
        } else {
            name = null;
        }
        cursor.close();
        Cursor cursor1 = db.query(true, "authors", columns, "id == '" + this.flower.subId + "' ", null, null, null,
                null, null);
        String bio;
        if (cursor1 != null && cursor1.moveToFirst()) {
            cursor1.moveToFirst();
            bio = cursor1.getString(cursor1.getColumnIndex("information"));
        } else {
            bio = null;
        }
        cursor1.close();
        helper.close();
        // Without a name the whole author card is hidden, even when a biography exists.
        if (name != null && !name.isEmpty()) {
            authorText.setText(name);
        } else {
            authorAllCard.setVisibility(View.GONE);
        }

        if (bio != null && !bio.isEmpty()) {
            // Line breaks are removed only in the card text; the bottom sheet shows the biography
            // unchanged.
            String cleanBio = bio.replace("\n", "");
            bioText.setText(cleanBio);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                bioText.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
            }

            authorCard.setOnClickListener(view2 -> {
                BottomSheetDialog dialog = new BottomSheetDialog(this);
                dialog.setContentView(R.layout.bottom_card_name);
                ImageView shareBtn = dialog.findViewById(R.id.appbar_share);
                ImageView closeBtn = dialog.findViewById(R.id.appbar_back);
                TextView textcc1 = dialog.findViewById(R.id.textcc1);
                TextView textcc2 = dialog.findViewById(R.id.textcc2);
                TextView textcc3 = dialog.findViewById(R.id.textcc3);

                // Only the toolbar buttons are hidden here; the heading, the author name and the
                // biography stay visible.
                closeBtn.setVisibility(View.GONE);
                shareBtn.setVisibility(View.GONE);
                textcc1.setText(this.getString(R.string.biography));
                textcc2.setText(name);
                textcc3.setText(bio);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    textcc3.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
                }

                closeBtn.setOnClickListener(v -> dialog.cancel());

                shareBtn.setOnClickListener(v -> {
                    String shareBody = name + "\n" + bio + "\n\n"
                        + this.getString(R.string.get_app) + "\n"
                        + this.getString(R.string.link_download);
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, this.getTitle());
                    this.startActivity(Intent.createChooser(sharingIntent, this.getString(R.string.share)));
                });

                dialog.show();

            });
        } else {
            bioText.setVisibility(View.GONE);
        }

        authorAvatar.setColorFilter(MaterialColorPalette.getColor("100"));
        RecyclerView authorBooksList = findViewById(R.id.recyclerview_author);
        CardView authorBooksCard = findViewById(R.id.card_recycler_view);
        DBAdapter authorBooksSource = new DBAdapter(this);

        authorBooksSource.open();
        // findBySub receives the same subId used for the author lookup. An empty result hides the
        // list's card below.
        List authorBooks = authorBooksSource.findBySub(flower.subId);
        authorBooksSource.dbHelper.close();

        RecyclerView.Adapter authorBooksAdapter = new RecyclerViewAdapter_Autor(this, authorBooks);

        authorBooksList.setLayoutManager(new LinearLayoutManager(authorBooksList.getContext()));
        authorBooksList.setAdapter(authorBooksAdapter);

        if (authorBooksAdapter.getItemCount() == 0) {
            authorBooksCard.setVisibility(View.GONE);
        }

        CardView suggestCard = findViewById(R.id.card_sugest);
        ImageView suggestAvatar = findViewById(R.id.avatar_suggest);
        suggestCard.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeIn).duration(1000).playOn(suggestCard);
        suggestAvatar.setColorFilter(MaterialColorPalette.getColor("100"));
        RecyclerView suggestList = findViewById(R.id.recyclerview_text_suggest);
        DBAdapter suggestSource = new DBAdapter(this);
        suggestSource.open();
        // Orders the whole books table randomly and keeps at most 30 rows. The suggestions
        // therefore change on every visit and may include this book.
        Cursor random = suggestSource.database.query("books", suggestSource.columnNames, null, null, null, null, "RANDOM()", "30");
        List suggestBooks = suggestSource.readCursor(random);
        random.close();

        suggestSource.dbHelper.close();

        RecyclerView.Adapter suggestAdapter = new RecyclerViewAdapter_Autor(this, suggestBooks);
        suggestList.setLayoutManager(new LinearLayoutManager(suggestList.getContext()));
        suggestList.setAdapter(suggestAdapter);
        if (suggestAdapter.getItemCount() == 0) {
            suggestCard.setVisibility(View.GONE);
        }
    }

    /**
     * The reader receives the title, the database file name such as 42.sqlite, and the id. Every
     * caller opens it only once dbFile exists.
     */
    public final void openReader() {
        Intent intent = new Intent(this, ReadActivity.class);
        intent.putExtra("book_name", flower.title);
        intent.putExtra("book_file", flower.id + ".sqlite");
        intent.putExtra("book_id", flower.id);
        startActivity(intent);
    }

    /**
     * Called after extraction, after failures and after cancellation. When the database exists it
     * also opens the reader, so a finished download goes straight to reading.
     */
    public final void refreshDownloadState() {
        if (dbFile.exists()) {
            deleteCard.setVisibility(View.VISIBLE);
            openReader();
        } else {
            deleteCard.setVisibility(View.GONE);
        }
    }

    /**
     * Static, but it works only on the given activity's files. It removes both the zip and the
     * database and then refreshes, which with dbFile gone only hides the delete card.
     */
    public static void deleteFiles(DetailActivity activity) {
        if (activity.zipFile.exists()) {
            activity.zipFile.delete();
        }
        if (activity.dbFile.exists()) {
            activity.dbFile.delete();
        }
        activity.refreshDownloadState();
    }


}
