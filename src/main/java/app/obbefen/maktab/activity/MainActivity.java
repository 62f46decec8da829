/*
 * Runs the main screen: it applies the saved language before inflating the layout, then either
 * asks for a language on first launch or may start the intro for a result. It then wires the
 * app-bar buttons, keeps the Rtl_ViewPager's pages 0 to 3 in step with the four bottom-navigation
 * items, creates the database helper and loads an interstitial ad. The static prefs file
 * "obbefen_prefs" holds "loc", "locz", "bookmark" and "RateME", while the intro flag sits in the
 * default preferences. applyLocale runs from onCreate, onStart, onResume and
 * onConfigurationChanged, and a language choice restarts the activity so onCreate reapplies it.
 */
package app.obbefen.maktab.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import app.obbefen.maktab.R;
import app.obbefen.maktab.db.DBAdapter;
import app.obbefen.maktab.fragment.ViewPagerAdapter;
import app.obbefen.maktab.lib.Rtl_ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Locale;

import me.everything.android.ui.overscroll.HorizontalOverScrollBounceEffectDecorator;
import me.everything.android.ui.overscroll.adapters.ViewPagerOverScrollDecorAdapter;

public class MainActivity extends AppCompatActivity {
    //this section is for definition a global variable
    public static SharedPreferences prefs;
    public ImageView appBarMenu, appBarSearch, appBarMenu3;
    public TextView titleText;
    public Rtl_ViewPager viewPager;
    public BottomNavigationView bottomNavigation;
    public FloatingActionButton fab;
    /**
     * Static, so it outlives a single instance; it is created and starts loading in onCreate and
     * is shown from onResume, which relies on onCreate having run first.
     */
    public static InterstitialAd interstitialAd;

    //بارگزاری کانتکست با ViewPump
    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping here, before any layout is inflated, lets ViewPump intercept view inflation for
        // this activity; views created before the wrap would be missed.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // prefs must be set before applyLocale, which reads "loc" from it, and applyLocale must
        // run before setContentView so the layout inflates with the chosen language's resources.
        prefs = getSharedPreferences("obbefen_prefs", MODE_PRIVATE);
        applyLocale();
        setContentView(R.layout.activity_main);

