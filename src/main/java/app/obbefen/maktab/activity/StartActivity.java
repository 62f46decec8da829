/*
 * Splash screen that decides at launch whether to open a link, copy the bundled databases into
 * place, or go straight to MainActivity. When the intent carries a non-empty "link" extra, it
 * hands that URI to a viewer and finishes. Otherwise it checks the books table; if that is empty,
 * FirstLoad copies main.db from assets, then checks favorites, and FirstLoadfav may copy fav.db.
 * The copies run in sequence because each later step starts from the previous task's
 * onPostExecute, and the chain ends in openMainActivity.
 */
package app.obbefen.maktab.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import app.obbefen.maktab.R;
import app.obbefen.maktab.db.DBAdapter;
import app.obbefen.maktab.db.DBAdapter_Fav;
import app.obbefen.maktab.db.Sh_Flower;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class StartActivity extends AppCompatActivity {

    /**
     * Reads every row of books through DBAdapter and returns true when none come back, which
     * triggers the asset copy.
     */
    public final boolean isDatabaseEmpty() {
        DBAdapter dbAdapter = new DBAdapter(getBaseContext());
        dbAdapter.open();
        Cursor cursor = dbAdapter.database.query("books", dbAdapter.columnNames, null, null, null, null, null);
        List<Sh_Flower> flowers = dbAdapter.readCursor(cursor);
        cursor.close();
        dbAdapter.dbHelper.close();
        Log.i("obbefen.app", "result: flowers.size():" + flowers.size());
        if (flowers.size() <= 0)
            return true;
        return false;
    }

    public void openMainActivity() {
        // The 500 ms delay keeps the splash briefly visible; finish removes it so Back from
        // MainActivity does not return here.
        new Handler().postDelayed(() -> {
            Intent intent = new Intent(StartActivity.this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }, 500);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ziro);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            // A missing "link" key and an empty string both fall through to the database check.
            if (extras.getString("link") != null && !extras.getString("link").isEmpty()) {

                Uri uri = Uri.parse(extras.getString("link"));
                // Opens the link in whatever app handles ACTION_VIEW and closes the splash without
                // touching the databases.
                Intent intent_i = new Intent(Intent.ACTION_VIEW,
                        uri);

                startActivity(intent_i);
                finish();

            } else {

                if (isDatabaseEmpty())
                    new FirstLoad().execute();
                else
                    openMainActivity();

            }

        } else {

            if (isDatabaseEmpty())
                new FirstLoad().execute();
            else
                openMainActivity();

        }

    }

    /**
     * Counts favorites through DBAdapter_Fav.loadAll and returns true when there are none.
     */
    public static boolean isFavoritesEmpty(StartActivity startActivity) {
        DBAdapter_Fav dbAdapter = new DBAdapter_Fav(startActivity.getBaseContext());
        dbAdapter.open();
        List<Sh_Flower> flowers = dbAdapter.loadAll();
        dbAdapter.dbHelper.close();
        Log.i("obbefen.app", "result: flowers.size():" + flowers.size());
        if (flowers.size() <= 0)
            return true;
        return false;
    }

    @SuppressLint("StaticFieldLeak")
    public class FirstLoad extends AsyncTask<String, String, String> {

        public ProgressDialog progressDialog;

        @Override
        public String doInBackground(String... strings) {

            // FileOutputStream overwrites any existing main.db; an IOException is only printed, so
            // onPostExecute still runs and the chain continues.
            String outFileName = "/data/data/" + StartActivity.this.getPackageName() + "/databases";

            //source (assets) db name
            try (InputStream inputStream = StartActivity.this.getAssets().open("main.db");
                 OutputStream outputStream = new FileOutputStream(outFileName
                        + "/main.db")) {

                byte[] buff = new byte[1024];
                int length = 0;
                // read returns -1 at end of stream, which ends the loop, and only the bytes
                // actually read are written; a 2,500-byte file goes out as 1024, 1024 and 452.
                while ((length = inputStream.read(buff)) > 0) {
                    outputStream.write(buff, 0, length);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(StartActivity.this);
            progressDialog.setMessage("Loading ...");
            // Not cancelable, so the dialog stays up until the copy finishes.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public void onPostExecute(String output) {
            // The favorites check runs only after the main.db copy has finished.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (isFavoritesEmpty(StartActivity.this)) new FirstLoadfav().execute();
            else openMainActivity();
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class FirstLoadfav extends AsyncTask<String, String, String> {

        public ProgressDialog progressDialog;

        @Override
        public String doInBackground(String... strings) {

            String outFileName = "/data/data/" + StartActivity.this.getPackageName() + "/databases";

            //source (assets) db name
            try (InputStream inputStream = StartActivity.this.getAssets().open("fav.db");
                 OutputStream outputStream = new FileOutputStream(outFileName
                        + "/fav.db")) {

                byte[] buff = new byte[1024];
                int length = 0;
                while ((length = inputStream.read(buff)) > 0) {
                    outputStream.write(buff, 0, length);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(StartActivity.this);
            progressDialog.setMessage("Loading ...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public void onPostExecute(String output) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            openMainActivity();
        }
    }
}
