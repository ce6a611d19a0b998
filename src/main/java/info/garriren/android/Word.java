/*
 * Shows one dictionary entry, chosen by the "eng" string extra, and lets the user open further
 * entries by tapping words in it. onCreate looks the word up through WordDao. If nothing is found,
 * it retries after cutting a two-letter prefix, a three-letter suffix, or both. showResult then
 * splits the stored text into a definition, an example and a synonym section. The example section,
 * the synonym section and speech are each unlocked by a flag in "MyPrefsFile" or by an unexpired
 * "end" date. Purchase screens report back through onActivityResult with request code 1, and the
 * speech-data check reports back with request code 0, which leads to initTts. Banner, interstitial
 * and remotely fetched video-link ads are shown alongside.
 */
package info.garriren.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.text.BreakIterator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Word extends AppCompatActivity {
	/**
	 * Stays null until the speech-data check passes and initTts runs, so every speak call first
	 * checks for null.
	 */
	private TextToSpeech textToSpeech;
    CustomTabsIntent.Builder customTabsIntentBuilder;
    CustomTabsIntent customTabsIntent;
    /**
     * word can be shortened by the affix fallback in onCreate, and all later lookups, bookmarks
     * and history entries use that shortened form. rawResult is the raw lookup text, and an empty
     * string means no entry.
     */
    private String word, rawResult;
    /**
     * The definition HTML with every bold headword highlighted. It is split on "@" to get the
     * visible definition.
     */
    private String fullHtml;
    private String definitionHtml;
    /**
     * Set only when rawResult contains "|". Its first element names the entry whose definition is
     * actually displayed.
     */
    private String[] entryParts;
    /**
     * The "@"-separated sections of the raw lookup result: index 0 is the definition, 1 the
     * example sentences and 2 the synonyms. Sections may be absent or empty.
     */
    private String[] rawResultParts;
    /**
     * Only index 0 is used. It is both the displayed definition and the text the speaker button
     * reads aloud.
     */
    private String[] definitionParts;
    private TextView headwordView;
    private TextView definitionView;
    private TextView exampleView;
    private TextView synonymView;
    private ScrollView scrollView;
    private Button buyExampleButton;
    private Button buySynonymButton;
    private TextView youtubeAdView1;
    private TextView youtubeAdView2;
    private WordDao dictionaryLookup;
    private BookmarkHistoryDao bookmarkManager;
    /**
     * Set by showResult when the word contains a Latin letter. It decides whether the
     * pronunciation menu item is visible. It stays false when no entry was shown.
     */
    private boolean latinWord;
    private boolean exampleEnabled;
    private boolean synonymEnabled;
    private boolean ttsEnabled;
	/**
	 * Tells showResult to display the referenced headword and scroll to the looked-up word instead
	 * of showing the word itself.
	 */
	private boolean hasMultipleEntries;
    /**
     * True only while the stored "end" date has not passed. handleCheatResponse can also clear it
     * after the page has been built.
     */
    private boolean isPremium;
	/**
	 * Set only on the openings that load an interstitial, so onBackPressed never touches
	 * interstitialAd when none was created.
	 */
	private boolean interstitialPending;
    private FrameLayout adContainer;
    /**
     * Read and incremented only when ads are shown. With ads off it stays 0, so the rate-dialog
     * check (count above 2) never passes.
     */
    private int appUsedCount;
    private String exampleHtml;
    InterstitialAd interstitialAd;
    private Toolbar toolbar;
    private AdView bannerAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word);
        // "MyPrefsFile" is the store for the feature flags (cSentence, cSin, eTTS), the premium
        // end date, the usage counter and the one-time dialog flags. Every method here reads or
        // writes it under that same name.
        final SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        boolean isAdsDisabled = prefs.getBoolean("isAdsDisabled", false);
        // The premium expiry date in dd/MM/yyyy form. It is absent when there is no premium
        // period.
        String cTime = prefs.getString("end", null);
        final Calendar c = Calendar.getInstance();
        if (!TextUtils.isEmpty(cTime)) {
            // The server check runs asynchronously. Its answer arrives after the date check below
            // and after the ad decision, so a revocation only changes isPremium and the stored
            // date, not the ads already laid out.
            checkPremiumStatus(prefs);
            // Parsing the String
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            Date d;
            try {
                d = formatter.parse(cTime);
                // The time is cut to midnight so only the day is compared with the parsed date,
                // which is also at midnight. On the expiry day itself the two are equal, after()
                // is false, and premium still applies.
                c.setTime(new Date());
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                // Once expired, the stored date is removed so later openings skip this block and
                // never show the notice again.
                if (c.getTime().after(d)) {
                    isPremium = false;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.remove("end");
                    editor.apply();
                    new AlertDialog.Builder(this)
                            .setMessage("您使用eWenda e问答积分换取的免费例句、同反义词、发音功能的使用期限已经结束")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setCancelable(false)
                            .create()
                            .show();
                } else {
                    isPremium = true;
                    TextView adWarning = findViewById(R.id.adWarning);
                    adWarning.setVisibility(View.VISIBLE);
                    adWarning.setText("您使用eWenda e问答积分换取的免费功能将在 " + cTime + " 截止");
                }
            } catch (ParseException ignored) {
            }
        }
        adContainer = findViewById(R.id.adView);
        // Either a purchased ad removal or an active premium period hides the whole ad container.
        // Then no banner, interstitial or usage counting happens.
        if (isAdsDisabled || isPremium) {
            adContainer.setVisibility(View.GONE);
        } else {
            // add admob bannerAdView ads
            bannerAdView = new AdView(this);
            // The banner must be added to the container before loadBannerAd, because the adaptive
            // size is computed from the screen width, not from the container.
            bannerAdView.setAdUnitId(getString(R.string.admob_banner_ad_id));
            adContainer.addView(bannerAdView);
            loadBannerAd();
            // add interstitial ads
            interstitialAd = new InterstitialAd(this);
            // Counts how many times an entry page has been opened with ads enabled. The count
            // persists across launches.
            appUsedCount = prefs.getInt("appUsedCount", 0);
            appUsedCount++;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("appUsedCount", appUsedCount);
            editor.apply();
            // Only every fifth opening (counts 5, 10, 15 and so on) sets the unit id, loads an
            // interstitial and marks it pending. It is shown later, when the user leaves with
            // Back.
            if (appUsedCount % 5 == 0) {
                interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                loadInterstitialAd();
                interstitialPending = true;
            }
        }
        // Find the toolbar view inside the activity layout
        toolbar = findViewById(R.id.toolbar);
        // Sets the Toolbar to act as the ActionBar for this Activity window.
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so the action bar exists here and Up
        // navigation is routed to onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry the "eng" extra. createLookupSpan supplies it,
        // lowercased, for words tapped inside an entry.
        word = extras.getString("eng");
        headwordView = findViewById(R.id.headword);
        scrollView = findViewById(R.id.scrollView);
        definitionView = findViewById(R.id.definition);
        exampleView = findViewById(R.id.exampleSentence);
        synonymView = findViewById(R.id.synonym);
        youtubeAdView1 = findViewById(R.id.youtube1);
        youtubeAdView2 = findViewById(R.id.youtube2);
        // dictionary database access
        DictionaryDbHelper dictionaryDatabase = new DictionaryDbHelper(getBaseContext());
        dictionaryDatabase.openDatabase();
        dictionaryLookup = new WordDao(dictionaryDatabase);
        // An empty string from lookupWord is treated as "not found" throughout this method.
        rawResult = dictionaryLookup.lookupWord(word);
        BookmarkDbHelper bookmarkDatabase = new BookmarkDbHelper(getBaseContext());
        bookmarkManager = new BookmarkHistoryDao(bookmarkDatabase);
        final Calendar cal = Calendar.getInstance();
        // The timestamp recorded with the history entry, taken once when the page opens.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final String date = sdf.format(cal.getTime());
        buyExampleButton = findViewById(R.id.buyExample);
        buyExampleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Word.this, BuySen.class);
                // All three purchase screens use request code 1. onActivityResult tells their
                // results apart by the "upgrade" extra.
                startActivityForResult(intent, 1);
            }
        });
        buySynonymButton = findViewById(R.id.buySynonym);
        buySynonymButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Word.this, BuySin.class);
                startActivityForResult(intent, 1);
            }
        });
        // Fallback for a miss: strip a leading "di" or "se" and/or a trailing "nya", "kan", "lah"
        // or "kah", then look up once more. Only one lookup is retried, never a chain of
        // strippings.
        if (rawResult.equals("")) {
            // Both affixes present: for example "dibacakan" loses "di" to give "bacakan", then
            // loses the last three letters to give "baca", which is looked up.
            if ((word.startsWith("di") || word.startsWith("se")) && (word.endsWith("nya") || word.endsWith("kan") || word.endsWith("lah") || word.endsWith("kah"))) {
                word = word.substring(2);
                word = word.substring(0, word.length() - 3);
                rawResult = dictionaryLookup.lookupWord(word);
                if (!rawResult.equals("")) {
                    showResult();
                    bookmarkManager.addHistory(word, definitionHtml, date);
                } else {
                    // On a second miss the headword shows the stripped form, not what the user
                    // originally asked for.
                    headwordView.setText(word);
                    showNoResultMessage(definitionView);
                }
            } else if (word.startsWith("di") || word.startsWith("se")) {
                word = word.substring(2);
                rawResult = dictionaryLookup.lookupWord(word);
                if (!rawResult.equals("")) {
                    showResult();
                    bookmarkManager.addHistory(word, definitionHtml, date);
                } else {
                    headwordView.setText(word);
                    showNoResultMessage(definitionView);
                }
            } else if (word.endsWith("nya") || word.endsWith("kan") || word.endsWith("lah") || word.endsWith("kah")) {
                word = word.substring(0, word.length() - 3);
                rawResult = dictionaryLookup.lookupWord(word);
                if (!rawResult.equals("")) {
                    showResult();
                    bookmarkManager.addHistory(word, definitionHtml, date);
                } else {
                    headwordView.setText(word);
                    showNoResultMessage(definitionView);
                }
            } else {
                headwordView.setText(word);
                showNoResultMessage(definitionView);
            }
        } else {
            // History is stored with definitionHtml, which showResult has just filled. The order
            // of these two calls therefore matters.
            showResult();
            bookmarkManager.addHistory(word, definitionHtml, date);
        }

        // 300 point notice
        if (!prefs.getBoolean("wendaPoint3", false)) {
            new AlertDialog.Builder(Word.this)
                    .setMessage("如今只需 300 eWenda e问答积分就能免费移除广告、换取例句、发音等功能！您还可以使用积分免费换取移动电源 (powerbank) 及 KFC 餐卷！")
                    .setPositiveButton("了解详情", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://qa.dictionary.example/76/"));
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create()
                    .show();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("wendaPoint3", true);
            editor.apply();
        }

        // rate dialog
        if (!prefs.getBoolean("rateDialogShown", false)) {
            // Asks for an in-app review from the third ad-supported opening onward, until a review
            // flow has completed once.
            if (appUsedCount > 2) {
                final ReviewManager manager = ReviewManagerFactory.create(this);
                Task<ReviewInfo> request = manager.requestReviewFlow();
                request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                    @Override
                    public void onComplete(Task<ReviewInfo> task) {
                        if (task.isSuccessful()) {
                            // We can get the ReviewInfo object
                            ReviewInfo reviewInfo = task.getResult();
                            // The review flow is launched only when the request task succeeded. A
                            // failed request stores nothing, so it is tried again on a later
                            // opening.
                            Task<Void> flow = manager.launchReviewFlow(Word.this, reviewInfo);
                            flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    // The user has now finished with the rate dialog in some way
                                    // then store the flag to avoid further dialog requests
                                    SharedPreferences.Editor editor = prefs.edit();
                                    // Written when the flow finishes in any way, because the flow
                                    // result does not say whether the user actually rated.
                                    editor.putBoolean("rateDialogShown", true);
                                    editor.apply();
                                }
                            });
                        }
                    }
                });
            }
        }

        // The video-link ads are fetched on every opening, including premium and ad-free ones.
        loadYoutubeAds();
    }

    // bookmark menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Exactly one of the save/remove bookmark items is left visible, depending on the current
        // bookmark state. invalidateOptionsMenu re-runs this after each toggle.
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.word, menu);
        if (bookmarkManager.isBookmarked(word)) {
            menu.findItem(R.id.saveBookmark).setVisible(false);
        } else {
            menu.findItem(R.id.removeBookmark).setVisible(false);
        }
        // latinWord is only set by showResult, so a page with no result never offers
        // pronunciation.
        if (!latinWord) {
            menu.findItem(R.id.wordPronunciation).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.saveBookmark) {
            bookmarkManager.addBookmark(word, definitionHtml);
            invalidateOptionsMenu();
            Toast.makeText(getBaseContext(), "书签被添加", Toast.LENGTH_SHORT).show();
        } else if (item.getItemId() == R.id.removeBookmark) {
            bookmarkManager.removeBookmark(word);
            invalidateOptionsMenu();
            Toast.makeText(getBaseContext(), "书签被删除", Toast.LENGTH_SHORT).show();
        } else if (item.getItemId() == R.id.wordPronunciation) {
            // The menu item speaks the headword itself, while the speaker icon in showResult
            // speaks the definition text. Without speech access the user is sent to the BuyTts
            // screen instead.
            if (ttsEnabled || isPremium) {
                AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // show the media volume UI without changing the level
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                // Null while the speech-data check is still running or after it failed. Then the
                // tap does nothing.
                if (textToSpeech != null) {
                    textToSpeech.speak(word, TextToSpeech.QUEUE_FLUSH, null);
                }
            } else {
                Intent intent = new Intent(Word.this, BuyTts.class);
                startActivityForResult(intent, 1);
            }
        } else if (item.getItemId() == android.R.id.home) {
            // Respond to the action bar's Up/Home button
            onBackPressed();
        }
        // The superclass is called for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // interstitialPending is set only when an interstitial was created, so this check also
        // keeps the null interstitialAd of ad-free openings out of reach. The ad is shown only if
        // it has finished loading by now.
        if (interstitialPending && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Releases the speech engine bound in initTts. It is null when no speech check passed.
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Reports whether the package manager knows the given package. A NameNotFoundException is the
     * "not installed" answer.
     */
    public static boolean isPackageInstalled(PackageManager pm, String packagename) {
        try {
            pm.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

	/**
	 * Builds the whole entry page from rawResult: the definition (with the headword highlighted),
	 * the gated example and synonym sections, the text size, and the speech setup. It is called
	 * only when rawResult is non-empty.
	 */
	private void showResult() {
        // A "|" marks a reference: the part before it is another headword, and that headword's
        // entry becomes the displayed definition. The example and synonym sections are still taken
        // from the original rawResult.
        if (rawResult.contains("|")) {
            entryParts = rawResult.split("\\|", -1);
            definitionHtml = dictionaryLookup.lookupWord(entryParts[0]);
            hasMultipleEntries = true;
        } else {
            definitionHtml = rawResult;
        }
        String headword = "<b>" + word + "</b>";
        // contains() is case-sensitive, so highlighting happens only when the exact-case bold
        // headword is present. The "(?i)" replacement then also wraps matches in other cases.
        if (definitionHtml.contains(headword)) {
            // From Android N the HTML converter honours CSS background colours, so matches get a
            // yellow background. Older versions get red text instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fullHtml = definitionHtml.replaceAll("(?i)" + headword,
                        "<span style=\"background-color: #FFFF00\">" + headword + "</span>");
            } else {
                fullHtml = definitionHtml.replaceAll("(?i)" + headword,
                        "<font color='red'>" + headword + "</font>");
            }
        } else {
            fullHtml = definitionHtml;
        }
        // A limit of -1 keeps empty trailing and inner sections. For example, "def@@syn" splits
        // into three parts, so the synonyms stay at index 2 even without an example.
        definitionParts = fullHtml.split("@", -1);
        rawResultParts = rawResult.split("@", -1);
        definitionView.setText(Html.fromHtml(definitionParts[0]));

        // example sentence
        final SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        exampleEnabled = prefs.getBoolean("cSentence", false);
        // The example block is touched only when section 1 exists and is non-empty. Otherwise the
        // view and the buy button keep their layout defaults.
        if (rawResultParts.length > 1 && !TextUtils.isEmpty(rawResultParts[1])) {
            if (exampleEnabled || isPremium) {
                exampleHtml = "<font color=\"#000080\"><b>例句/Contoh Ayat:</b></font><br>" + rawResultParts[1];
                exampleView.setMovementMethod(LinkMovementMethod.getInstance());
                // BufferType.SPANNABLE makes getText() return a Spannable, which the cast below
                // relies on to attach click spans after the text is set.
                exampleView.setText(Html.fromHtml(exampleHtml), TextView.BufferType.SPANNABLE);
                String exampleText = exampleView.getText().toString();
                Spannable spans = (Spannable) exampleView.getText();

                // The text is cut into word segments. Each segment beginning with a letter or
                // digit becomes a clickable span that opens that word's entry. For example, "Saya
                // makan." gets spans on "Saya" and "makan", while the spaces and the full stop get
                // none.
                BreakIterator iterator = BreakIterator.getWordInstance(Locale.US);
                iterator.setText(exampleText);
                int start = iterator.first();
                for (int end = iterator.next(); end != BreakIterator.DONE; start = end,
                        end = iterator.next()) {

                    String possibleWord = exampleText.substring(start, end);
                    // Segments between two break positions are never empty, so charAt(0) always
                    // exists.
                    if (Character.isLetterOrDigit(possibleWord.charAt(0))) {
                        ClickableSpan clickSpan = createLookupSpan(possibleWord);
                        spans.setSpan(clickSpan, start, end,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            } else {
                // Without access, the section is hidden and the buy button shown. A purchase
                // result later reverses this in onActivityResult.
                exampleView.setVisibility(View.GONE);
                buyExampleButton.setVisibility(View.VISIBLE);
            }
        }

        // synonym
        synonymEnabled = prefs.getBoolean("cSin", false);
        if (rawResultParts.length > 2 && !TextUtils.isEmpty(rawResultParts[2])) {
            if (synonymEnabled || isPremium) {
                synonymView.setMovementMethod(LinkMovementMethod.getInstance());
                synonymView.setText(Html.fromHtml(rawResultParts[2]), TextView.BufferType.SPANNABLE);
                String synonymText = synonymView.getText().toString();
                Spannable spans = (Spannable) synonymView.getText();

                BreakIterator iterator = BreakIterator.getWordInstance(Locale.US);
                iterator.setText(synonymText);
                int start = iterator.first();
                for (int end = iterator.next(); end != BreakIterator.DONE; start = end,
                        end = iterator.next()) {

                    String possibleWord = synonymText.substring(start, end);
                    if (Character.isLetterOrDigit(possibleWord.charAt(0))) {
                        ClickableSpan clickSpan = createLookupSpan(possibleWord);
                        spans.setSpan(clickSpan, start, end,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            } else {
                synonymView.setVisibility(View.GONE);
                buySynonymButton.setVisibility(View.VISIBLE);
            }
        }

        // For a referenced entry the headword shown is the referenced one, and the view scrolls to
        // where the looked-up word appears in its definition.
        if (hasMultipleEntries) {
            scrollToWord();
        } else {
            headwordView.setText(Html.fromHtml(word));
        }

        // text size
        String textSize = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("size", "16");
        // The size preference is stored as a string, for example "18", and is applied in sp to all
        // three text blocks. The default is 16.
        int textSizeInt = Integer.parseInt(textSize);
        definitionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeInt);
        exampleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeInt);
        synonymView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeInt);

        // pronunciation
        ttsEnabled = prefs.getBoolean("eTTS", false);
        //speech synthesis engine check
        if (ttsEnabled || isPremium) {
            Intent checkIntent = new Intent();
            checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            startActivityForResult(checkIntent, 0);
        }
        ImageView ttsButton = findViewById(R.id.textToSpeech);
        ttsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ttsEnabled || isPremium) {
                    AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    // show the media volume UI without changing the level
                    audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                    if (textToSpeech != null) {
                        // Reads aloud the plain text of the displayed definition section, not the
                        // headword.
                        textToSpeech.speak(Html.fromHtml(definitionParts[0]).toString(), TextToSpeech.QUEUE_FLUSH, null);
                    }
                } else {
                    Intent intent = new Intent(Word.this, BuyTts.class);
                    startActivityForResult(intent, 1);
                }
            }
        });
        // A word with at least one letter a–z counts as Latin: the menu item offers pronunciation
        // and the speaker icon stays in its layout state. Any other word makes the speaker icon
        // visible.
        if (word.toLowerCase().matches(".*[a-z].*")) {
            latinWord = true;
        } else {
            ttsButton.setVisibility(View.VISIBLE);
        }
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent _data) {
        // A purchase screen returned successfully. Its "upgrade" extra says which feature was
        // bought, and the matching section is rebuilt here exactly as showResult would build it.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String result = _data.getStringExtra("upgrade");
            SharedPreferences.Editor editor;
            if (result.equals("sen")) {
                exampleView.setVisibility(View.VISIBLE);
                buyExampleButton.setVisibility(View.GONE);
                // The buy button was only made visible when rawResultParts[1] was non-empty, so
                // this index exists when an example purchase returns.
                exampleHtml = "<font color=\"#000080\"><b>例句/Contoh Ayat:</b></font><br>" + rawResultParts[1];
                exampleView.setMovementMethod(LinkMovementMethod.getInstance());
                exampleView.setText(Html.fromHtml(exampleHtml), TextView.BufferType.SPANNABLE);
                String exampleText = exampleView.getText().toString();
                Spannable spans = (Spannable) exampleView.getText();

                BreakIterator iterator = BreakIterator.getWordInstance(Locale.US);
                iterator.setText(exampleText);
                int start = iterator.first();
                for (int end = iterator.next(); end != BreakIterator.DONE; start = end,
                        end = iterator.next()) {

                    String possibleWord = exampleText.substring(start, end);
                    if (Character.isLetterOrDigit(possibleWord.charAt(0))) {
                        ClickableSpan clickSpan = createLookupSpan(possibleWord);
                        spans.setSpan(clickSpan, start, end,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                final SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                editor = prefs.edit();
                // Persisting the flag makes showResult show examples directly on every later entry
                // page.
                editor.putBoolean("cSentence", true);
                editor.apply();
            } else if (result.equals("sin")) {
                synonymView.setVisibility(View.VISIBLE);
                buySynonymButton.setVisibility(View.GONE);
                synonymView.setMovementMethod(LinkMovementMethod.getInstance());
                // As with examples, the synonym buy button only appears when section 2 is
                // non-empty, so index 2 exists here.
                synonymView.setText(Html.fromHtml(rawResultParts[2]), TextView.BufferType.SPANNABLE);
                String synonymText = synonymView.getText().toString();
                Spannable spans = (Spannable) synonymView.getText();

                BreakIterator iterator = BreakIterator.getWordInstance(Locale.US);
                iterator.setText(synonymText);
                int start = iterator.first();
                for (int end = iterator.next(); end != BreakIterator.DONE; start = end,
                        end = iterator.next()) {

                    String possibleWord = synonymText.substring(start, end);
                    if (Character.isLetterOrDigit(possibleWord.charAt(0))) {
                        ClickableSpan clickSpan = createLookupSpan(possibleWord);
                        spans.setSpan(clickSpan, start, end,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                final SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                editor = prefs.edit();
                editor.putBoolean("cSin", true);
                editor.apply();
            } else if (result.equals("tts")) {
                Intent checkIntent = new Intent();
                checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                startActivityForResult(checkIntent, 0);
                // Access is granted in memory at once, but the speech engine only exists after the
                // data check returns. Hence the toast asking the user to press the button again.
                ttsEnabled = true;
                Toast.makeText(getBaseContext(), "请重新按发音按钮", Toast.LENGTH_LONG).show();
                final SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                editor = prefs.edit();
                editor.putBoolean("eTTS", true);
                editor.apply();
            } else if (result.equals("ads_tts")) {
                Intent checkIntent = new Intent();
                checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                startActivityForResult(checkIntent, 0);
                ttsEnabled = true;
                Toast.makeText(getBaseContext(), "请重新按发音按钮", Toast.LENGTH_LONG).show();
            }
        }
        // Answer to the speech-data check started from showResult or above. A pass creates the
        // engine, and anything else sends the user to install speech data for the "id" language.
        if (requestCode == 0) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                //Success, create the TTS instance
                initTts();
            } else {
                //Missing data, install it
                Intent installIntent = new Intent();
                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                ArrayList<String> languages = new ArrayList<>();
                languages.add("id");
                installIntent.putStringArrayListExtra("checkVoiceDataFor", languages);
                startActivity(installIntent);
            }
        }
    }

    /**
     * Used only for referenced entries, where entryParts has been set.
     */
    private void scrollToWord() {
        headwordView.setText(entryParts[0]);
        // The offset is taken in the rendered plain text of the definition, so HTML tags do not
        // shift it.
        final int offset = definitionView.getText().toString().indexOf(word);
        // The view's layout is not available until it has been measured, so the line lookup and
        // scroll are posted to run after the next layout pass.
        definitionView.post(new Runnable() {
            @Override
            public void run() {
                int line = definitionView.getLayout().getLineForOffset(offset);
                int y = definitionView.getLayout().getLineTop(line);
                scrollView.scrollTo(0, y);
            }
        });
    }

    /**
     * The span captures the tapped word in lowercase and opens a new entry page for it on top of
     * this one. Tapping through words therefore builds a back stack of pages.
     */
    private ClickableSpan createLookupSpan(String str) {
        final String lookupWord = str.toLowerCase();
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Word.this, Word.class);
                intent.putExtra("eng", lookupWord);
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
            }
        };
    }

    private void loadYoutubeAds() {
        // The server base URL comes from the "api" default preference and falls back to the
        // bundled string resource. Failures are ignored, so the two video views simply keep their
        // layout content.
        StringRequest jsonRequest = new StringRequest(PreferenceManager.getDefaultSharedPreferences(this).getString("api", getString(R.string.api)) + "youtube.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showYoutubeAds(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        Volley.newRequestQueue(this).add(jsonRequest);
    }

    /**
     * Expects a JSON object with "title", "link", "title2" and "link2". The links are video ids
     * appended to a short video URL.
     */
    public void showYoutubeAds(String response) {
        try {
            JSONObject rootObject = new JSONObject(response);
            final String title = rootObject.getString("title");
            final String title2 = rootObject.getString("title2");
            final SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
            String firstYT = prefs.getString("firstYT", "");
            String secondYT = prefs.getString("secondYT", "");
            // A slot is filled only while its title differs from the one the user last tapped.
            // Tapping stores the title, so a watched video disappears from the next page until the
            // server sends a new title.
            if (!firstYT.equals(title)) {
                String youtubeLinkText = "Ad<br><u><b><font color=\"#64B5F6\">" + title + "</font></b></u>";
                youtubeAdView1.setText(Html.fromHtml(youtubeLinkText));
                final String link = "https://youtu.be/" + rootObject.getString("link");
                youtubeAdView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(link));
                        startActivity(intent);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("firstYT", title);
                        editor.apply();
                    }
                });
            }
            if (!secondYT.equals(title2)) {
                String youtubeLinkText = "<u><b><font color=\"#64B5F6\">" + title2 + "</font></b></u>";
                youtubeAdView2.setText(Html.fromHtml(youtubeLinkText));
                final String link2 = "https://youtu.be/" + rootObject.getString("link2");
                youtubeAdView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(link2));
                        startActivity(intent);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("secondYT", title2);
                        editor.apply();
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showNoResultMessage(TextView tv) {
        // customTabsIntent is stored in a field because the span click handlers below use it
        // later.
        customTabsIntentBuilder = new CustomTabsIntent.Builder();
        customTabsIntentBuilder.setShowTitle(true);
        customTabsIntentBuilder.setToolbarColor(ContextCompat.getColor(this, R.color.armada));
        customTabsIntent = customTabsIntentBuilder.build();
        // Each clickable span covers a fixed number of characters counted back from the end of the
        // text built so far. If any of the appended wording changes, these counts must be changed
        // to match.
        SpannableStringBuilder str = new SpannableStringBuilder("没有查询结果\n\n" +
                "• 尝试使用网上版");
        str.setSpan(new ClickableSpan() {
                        public void onClick(View view) {
                            // Searches the online dictionary for word as encoded by Uri.encode.
                            // After the affix fallback this is the stripped form.
                            customTabsIntent.launchUrl(Word.this, Uri.parse("http://www.dictionary.example/index.php?q=" + Uri.encode(word) + "&d=1&strict=1&a=srch"));
                        }
                    },
                str.length() - 5, str.length(), 0);
        str.append("\n\n• 了解找不到字的原因");
        str.setSpan(new ClickableSpan() {
                        public void onClick(View view) {
                            customTabsIntent.launchUrl(Word.this, Uri.parse("https://qa.dictionary.example/1/"));
                        }
                    },
                str.length() - 9, str.length(), 0);
        str.append("\n\n• 到\"eWenda e问答\"询问意思");
        str.setSpan(new ClickableSpan() {
                        public void onClick(View view) {
                            // Opened with a plain ACTION_VIEW intent in an external app, unlike
                            // the other two links, which open in a custom tab.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://qa.dictionary.example"));
                            startActivity(intent);
                        }
                    },
                str.length() - 17, str.length(), 0);
        str.append("。告诉我们什么字找不到，我们将检查并回复你，再把找不到的字加入字典内。在 Google Play 留下负评的举动并不会有任何帮助");
        // LinkMovementMethod is what makes the ClickableSpans respond to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(str, TextView.BufferType.SPANNABLE);
    }

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad size must be set before loadAd.
        AdSize adSize = computeAdSize();
        bannerAdView.setAdSize(adSize);
        bannerAdView.loadAd(adRequest);
    }

    private AdSize computeAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;
        // Converts the full display width from pixels to dp. For example, 1080 px at density 3.0
        // gives a 360 dp banner width.
        int adWidth = (int) (adWidthPixels / density);

        // The anchored adaptive banner's height is chosen for this width in the current
        // orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void initTts() {
        // Uses the application context so the engine is not tied to this activity's context, and
        // asks for the Google speech engine by package name.
        textToSpeech = new TextToSpeech(this.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    PackageManager pm = getPackageManager();
                    boolean isTtsInstalled = isPackageInstalled(pm, "com.google.android.tts");
                    // If that engine package is not installed, the user is offered an install
                    // instead. textToSpeech still exists, so speak calls go to whatever engine was
                    // bound.
                    if (!isTtsInstalled) {
                        showInstallTtsDialog();
                    } else {
                        textToSpeech.setEngineByPackageName("com.google.android.tts");
                        // The "id" locale is set only when the engine answers exactly
                        // LANG_AVAILABLE. Any other answer leaves the engine's default language in
                        // place.
                        if (textToSpeech.isLanguageAvailable(new Locale("id")) == TextToSpeech.LANG_AVAILABLE) {
                            textToSpeech.setLanguage(new Locale("id"));
                        }
                    }
                }
            }
        }, "com.google.android.tts");
    }

    /**
     * Only started from initTts, when the Google speech package is missing. Declining just shows a
     * toast, and speech is not retried until the next check.
     */
    private void showInstallTtsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Word.this);
        builder.setTitle("安装 Google 文字转语音？");
        builder.setMessage("您的手机还未安装 Google 文字转语音。您是否要现在安装？");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent installIntent = new Intent();
                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installIntent);
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Toast.makeText(getBaseContext(), "请先安装 Google 文字转语音，才可以使用发音功能", Toast.LENGTH_LONG).show();
            }
        });
        builder.show();
    }

    /**
     * Asks the server whether the stored email's points were obtained improperly. It is called
     * from onCreate only when a premium end date exists. Network errors are ignored and premium
     * stays as the date check decides.
     */
    private void checkPremiumStatus(final SharedPreferences prefs) {
        final String email = prefs.getString("email", null);
        // The email is sent URL-encoded as a query parameter of the same "api" base URL used for
        // the video ads.
        String url = PreferenceManager.getDefaultSharedPreferences(this).getString("api", getString(R.string.api)) + "checkcheat.php?email=" + Uri.encode(email);
        // method 0 is GET
        StringRequest jsonRequest = new StringRequest(0, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleCheatResponse(response, prefs);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        Volley.newRequestQueue(this).add(jsonRequest);
    }

    /**
     * Revocation needs both "success" and "status" to equal "1". Any other answer, or malformed
     * JSON, leaves premium untouched.
     */
    public void handleCheatResponse(String response, final SharedPreferences prefs) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.getString("success").equals("1")) {
                String status = object.getString("status");
                if (status.equals("1")) {
                    // Clearing isPremium and the stored date withdraws premium from later pages,
                    // but sections already unlocked on this page stay visible.
                    isPremium = false;
                    // cheat user!
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.remove("end");
                    editor.apply();
                    // The dialog cannot be dismissed by Back. Its only button opens an email
                    // chooser with a prefilled recipient and subject.
                    new AlertDialog.Builder(this)
                            .setMessage("检测到你的e问答积分是通过胡乱发问或回答的方式骗取而得。你的免费功能将马上被取消，同时你的e问答账户也被封锁。如果要获得改过机会，请通过电邮发送悔过书。")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent email = new Intent(Intent.ACTION_SEND);
                                    email.putExtra(Intent.EXTRA_EMAIL, new String[]{"admin@dictionary.example"});
                                    email.putExtra(Intent.EXTRA_SUBJECT, "e问答：悔过书");
                                    email.setType("message/rfc822");
                                    startActivity(Intent.createChooser(email, "发送电邮"));
                                }
                            })
                            .setCancelable(false)
                            .create()
                            .show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
