/*
 * Shows one page of a book in a WebView. Page id, book name, theme, text size, diacritics flag and
 * search query come from the fragment arguments. The page HTML is read from the book's "pages"
 * table and diacritics are removed when they are not to be shown. The text is wrapped in a
 * right-to-left HTML document with a theme-dependent style block, footnote and highlight scripts,
 * and loaded against the app assets. The background is then set for the theme, and any search
 * query is highlighted. ViewPagerAdapter_Book_Page.getItem supplies the arguments.
 */
package app.obbefen.maktab.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.obbefen.maktab.R;
import app.obbefen.maktab.db.DBAdapter_Book_Page;
import app.obbefen.maktab.lib.ArabicUtilities;

import java.util.Formatter;
import java.util.Locale;

public class Fragment_Book_Page extends Fragment {

    /**
     * theme picks one of four style and background pairs, and any other value gets the same look
     * as theme 1; textSize becomes the WebView default font size.
     */
    public int pageId,theme,textSize;
    public WebView webView;
    public Context context;
    public boolean showDiacritics;
    public String bookName,pageText,searchQuery;
    public WebSettings webSettings;

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_book_page, container, false);

        // The context is taken from the parent container, so the fragment has to be inflated into
        // one.
        context= container.getContext();

        // The keys must match those put by ViewPagerAdapter_Book_Page.getItem; a missing int key
        // reads as 0 and a missing boolean as false, so a missing "Theme" falls to the default
        // style.
        pageText=getArguments().getString("Text_webview");
        bookName= getArguments().getString("BookName_webview");
        searchQuery= getArguments().getString("Search");
        pageId=getArguments().getInt("int_webview");
        theme=getArguments().getInt("Theme");
        textSize=getArguments().getInt("txt_size");
        showDiacritics=getArguments().getBoolean("tashkil");

        // One adapter per book name; the distinct query picks the row whose id equals pageId, and
        // its "page" column holds the HTML shown below.
        DBAdapter_Book_Page dbAdapter_book_page =new DBAdapter_Book_Page(context, bookName);

        dbAdapter_book_page.open();
        Cursor cursor=dbAdapter_book_page.database.query(true, "pages", dbAdapter_book_page.columnNames,
                "id == '" + pageId + "' ", null, null, null, null, null);
        if (cursor!=null) {
            cursor.moveToFirst();
            pageText=cursor.getString(cursor.getColumnIndex("page"));
        } else pageText=null;
        cursor.close();
        // The text has already been copied into pageText, so the helper can be closed before any
        // rendering.
        dbAdapter_book_page.dbHelper.close();

        // strip the diacritics when they are not to be shown
        if (!showDiacritics)
            pageText= ArabicUtilities.DIACRITICS_PATTERN.matcher(pageText).replaceAll("");

        webView=view.findViewById(R.id.webview);

        webSettings = webView.getSettings();
        webSettings.setDefaultFontSize(textSize);
        // JavaScript is needed for the jQuery footnote script and the rangy highlight scripts
        // embedded in the page below.
        webSettings.setJavaScriptEnabled(true);

        String css;

        StringBuilder builder = new StringBuilder();
        // Each branch writes a fixed style block into builder; the blocks differ only in the body
        // and heading colour, and theme 1 and the fallback branch produce the same CSS.
        if(theme == 1) {
            Formatter formatter = new Formatter(builder, Locale.US);
            formatter.format("<style>   body {color:#000000;}    h1,h2,h3,h4,h5,h6 {color:#000000; font-weight:bold;}  a{color:#FF4588; text-decoration:none;}  </style>");
            css = builder.toString();
        } else if(theme == 2) {
            Formatter formatter = new Formatter(builder, Locale.US);
            formatter.format("<style>   body {color:#744A28;}    h1,h2,h3,h4,h5,h6 {color:#744A28; font-weight:bold;}  a{color:#FF4588; text-decoration:none;}  </style>");
            css = builder.toString();
        } else if(theme == 3 ) {
            Formatter formatter = new Formatter(builder, Locale.US);
            formatter.format("<style>   body {color:#E9E9E9;}    h1,h2,h3,h4,h5,h6 {color:#E9E9E9; font-weight:bold;}  a{color:#FF4588; text-decoration:none;}  </style>");
            css = builder.toString();
        }else if(theme == 4 ) {
            Formatter formatter = new Formatter(builder, Locale.US);
            formatter.format("<style>   body {color:#487428;}    h1,h2,h3,h4,h5,h6 {color:#487428; font-weight:bold;}  a{color:#FF4588; text-decoration:none;}  </style>");
            css = builder.toString();
        }else {
            Formatter formatter = new Formatter(builder, Locale.US);
            formatter.format("<style>   body {color:#000000;}    h1,h2,h3,h4,h5,h6 {color:#000000; font-weight:bold;}  a{color:#FF4588; text-decoration:none;}  </style>");
            css = builder.toString();
        }

        // pish is the document head: right-to-left, justified, with the chosen style block inside
        // head so it applies to the whole body.
        String pish = "<!doctype html>" +
                "<html align='justify' dir=\"rtl\" >" +
                "<head>" +
                "<title>" + "bookInfo.getName()" + "</title>" + css +
                "</head>";
        String pas = "</html>";

        // The inline script numbers each ".comment" element from 1, sets its text to "(n)" and its
        // id to text_reference_1_1_n, and links it to #footnote_1_1_n. After an hr it appends an
        // anchor with that footnote id, linking back, followed by the element's title text. With
        // two comment elements the result is (1) and (2), and footnote_1_1_1 and footnote_1_1_2 at
        // the end.
        String html = pish+"<body>"+
                "<link href=\"styles/styles.css\" rel=\"stylesheet\" type=\"text/css\">"+
                "<link href=\"styles/highlight.css\" rel=\"stylesheet\" type=\"text/css\">"+
                 pageText+
                "</body>"+
                "<script src=\"scripts/jquery-3.5.1.min.js\"></script>"+
                "<script>if ($(\".comment\").length){$(\"body\").append(\"<hr>\");var footnote_id_int =1;var bookId=1;var pageRowId=1;$(\".comment\").each(function() { var footnote_id  = 'footnote_' +bookId+\"_\"+pageRowId+\"_\"+ footnote_id_int;var text_reference_id = this.id =\"text_reference_\" +bookId+\"_\"+pageRowId+\"_\"+footnote_id_int;$(this).text('('+footnote_id_int+')');$(this).attr(\"href\", '#'+footnote_id);var footnote_text = $(this).attr('title');$( \"<a id=\" + footnote_id + \" href=#\" +text_reference_id +\">\" +'('+footnote_id_int+')'+\"</a>\"+\"<span> \"+\" \"+ footnote_text  + \"</span>\" + \"<br>\").appendTo( \"body\" ); footnote_id_int++;});}</script>"+

                "<script src='scripts/rangy/rangy-core.js'></script>" +
                "<script src='scripts/rangy/rangy-serializer.js'></script>" +
                "<script src='scripts/rangy/rangy-highlighter.js'></script>" +
                "<script src='scripts/rangy/rangy-classapplier.js'></script>" +
                "<script src='scripts/rangy/rangy-textrange.js' defer></script>" +
                "<script src='scripts/rangy/rangy-position.js' ></script>" +
                "<script src='scripts/highlight.js'></script>" +

        pas;

        // With the asset base URL, the relative styles/ and scripts/ paths load from the app
        // assets; utf-8 keeps the Arabic text intact.
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);

        // The background colour follows the same theme numbers as the CSS, with the same fallback
        // to the theme 1 colour.
        if (theme == 1) {
            webView.setBackgroundColor(getResources().getColor(R.color.toolbar1));
        } else if (theme == 2) {
            webView.setBackgroundColor(getResources().getColor(R.color.toolbar2));
        }else if (theme == 3) {
            webView.setBackgroundColor(getResources().getColor(R.color.toolbar3));
        } else if (theme == 4) {
            webView.setBackgroundColor(getResources().getColor(R.color.toolbar4));
        } else {
            webView.setBackgroundColor(getResources().getColor(R.color.toolbar1));
        }

        // findAllAsync highlights every match in the loaded page; a null or empty "Search"
        // argument skips it.
        if(searchQuery != null && !searchQuery.isEmpty()) webView.findAllAsync(searchQuery);

        return view;
    }
}
