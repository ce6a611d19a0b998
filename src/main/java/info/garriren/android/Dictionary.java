/*
 * Runs the dictionary's main search screen. It has a search box that suggests words from a local
 * database, a result list that shows lookup history by default, and a navigation drawer and
 * toolbar menu that open other screens and web pages. Typing drives a TextWatcher that keeps the
 * query field in step with the box. When no suggestion popup appears for text longer than two
 * characters, the watcher either writes a prefix or suffix hint into the list's empty view or
 * looks up each word of a multi-word query. The list and its empty view are fetched lazily by
 * getResultList, and onCreate calls it before anything else touches emptyView or resultList.
 * Shared preference flags decide whether the ad banner shows and whether multi-word lookups are
 * capped at three words.
 */
package info.garriren.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class Dictionary extends AppCompatActivity {

    private AutoCompleteTextView searchBox;

    /**
     * Mirror of the search box text, written in onTextChanged, so it already holds the new text
     * when afterTextChanged runs. It stays null until the first edit, which is why the checks on
     * it go through TextUtils.isEmpty.
     */
    private String query;

    private Toolbar toolbar;

    private WordDao lookup;

    private ListView resultList;

    /**
     * Assigned only inside getResultList. Every hint method writes into this view, and it is
     * displayed only while the list's adapter has no rows.
     */
    private TextView emptyView;

    private FrameLayout adContainer;

    private BookmarkHistoryDao historyStore;

    private WordListAdapter wordListAdapter;

    RecyclerView recyclerView;

    RecyclerView.Adapter recyclerAdapter;

    RecyclerView.LayoutManager layoutManager;

    DrawerLayout drawerLayout;

    ActionBarDrawerToggle drawerToggle;

    /**
     * Parallel to ICONS: entry i of each describes the same drawer row, so both arrays must keep
     * the same length (eight each) and the same order.
     */
    String TITLES[] = {"查询字典", "garriRen 网上版", "Tatabahasa", "句子翻译", "Ad: eWenda e问答",
            "Ad: YouTube 频道：学一学", "Ad: 华小课本 app", "点赞我们"};

    int ICONS[] = {R.drawable.bookmarked, R.drawable.ic_language_black_24dp, R.drawable.ic_local_library_black_24dp,
            R.drawable.ic_translate_black_24dp, R.drawable.ic_question_answer_black_24dp,
            R.drawable.ic_youtube, R.drawable.ic_smartphone_black_24dp, R.drawable.ic_thumb_up_black_24dp};

    String appName = "garriRen 马来文字典";

    /**
     * Set true once a multi-word result list is on screen. It is cleared only when an edit starts
     * from an empty box, and while it is true onResume leaves the suggestion drop-down closed.
     */
    private boolean showingResults = false;

    private AdView adView;

    /**
     * Builds the no-result message from three tappable phrases: a web search for the current
     * query, a help page, and an external browser view of the Q&A site. The message ends with
     * plain text.
     */
    private void showNoResultHint(TextView view) {
        SpannableStringBuilder noResultHint = new SpannableStringBuilder("没有查询结果\n\n• 尝试使用网上版");

        // Each span runs from length minus the phrase length to the current length, so it covers
        // only the phrase just appended. For the first one, that is the five characters "使用网上版" at
        // the end of the initial text.
        noResultHint.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View itemView) {
                // The query is passed through Uri.encode so that spaces and non-ASCII letters
                // survive in the URL's q parameter.
                customTabs.launchUrl(Dictionary.this, Uri.parse("http://www.dictionary.example/index.php?q="
                        + Uri.encode(query) + "&d=1&strict=1&a=srch"));
            }
        }, noResultHint.length() - "使用网上版".length(), noResultHint.length(), 0);

        noResultHint.append("\n\n• 了解找不到字的原因");

        noResultHint.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View itemView) {
                customTabs.launchUrl(Dictionary.this, Uri.parse("https://answers.dictionary.example/1/"));
            }
        }, noResultHint.length() - "了解找不到字的原因".length(), noResultHint.length(), 0);

        noResultHint.append("\n\n• 到\"eWenda e问答\"询问意思");

        noResultHint.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View itemView) {
                Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "https://answers.dictionary.example"));
                startActivity(urlIntent);
            }
        }, noResultHint.length() - "到\"eWenda e问答\"询问意思".length(), noResultHint.length(), 0);

        noResultHint.append("。告诉我们什么字找不到，我们将检查并回复你，再把找不到的字加入字典内。" +
                "在 Google Play 留下负评的举动并不会有任何帮助");

        // LinkMovementMethod is what routes taps to the ClickableSpans; without it the text would
        // render but not respond.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(noResultHint, TextView.BufferType.SPANNABLE);
    }

    /**
     * Shown when the query starts with "di". Tapping the phrase strips the prefix in place, and
     * the rest of the message explains why the prefix has to go.
     */
    private void showDiHint(TextView view) {
        SpannableStringBuilder diHint = new SpannableStringBuilder("请移除 imbuhan di-");

        diHint.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View itemView) {
                // The query can change after the hint is drawn. If it no longer starts with "di"
                // at tap time, the affix guide page opens instead of editing the box.
                if (query.startsWith("di")) {
                    // setText fires the TextWatcher, whose onTextChanged updates query before the
                    // next line runs. For "dimakan" the box becomes "makan", query becomes
                    // "makan", and the cursor moves to index 5, the end.
                    searchBox.setText(query.substring(2));
                    searchBox.setSelection(query.length());
                } else {
                    Intent urlIntent = new Intent(Dictionary.this, About.class);
                    urlIntent.putExtra("url", "file:///android_asset/imbuhan.html");
                    startActivity(urlIntent);
                }
            }
        }, diHint.length() - "移除 imbuhan di-".length(), diHint.length(), 0);

        diHint.append("\n\nDi- 属于比较简单的 imbuhan，各大马来文字典都没有收录。" +
                "Di- 代表“被”，例如 dimakan 指的是“被吃”。查字典时，" +
                "我们应该把 di- 移除，找 makan 即可。");

        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(diHint, TextView.BufferType.SPANNABLE);
    }

    /**
     * Same pattern as showDiHint for the "-nya" suffix. It trims the last three characters, so
     * "bukunya" becomes "buku" via substring(0, 7 - 3).
     */
    private void showNyaHint(TextView view) {
        SpannableStringBuilder nyaHint = new SpannableStringBuilder("请移除 -nya");

        nyaHint.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View itemView) {
                if (query.endsWith("nya")) {
                    searchBox.setText(query.substring(0, query.length() - 3));
                    searchBox.setSelection(query.length());
                } else {
                    Intent urlIntent = new Intent(Dictionary.this, About.class);
                    urlIntent.putExtra("url", "file:///android_asset/ganti.html");
                    startActivity(urlIntent);
                }
            }
        }, nyaHint.length() - "移除 -nya".length(), nyaHint.length(), 0);

        nyaHint.append("\n\n-nya 是 kata ganti nama diri singkat，意思是“他的”。" +
                "例如 bukunya 指的是“他的书”。查字典时，我们应该把 -nya 移除，找 buku 即可。");

        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(nyaHint, TextView.BufferType.SPANNABLE);
    }

    /**
     * Same pattern as showDiHint for the "se-" prefix. It is only reached for queries without a
     * space, because the multi-word branch is tested first.
     */
    private void showSeHint(TextView view) {
        SpannableStringBuilder seHint = new SpannableStringBuilder("请移除 imbuhan se-");

        seHint.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View itemView) {
                if (query.startsWith("se")) {
                    searchBox.setText(query.substring(2));
                    searchBox.setSelection(query.length());
                } else {
                    Intent urlIntent = new Intent(Dictionary.this, About.class);
                    urlIntent.putExtra("url", "file:///android_asset/imbuhan.html");
                    startActivity(urlIntent);
                }
            }
        }, seHint.length() - "移除 imbuhan se-".length(), seHint.length(), 0);

        seHint.append("\n\nSe- 属于比较简单的 imbuhan。Se- 代表“一”，例如 setahun " +
                "指的是“一年”。Se- 也代表“相同”或“一样”，例如 setinggi 是指“一样高”。" +
                "查字典时，我们只需找 tahun 或  tinggi 即可。");

        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(seHint, TextView.BufferType.SPANNABLE);
    }

    /**
     * Feeds the AutoCompleteTextView's drop-down from a database cursor. Column 0 supplies both
     * the row text and the string written into the box when a row is picked.
     */
    private class SearchSuggestionAdapter extends CursorAdapter {

        public SearchSuggestionAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView suggestionView = view.findViewById(R.id.suggestion_item);
            suggestionView.setText(cursor.getString(0));
        }

        @Override
        public CharSequence convertToString(Cursor cursor) {
            return cursor.getString(0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflated with a null parent, so the root layout parameters of the item layout are
            // not applied by a parent.
            return LayoutInflater.from(context).inflate(R.layout.search_suggestion_item, null);
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence query) {
            Cursor suggestions = null;
            if (query != null) {
                suggestions = lookup.searchWords(query.toString());
            }

            return suggestions;
        }
    }

    /**
     * Converts the screen width from pixels to density-independent units, which the anchored
     * adaptive banner size expects. For example, 1080 px at density 2.75 gives 392 units after the
     * int cast truncates.
     */
    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * The banner size must be set before loadAd; this method is called right after adView has been
     * created and attached in onCreate.
     */
    private void loadAdBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        AdSize adSize = createAdSize();
        adView.setAdSize(adSize);

        adView.loadAd(adRequest);
    }

    protected void setResultAdapter(ListAdapter adapter) {
        getResultList().setAdapter(adapter);
    }

    /**
     * On first call, this looks up the list and empty view and links them, so the empty view shows
     * whenever the adapter is empty. Later calls return the cached list.
     */
    protected ListView getResultList() {
        if (resultList == null) {
            resultList = findViewById(android.R.id.list);
            emptyView = findViewById(android.R.id.empty);
            resultList.setEmptyView(emptyView);
        }

        return resultList;
    }

    CustomTabsIntent.Builder customTabsBuilder;
    CustomTabsIntent customTabs;


    /**
     * Handles three cases in order. An open drawer is closed; search mode is recognised by the
     * hidden history header and is left by restoring the history list; otherwise the activity
     * finishes through the default handling.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer);
        TextView bookmarkedTextView = findViewById(R.id.bookmark_word);
        ImageButton clearHistoryButton = findViewById(R.id.clear_history);

        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (bookmarkedTextView.getVisibility() == View.GONE) {
            // Switches the toolbar icon back from the up arrow to the drawer toggle that
            // beforeTextChanged replaced.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            drawerToggle.setDrawerIndicatorEnabled(true);

            bookmarkedTextView.setVisibility(View.VISIBLE);
            clearHistoryButton.setVisibility(View.VISIBLE);

            // A fresh adapter with the same flags as the history adapter built in onCreate. This
            // replaces any multi-word result adapter that may be in the list.
            wordListAdapter = new WordListAdapter(this, false,
                    false);

            setResultAdapter(wordListAdapter);

            List<WordEntry> results = historyStore.getHistory(getApplicationContext());
            wordListAdapter.setEntries(results);
            emptyView.setText(getString(R.string.word_is_emtpy));

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_word);

        final SharedPreferences sharedPreferences = getSharedPreferences(
                "MyPrefsFile", MODE_PRIVATE);
        // Two separate preferences hide the ads: the isAdsDisabled flag or any non-empty "end"
        // value. The same "end" value also lifts the multi-word limit below.
        boolean adsDisabled = sharedPreferences.getBoolean("isAdsDisabled", false);
        final boolean unlimitedMulti = sharedPreferences.getBoolean(
                "unlimitedMulti", false);
        final String endDate = sharedPreferences.getString("end", null);

        // Starts the Mobile Ads SDK. The completion listener is empty, so the banner request below
        // does not wait for initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        MobileAds.setAppVolume(0.5f);
        adContainer = findViewById(R.id.ad_container);
        final Button removeAdTextView = findViewById(R.id.remove_ad);

        if (adsDisabled || !TextUtils.isEmpty(endDate)) {
            adContainer.setVisibility(View.GONE);
            removeAdTextView.setVisibility(View.GONE);
        } else {
            // The AdView is created in code, given its unit id and placed in the container before
            // loadAdBanner computes a size from the current display width and requests an ad.
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.ad_unit_Id));
            adContainer.addView(adView);
            loadAdBanner();

            removeAdTextView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent gotoRemoveAd = new Intent(Dictionary.this, BuyRemove.class);
                    startActivity(gotoRemoveAd);
                }
            });
        }

        // Sets up the action bar
        toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // The database is opened before WordDao is built. The suggestion adapter and every lookup
        // in the listeners below go through that WordDao.
        final DictionaryDbHelper dbHelper = new DictionaryDbHelper(
                this.getBaseContext());
        dbHelper.openDatabase();
        lookup = new WordDao(dbHelper);

        searchBox = findViewById(R.id.word_box);

        // Starts with a null cursor. The adapter's filter swaps in cursors from
        // runQueryOnBackgroundThread as the user types.
        searchBox.setAdapter(new SearchSuggestionAdapter(this, null));

        searchBox.requestFocus();
        searchBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

                // Acts only on text longer than two characters when no suggestion popup is
                // showing, meaning the typed word produced no drop-down. The order of tests
                // decides which hint wins. For example, "dia makan" gets the di- hint even though
                // it contains a space, while "sebuah rumah" is looked up word by word because the
                // space test comes before the se- test.
                if (s.length() > 2 && !searchBox.isPopupShowing()) {

                    if (query.startsWith("di")) {
                        showDiHint(emptyView);

                    } else if (query.endsWith("nya")) {
                        showNyaHint(emptyView);

                    } else if (query.contains(" ")) {

                        // Each space-separated token becomes one row of the result list, in the
                        // order typed.
                        String[] words = query.split(" ");
                        List<WordEntry> results = new ArrayList<WordEntry>();
                        boolean unlimited = unlimitedMulti;

                        if (!TextUtils.isEmpty(endDate)) {
                            unlimited = true;
                        }

                        for (int i = 0; i < words.length; i++) {
                            String def;
                            if (unlimited) {
                                def = lookup.lookupWord(words[i]);
                            } else {
                                // without an upgrade only the first three words are looked up
                                if (i >= 3) {
                                    def = "按此升级";
                                } else {
                                    def = lookup.lookupWord(words[i]);
                                }
                            }

                            // a definition with "|" refers to another word; show that word's definition
                            if (def.contains("|")) {
                                // The limit -1 keeps trailing empty fields. Only alt[0] is used:
                                // it is shown in bold and looked up again, and that second lookup
                                // is not checked for another "|".
                                String[] alt = def.split("\\|", -1);
                                def = "<b>" + alt[0] + "</b> "
                                        + lookup.lookupWord(alt[0]);
                            }

                            // The empty-definition check runs after the "|" substitution, so a
                            // redirected word whose own lookup is empty still gets its bold prefix
                            // and no placeholder.
                            if (def.equals("")) {
                                def = "没有查询结果";
                            }
                            results.add(new WordEntry(words[i], def));
                        }

                        // A new adapter is built for every qualifying keystroke. It receives the
                        // unlimited flag computed for this query.
                        wordListAdapter = new WordListAdapter(Dictionary.this,
                                true, unlimited);

                        setResultAdapter(wordListAdapter);
                        wordListAdapter.setEntries(results);
                        showingResults = true;

                    } else if (query.startsWith("se")) {
                        showSeHint(emptyView);

                    } else {
                        showNoResultHint(emptyView);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // s is the text before the change, so this branch runs when the first character is
                // typed into an empty box. It clears any previous results and the multi-word
                // state.
                if (s.length() == 0) {
                    showingResults = false;

                    emptyView.setText(getString(R.string.word_is_emtpy));
                    resultList.setAdapter(null);
                }
                // Any edit puts the screen into search mode. The toolbar shows an up arrow, and
                // the history header and clear button are hidden, which is the state that
                // onBackPressed checks for.
                drawerToggle.setDrawerIndicatorEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                TextView bookmarkedTextView = findViewById(R.id.bookmark_word);
                ImageButton clearHistoryButton = findViewById(R.id.clear_history);

                // The list is emptied only on the edit that leaves history mode. Later keystrokes
                // keep whatever results are showing.
                if (bookmarkedTextView.getVisibility() == View.VISIBLE) {
                    bookmarkedTextView.setVisibility(View.GONE);
                    clearHistoryButton.setVisibility(View.GONE);
                    emptyView.setText(getString(R.string.word_is_emtpy));
                    resultList.setAdapter(null);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                query = searchBox.getText().toString();
            }

        });

        searchBox
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {

                        // By the time this listener runs, the box holds the picked suggestion from
                        // convertToString, and onTextChanged has copied it into query. The
                        // definition screen therefore receives the chosen word.
                        Intent launchDefinition = new Intent(Dictionary.this,
                                Word.class);
                        launchDefinition.putExtra("eng", query);
                        startActivity(launchDefinition);
                    }

                });

        searchBox.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {

                // Only the keyboard's search action is consumed by returning true. Other actions
                // return false and keep their default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(query)) {
                        // A definition screen opens only for an exact match in the database.
                        // Anything else shows the no-result hint with links to the online search.
                        if (lookup.hasWord(query)) {
                            Intent launchDefinition = new Intent(
                                    Dictionary.this, Word.class);
                            launchDefinition.putExtra("eng", query);
                            startActivity(launchDefinition);
                        } else {
                            showNoResultHint(emptyView);
                        }
                    } else {
                        Snackbar.make(v, "请输入你要查询的字", Snackbar.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }
        });

        recyclerView = findViewById(R.id.RecyclerView);
        recyclerView.setHasFixedSize(true);

        recyclerAdapter = new DrawerMenuAdapter(this.TITLES, this.ICONS,
                this.appName, this);
        recyclerView.setAdapter(recyclerAdapter);
        // The detector reports true only for a completed single tap, so scrolling the drawer list
        // does not trigger an item.
        final GestureDetector gestureDetector = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return true;
                    }
                });
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                View view = recyclerView.findChildViewUnder(motionEvent.getX(),
                        motionEvent.getY());

                // A tap on a row closes the drawer and passes that row's adapter position to
                // onDrawerItemSelected. Returning true stops the RecyclerView from handling that
                // event itself.
                if (view != null && gestureDetector.onTouchEvent(motionEvent)) {
                    drawerLayout.closeDrawers();
                    onDrawerItemSelected(recyclerView.getChildAdapterPosition(view));

                    return true;
                }
                return false;
            }
        });

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        drawerLayout = findViewById(R.id.drawer);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.open_drawer, R.string.close_drawer);

        // While search mode has replaced the drawer icon with an up arrow, a tap on it restores
        // the drawer icon, runs the back logic to return to history, and hides the soft keyboard.
        drawerToggle.setToolbarNavigationClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                drawerToggle.setDrawerIndicatorEnabled(true);

                onBackPressed();

                InputMethodManager inputMethodManager = (InputMethodManager)
                        getSystemService(INPUT_METHOD_SERVICE);

                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        drawerLayout.setDrawerListener(drawerToggle);
        // Syncs the toggle's icon with whether the drawer is open or closed.
        drawerToggle.syncState();

        // On the first launch only, the drawer is opened and the flag is stored. The keyboard is
        // also kept hidden so it does not cover the drawer that was just opened.
        if (!sharedPreferences.getBoolean("hasOpenDrawer", false)) {
            drawerLayout.openDrawer(Gravity.START);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("hasOpenDrawer", true);
            editor.apply();

            getWindow().setSoftInputMode(WindowManager.LayoutParams.
                    SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }


        final BookmarkDbHelper bookmarkDbHelper = new BookmarkDbHelper(
                        this.getBaseContext());

        historyStore = new BookmarkHistoryDao(bookmarkDbHelper);

        wordListAdapter = new WordListAdapter(this, false,
                false);

        // This is the first call to getResultList, and it assigns emptyView and resultList. The
        // listener wiring on emptyView further down and the TextWatcher's use of both fields rely
        // on this call having run first.
        setResultAdapter(wordListAdapter);

        List<WordEntry> results = historyStore.getHistory(getApplicationContext());
        wordListAdapter.setEntries(results);

        ImageButton clearHistoryButton = findViewById(R.id.clear_history);

        clearHistoryButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        Dictionary.this);

                builder.setTitle("删除查询历史")
                        .setMessage("确定要删除所有历史纪录？").setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // After clearing, the history is reloaded instead of the adapter
                                // being emptied directly, so the list matches what the store now
                                // returns.
                                historyStore.clearHistory();
                                List<WordEntry> results = historyStore.getHistory(
                                        getApplicationContext());
                                wordListAdapter.setEntries(results);
                                emptyView.setText(getString(R.string.word_is_emtpy));
                            }

                        }).setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }

                        });

                builder.show();
            }
        });

        emptyView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // The custom tab configuration is built once here and reused by the floating button and
        // the links in the hint messages. Those links can only be tapped after onCreate has
        // finished.
        customTabsBuilder = new CustomTabsIntent.Builder();
        customTabsBuilder.setShowTitle(true);
        customTabsBuilder.setToolbarColor(ContextCompat.getColor(Dictionary.this,
                R.color.colorPrimary));
        customTabs = customTabsBuilder.build();

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                customTabs.launchUrl(Dictionary.this, Uri.parse("https://www.dictionary.example/index.php/viewpage/1.xhtml"));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent intent;

        if (item.getItemId() == R.id.action_bookmarked) {
            intent = new Intent(Dictionary.this, BookMarkedWords.class);
            startActivity(intent);
        } else if (item.getItemId() == R.id.action_settings) {
            intent = new Intent(Dictionary.this, MyPreferencesActivity.class);
            startActivity(intent);
        } else if (item.getItemId() == android.R.id.home) {
            // The home (up) item reuses the back logic, so in search mode it returns to history
            // rather than leaving the activity.
            onBackPressed();
        }

        // Every branch falls through to the superclass, which also receives the item after the
        // activity has started.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps a drawer row position to a destination: local asset pages, the sentence translation
     * screen, or external links opened with ACTION_VIEW. Positions without a case, such as 0 and
     * 1, do nothing.
     */
    public void onDrawerItemSelected(int position) {

        Intent intent;
        switch (position) {
            case 2:
                intent = new Intent(Dictionary.this, About.class);
                intent.putExtra("url", "file:///android_asset/index.html");
                startActivity(intent);
                break;
            case 3:
                intent = new Intent(Dictionary.this, About.class);
                intent.putExtra("url", "file:///android_asset/tatabahasa.html");
                startActivity(intent);
                break;
            case 4:
                intent = new Intent(Dictionary.this, OnTranslate.class);
                startActivity(intent);
                break;

            case 5:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "https://answers.dictionary.example"));
                startActivity(intent);
                break;

            case 6:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "https://www.youtube.com/channel/CHANNEL_ID"));
                startActivity(intent);
                break;

            case 7:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "https://play.google.com/store/apps/details?id=com.example.textbook"));
                startActivity(intent);
                break;

            case 8:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "https://www.facebook.com/ExampleDictionaryPage"));
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If the user returns with a single-word query still typed, the suggestions are reopened,
        // the text is selected so the next keystroke replaces it, and the keyboard is shown. After
        // a multi-word result list this step is skipped.
        if (!TextUtils.isEmpty(query) && !showingResults) {
            // Posted to the view's queue, so the drop-down and keyboard calls run after onResume
            // returns rather than during it.
            searchBox.post(new Runnable() {
                @Override
                public void run() {
                    searchBox.showDropDown();

                    searchBox.setSelectAllOnFocus(true);
                    searchBox.selectAll();
                    InputMethodManager mgr = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                }
            });
        }

        TextView bookmarkedTextView = findViewById(R.id.bookmark_word);

        // The history is refreshed each time the activity returns to the foreground while the
        // history view is showing. In search mode the current results are left untouched.
        if(bookmarkedTextView.getVisibility() == View.VISIBLE) {
            List<WordEntry> results = historyStore.getHistory(getApplicationContext());
            wordListAdapter.setEntries(results);
        }
    }
}