        //نحوه نمایش لایه اصلی زمان بوت شدن اپ
        if (!prefs.getBoolean("locz",false))
            showLanguageDialog();
        else {
            // The intro flag lives in the default preferences, a separate file from "obbefen_prefs".
            // The intro is only considered once a language has been chosen ("locz"). Request code
            // 1 must match the case in onActivityResult.
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("intro",true)) {
                // On return, onActivityResult clears "intro" if the intro ended with RESULT_OK;
                // otherwise it keeps the flag true and closes this activity.
                startActivityForResult(new Intent(this, MainIntroActivity.class),1);
            }
        }
        //شروع همگام سازی پیشرفته لیست ها و دکمه های پایین
        viewPager = findViewById(R.id.viewpagerz);
        // Neither the language dialog nor the intro blocks, so the rest of onCreate always runs
        // and the screen is fully wired behind them.
        bottomNavigation = findViewById(R.id.bottom_navigation);
        appBarMenu = findViewById(R.id.appbar_menuz);
        appBarSearch = findViewById(R.id.appbar_menu2z);
        appBarMenu3 = findViewById(R.id.appbar_menu3z);
        fab = findViewById(R.id.fabz);
        titleText = findViewById(R.id.textView);
        titleText.setText(R.string.app_bar);
        // The menu sheet is built anew on every tap; each entry cancels it after its action, and
        // cv1 only closes it.
        appBarMenu.setOnClickListener(v -> {
            final BottomSheetDialog dialog = new BottomSheetDialog(MainActivity.this);
                    dialog.setContentView(R.layout.bottom_menu);
                    dialog.findViewById(R.id.cv1).setOnClickListener(view -> dialog.cancel());
                    dialog.findViewById(R.id.cv2).setOnClickListener(view -> {
                        Intent intent1 = new Intent(MainActivity.this, DetailActivity.class);
                        // Falls back to 1 when no bookmark has been saved; appBarMenu3 below does
                        // the same lookup, and both pass the value under the "flower_name" extra.
                        int i = prefs.getInt("bookmark", 1);
                        intent1.putExtra("flower_name", i);
                        startActivity(intent1);
                        dialog.cancel();
                    });
                    dialog.findViewById(R.id.cv4).setOnClickListener(view -> {
                        // The language dialog stays up after the sheet is cancelled, and picking
                        // an entry there restarts this activity.
                        showLanguageDialog();
                        dialog.cancel();
                    });
                    dialog.findViewById(R.id.cv7).setOnClickListener(view -> {
                        // If no app can open the link, startActivity throws
                        // ActivityNotFoundException; the catch shows a toast with the site name
                        // instead of crashing, and each link button in the contact sheet follows
                        // the same pattern.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://reader.example/playstore"));
                            startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(this, "reader.example", Toast.LENGTH_SHORT).show();
                        }
                        dialog.cancel();
                    });
                    dialog.findViewById(R.id.cv8).setOnClickListener(view -> {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        // The two strings are joined by a blank line into one message, and the
                        // chooser asks the user to pick the sharing app each time.
                        String text = getString(R.string.get_app) + "\n\n" + getString(R.string.link_download);
                        share.putExtra(Intent.EXTRA_TEXT, text);
                        share.putExtra(Intent.EXTRA_SUBJECT, getTitle());
                        startActivity(Intent.createChooser(share, getString(R.string.share)));
                        dialog.cancel();
                    });
                    dialog.findViewById(R.id.cv9).setOnClickListener(view -> {
                        //BottomSheetDialog into Dialog
                        final BottomSheetDialog dialoge = new BottomSheetDialog(MainActivity.this);
                                dialoge.setContentView(R.layout.bottom_me);
                                ImageView facebook, twitter, instagram, telegram, youtube, website;
                                facebook = dialoge.findViewById(R.id.btn0);
                                twitter = dialoge.findViewById(R.id.btn1);
                                instagram = dialoge.findViewById(R.id.btn2);
                                telegram = dialoge.findViewById(R.id.btn3);
                                youtube = dialoge.findViewById(R.id.btn4);
                                website = dialoge.findViewById(R.id.btn5); //وبسایت
                                CardView mail = dialoge.findViewById(R.id.btn8);
                                final TextView text = dialoge.findViewById(R.id.textcc);
                                text.setTypeface(Typeface.create("sans-serif",Typeface.NORMAL));
                                facebook.setOnClickListener(v1 -> {
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse("https://www.facebook.com/SampleReader"));
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        Toast.makeText(this, "reader.example", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                twitter.setOnClickListener(v1 -> {
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse("https://twitter.com/sample_reader"));
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        Toast.makeText(this, "reader.example", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                instagram.setOnClickListener(v1 -> {
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse("https://www.instagram.com/sample_reader"));
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        Toast.makeText(this, "reader.example", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                telegram.setOnClickListener(v1 -> {
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse("https://t.me/SampleReader"));
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        Toast.makeText(this, "reader.example", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                youtube.setOnClickListener(v1 -> {
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse("https://www.youtube.com/channel/UC0000000000000000000000"));
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        Toast.makeText(this, "reader.example", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                website.setOnClickListener(v1 -> {
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse("https://reader.example/"));
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        Toast.makeText(this, "reader.example", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                mail.setOnClickListener(v1 -> {
                                    String subject = getString(R.string.app_bar);
                                    String[] TO = {"contact@reader.example"};
                                    String[] CC = {"contact@reader.example"};
                                    // Only mail apps answer a mailto: address sent to.
                                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                                    emailIntent.setData(Uri.parse("mailto:"));
                                    emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                                    emailIntent.putExtra(Intent.EXTRA_CC, CC);
                                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                                    emailIntent.putExtra(Intent.EXTRA_TEXT, "");

                                    try {
                                        // The toast appears as soon as the chooser starts, not
                                        // after a mail is sent; if nothing can handle the intent,
                                        // the catch shows a not-installed message instead.
                                        startActivity(Intent.createChooser(emailIntent, getString(R.string.sand_mail)));
                                        Toast.makeText(this, R.string.mail_toast, Toast.LENGTH_SHORT).show();
                                    } catch (ActivityNotFoundException ex) {
                                        Toast.makeText(this, R.string.mail_app_not_instaled, Toast.LENGTH_SHORT).show();
                                    }
                                });
                                dialoge.show();
                        dialog.cancel();
                    });
                    dialog.findViewById(R.id.cv10).setOnClickListener(view -> {
                        // Finishes this activity directly, without the rating prompt that
                        // onBackPressed may show.
                        finish();
                    });
                    dialog.show();
        });
        appBarSearch.setOnClickListener(v -> {
            startActivity(new Intent(MainActivity.this, SearchActivity.class));
        });
        // Same action as the cv2 menu entry: opens DetailActivity at the saved bookmark, or at 1
        // if none is saved.
        appBarMenu3.setOnClickListener(v -> {
            Intent intent1 = new Intent(MainActivity.this, DetailActivity.class);
            int i = prefs.getInt("bookmark", 1);
            intent1.putExtra("flower_name", i);
            startActivity(intent1);
        });
        //بارگزاری تب اصلی و سه لیست فرعی
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        //اعمال منحنی های لغزشکی
        new HorizontalOverScrollBounceEffectDecorator(new ViewPagerOverScrollDecorAdapter(viewPager));
        //اعمال تاثیر بر دکمه های پایین
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Pages 0 to 3 map to the library, author, new and download items; any other index
                // falls back to the library item.
                if (i == 0) {
                    bottomNavigation.setSelectedItemId(R.id.action_library);
                } else if (i == 1) {
                    bottomNavigation.setSelectedItemId(R.id.action_author);
                } else if (i == 2) {
                    bottomNavigation.setSelectedItemId(R.id.action_new);
                } else if (i == 3) {
                    bottomNavigation.setSelectedItemId(R.id.action_download);
                } else {
                    bottomNavigation.setSelectedItemId(R.id.action_library);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Set before the navigation listener is attached, so this first selection marks the item
        // without moving the pager.
        bottomNavigation.setSelectedItemId(R.id.action_library);
        // Mirrors onPageSelected. When that callback selects an item, this listener asks for the
        // page already shown, so the two do not keep triggering each other. Returning true marks
        // the tapped item as selected even for an unlisted id, which leaves the page unchanged.
        bottomNavigation.setOnNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_library:
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.action_author:
                    viewPager.setCurrentItem(1);
                    break;
                case R.id.action_new:
                    viewPager.setCurrentItem(2);
                    break;
                case R.id.action_download:
                    viewPager.setCurrentItem(3);
                    break;
                default:
                    break;
            }
            return true;
        });

        //ساخت بارگزاری اولیه دیتابیس
                    new DBAdapter.DatabaseHelper(this);

        //تبلیغات

            MobileAds.initialize(this, getString(R.string.ad_app_id));
        // loadAd works in the background, and onResume shows the ad only once isLoaded is true, so
        // it may appear on a later resume rather than the first.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

    }

    /**
     * بررسی گرفتن رای در زمان خروج
     */
    @Override
    public void onBackPressed() {
        // RateME defaults to true, so every back press shows this prompt until the user taps rate;
        // tapping exit just finishes and leaves the flag set.
        if (prefs.getBoolean("RateME", true)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.exit)
                    .setMessage(R.string.rate_dialog)
                    .setNegativeButton(R.string.rate_app, (dialog, whichButton) -> {
                        // The market: scheme opens a store app; if none is installed,
                        // ActivityNotFoundException falls back to the store's web page.
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        // NO_HISTORY keeps the store screen out of the history stack once the user
                        // leaves it.
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id="
                                            + getPackageName())));
                        }
                        // Written only after the store has been opened, so later back presses skip
                        // the prompt and take the else branch.
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putBoolean("RateME", false);
                        edit.apply();
                    })
                    .setPositiveButton(R.string.exit, (dialog, which) -> finish()).show();
        } else {
                super.onBackPressed();
                finish();
        }
    }

    /**
     * محاسبات در زمان چرخیدن صحنه
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change brings back the system locale, so the saved language is applied
        // again.
        applyLocale();
    }
    //بازگشت از اکتیویتی های دیگر
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, the intro, is handled; any other code has no effect here.
        switch(requestCode) {
            case 1:
                // RESULT_OK means the intro was completed, so it is not shown again. Any other
                // result, such as leaving with back, keeps the flag true and finishes this
                // activity, so the intro returns on the next launch.
                if(resultCode==RESULT_OK)
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("intro", false).apply();
                else{
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("intro", true).apply();
                    finish();
                }
                break;
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        applyLocale();
    }

    @Override
    public void onResume() {
        super.onResume();
        applyLocale();
        // The check avoids showing an ad that has not finished loading; the only load request in
        // this class is the one made in onCreate.
        if (interstitialAd.isLoaded())
            interstitialAd.show();
    }

    /**
     * Reads "loc" (default "en") and pushes that locale into the JVM default, the base context's
     * resources and this activity's resources. The second update also sets the layout direction
     * from the locale, so "ar" or "fa" give right-to-left layouts while "en" keeps left-to-right.
     */
    public final void applyLocale() {
        String localz = prefs.getString("loc", "en");
        Locale locale = new Locale(localz);
        Locale.setDefault(locale);
        // A fresh Configuration carrying only the locale is used to update the base context's
        // resources.
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
        Configuration configuration1 = getResources().getConfiguration();
        // setLayoutDirection exists only from API 17, so older devices keep their default
        // direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration1.setLayoutDirection(new Locale(localz));
        }
        getResources().updateConfiguration(configuration1, getResources().getDisplayMetrics());
    }

    //این دستور برای انتخاب زبان هست
    public final void showLanguageDialog() {
        // The dialog is not cancelable, so it can only be left by picking a language; each pick
        // also sets "locz", which makes onCreate skip this dialog on later launches.
        AlertDialog.Builder dialog1 = new AlertDialog.Builder(this);
        dialog1.setTitle(R.string.select_language);
        dialog1.setIcon(R.drawable.ic_language_black_24dp);
        dialog1.setCancelable(false);
        dialog1.setItems(new CharSequence[]{
                        getString(R.string.en),
                        getString(R.string.ar),
                        getString(R.string.fa)
                },
                (dialog, index) -> {
                    // The index follows the item order above: 0 is en, 1 is ar, 2 is fa; for
                    // example, picking the third item stores "fa".
                    switch (index) {
                        case 0:
                            prefs.edit().putString("loc", "en").putBoolean("locz",true).apply();
                            break;
                        case 1:
                            prefs.edit().putString("loc", "ar").putBoolean("locz",true).apply();
                            break;
                        case 2:
                            prefs.edit().putString("loc", "fa").putBoolean("locz",true).apply();
                            break;
                    }
                    // apply() updates the in-memory preferences at once, so the restarted
                    // activity's onCreate already reads the new "loc" and applies it before
                    // inflating.
                    startActivity(getIntent());
                    finish();
                });

        AlertDialog dialog = dialog1.create();
        dialog.show();
    }
}
