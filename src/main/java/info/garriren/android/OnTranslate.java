/*
 * Runs a sentence-translation screen between Malay and Simplified Chinese, with a daily free
 * quota, a paid or time-limited unlimited mode, and an optional banner ad. onCreate reads flags
 * from the "MyPrefsFile" preferences, resets the quota to three when the date changes, shows the
 * terms, network and upgrade dialogs as needed, and wires the two direction buttons. Each button
 * click checks the quota, starts an AsyncTask that calls the translator off the UI thread and
 * writes the result into the text view, then decrements and saves the count and records the chosen
 * direction in "isMa". Returning from the purchase screen with request code 2 saves the unlock and
 * replays the last direction.
 */
package info.garriren.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import io.github.firemaples.MicrosoftTranslatorAPI;
import io.github.firemaples.language.Language;
import io.github.firemaples.translate.Translate;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class OnTranslate extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView countView;
    private EditText inputField;
    private FrameLayout adContainer;
    /**
     * Formats today for comparison with the stored "end" date; the comparison is an exact string
     * match, so the stored value must use this same dd/MM/yyyy pattern.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat(
            "dd/MM/yyyy");

    /**
     * Mirrors the "isMa" preference, true for Chinese to Malay; it is only reloaded in
     * onActivityResult to choose which direction to replay.
     */
    boolean isMalayMode;
    /**
     * True once unlimited translation is bought, loaded from the "mCoinCount" preference in
     * onCreate and reloaded on every button click so that an unlock stored elsewhere takes effect.
     */
    boolean hasCoinUnlock;
    /**
     * Set true while a stored end date exists and is not today; while true, ads are hidden, the
     * counter is hidden and the quota check is skipped.
     */
    boolean isUnlimitedExpired;

    String sourceText;
    ProgressBar progressBar;
    private AdView adView;
    /**
     * Free translations left today, persisted as "useCount"; -1 means no count was ever stored,
     * which triggers the terms dialog on the first visit.
     */
    private int remainingUses;


    //加入广告
    private AdSize getAdSize() {
        // Anchored adaptive banners take a width in dp, so the pixel width is divided by the
        // density; for example 1080 px at density 3.0 gives 360 dp.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics matrix = new DisplayMetrics();
        display.getMetrics(matrix);
        float density = matrix.density;
        float screenWidth = matrix.widthPixels;
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (screenWidth / density));
    }

    /**
     * Must run only after adView is created and given its unit id in onCreate, since it sets the
     * size on that view before requesting an ad.
     */
    private void loadAd() {
        AdRequest adRequest =
                new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }



    /**
     * Non-cancelable, so the user can only leave the dialog through OK, which also leaves the
     * screen via onBackPressed.
     */
    private void showNoNetworkDialog() {
        new AlertDialog.Builder(OnTranslate.this)
                .setMessage("句子翻译功能需要网络链接。请检查你的网络链接是否正常。")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OnTranslate.this.onBackPressed();
                    }
                }).setCancelable(false).create().show();
    }


    /**
     * Shown when the free quota is used up; upgrade opens the purchase screen, whose result
     * arrives in onActivityResult with request code 2, and exit leaves the screen.
     */
    private void showUpgradeDialog() {
        new AlertDialog.Builder(OnTranslate.this)
                .setMessage("您已经在今天使用了三次免费句子翻译功能。为了避免服务器超荷而导致所有用户无法使用此功能，请改天再回来使用。您也可以升级至无限制句子翻译。")
                .setPositiveButton("升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(OnTranslate.this, BuyTra.class);
                        startActivityForResult(intent, 2);
                    }
                }).setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                OnTranslate.this.onBackPressed();
            }
        }).setCancelable(false).create().show();
    }

    /**
     * Opened by tapping the counter; same upgrade path as showUpgradeDialog, but cancel only
     * dismisses the dialog and keeps the user on the screen.
     */
    private void showLimitInfoDialog() {
        new AlertDialog.Builder(OnTranslate.this)
                .setMessage("为了避免服务器超荷而导致所有用户无法使用此功能，免费句子翻译将被限制于每天使用三次。欲使用无限制句子翻译，您可以支付一次性 RM 3.00。")
                .setPositiveButton("升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(OnTranslate.this, BuyTra.class);
                        startActivityForResult(intent, 2);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setCancelable(false).create().show();
    }

    /**
     * Blocking network call, invoked only from doInBackground; exceptions propagate to that
     * caller, which turns them into the network message.
     */
    public String translateChineseToMalay(String text) {
        MicrosoftTranslatorAPI.setSubscriptionKey("YOUR_SUBSCRIPTION_KEY");
        return Translate.execute(text, Language.CHINESE_SIMPLIFIED, Language.MALAY);
    }

    public String translateMalayToChinese(String text) {
        MicrosoftTranslatorAPI.setSubscriptionKey("YOUR_SUBSCRIPTION_KEY");
        MicrosoftTranslatorAPI.setUsingSSL(true);
        return Translate.execute(text, Language.MALAY, Language.CHINESE_SIMPLIFIED);
    }

    /**
     * Hides the keyboard, then runs the translation in an AsyncTask: onPreExecute shows the
     * progress bar and rereads the input on the UI thread, doInBackground calls the translator,
     * and onPostExecute shows the result and hides the bar.
     */
    public void runMalayToChinese() {
        View view = this.getCurrentFocus();
        //如果当前存在焦点视图，则隐藏软键盘
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        class LongOperation extends AsyncTask<Void, Void, Void> {
            String result = "";

            @Override
            protected Void doInBackground(Void... params) {
                try {

                    // Any failure, including a network error, replaces the result with the fixed
                    // network message instead of reaching the UI thread.
                    result = translateMalayToChinese(sourceText);
                } catch (Exception e) {
                    result = "请检查网络连接";
                }


                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                // Runs on the UI thread, so touching views here is allowed; result is the field
                // filled in doInBackground.
                TextView resultBox = findViewById(R.id.text);
                resultBox.setText(result);
                progressBar.setVisibility(View.INVISIBLE);
                super.onPostExecute(unused);
            }

            @Override
            protected void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);
                // Reread here because onActivityResult calls this method without going through a
                // button, so sourceText reflects the input field at launch time.
                sourceText = inputField.getText().toString();

                super.onPreExecute();
            }

        }
        new LongOperation().execute();
    }


    /**
     * Same flow as runMalayToChinese with the source and target languages swapped.
     */
    public void runChineseToMalay() {
        View view = this.getCurrentFocus();
        //如果当前存在焦点视图，则隐藏软键盘
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        class LongOperation extends AsyncTask<Void, Void, Void> {
            String result = "";

            @Override
            protected Void doInBackground(Void... params) {
                try {

                    result = translateChineseToMalay(sourceText);
                } catch (Exception e) {
                    result = "请检查网络连接";
                }


                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                TextView resultBox = findViewById(R.id.text);
                resultBox.setText(result);
                progressBar.setVisibility(View.INVISIBLE);
                super.onPostExecute(unused);
            }

            @Override
            protected void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);
                sourceText = inputField.getText().toString();

                super.onPreExecute();
            }

        }

        // Each call creates a fresh task, since an AsyncTask instance can be executed only once.
        new LongOperation().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only request code 2, the purchase screen, is handled.
        switch (requestCode) {
            // request code为2是从支付页面回来
            case 2:
                if (resultCode == RESULT_OK) {
                    // When the result is OK, data and its "upgrade" extra must both be present,
                    // since both are dereferenced.
                    String message = data.getStringExtra("upgrade");
                    if (message.equals("tra")) {
                        SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);

                        // The direction saved by the last button click decides which translation
                        // is replayed, so the text that hit the quota is translated right after
                        // purchase.
                        isMalayMode = settings.getBoolean("isMa", false);
                        if (isMalayMode) {
                            runChineseToMalay();
                        } else {
                            runMalayToChinese();
                        }

                        countView.setVisibility(View.GONE);
                        // Setting the field and the "mCoinCount" preference together keeps this
                        // session and later visits unlocked; the buttons reread the preference on
                        // each click.
                        hasCoinUnlock = true;
                        //标记升级无限制本地数据储存
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean("mCoinCount", true);
                        editor.apply();
                    }

                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ontrans);
        // All state below lives in the "MyPrefsFile" preferences; this editor is also captured by
        // the two button listeners.
        SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);
        boolean isAdsDisabled = settings.getBoolean("isAdsDisabled", false);
        String endDate = settings.getString("end", null);
        //获取内购状态
        hasCoinUnlock = settings.getBoolean("mCoinCount", false);
        //获取此界面的使用次数
        remainingUses = settings.getInt("useCount",-1);
        SharedPreferences.Editor editor = settings.edit();
        //到达结束日期时取消兑换的无限制翻译
        if (!TextUtils.isEmpty(endDate)) {
            Date date = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            String today = dateFormat.format(date);

            if (today.equals(endDate)) {
                isUnlimitedExpired = false;
                editor.remove("end");
                editor.apply();
                new AlertDialog.Builder(OnTranslate.this)
                        .setMessage("您使用eWenda e问答积分换取的免费无限制翻译功能的使用期限已经结束")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setCancelable(false).create().show();
            } else {
                isUnlimitedExpired = true;
            }
        }

        adContainer = findViewById(R.id.ad_container);

        // The banner is built only when ads are not disabled and no unlimited period is active;
        // otherwise the container is hidden and adView stays null, so loadAd must not be called.
        if (isAdsDisabled || isUnlimitedExpired) {
            adContainer.setVisibility(View.GONE);
        } else {
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.trans_unit_id));
            adContainer.addView(adView);
            loadAd();
        }
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //显示此页面的左上角返回键
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        countView = findViewById(R.id.count);
        // First visit, with no stored count and no purchase: the counter stays hidden until the
        // terms are accepted, then shows 3, because the date check below resets the count for a
        // never-saved date.
        if (remainingUses == -1 && hasCoinUnlock == false) {
            countView.setVisibility(View.GONE);
            new AlertDialog.Builder(OnTranslate.this).setTitle("使用条款").setMessage("句子翻译功能使用 Microsoft Translator 在线翻译服务。其准确度可能不如经人工审核的 garriren 字典。请按左下角详情以了解更多。\n为了避免服务器超荷而导致所有用户无法使用此功能，免费句子翻译将被限制于每天使用三次。欲使用无限制句子翻译，您可以支付一次性 RM 3.00。\n如果您要使用句子翻译功能，则代表您同意此条款。否则，请使用字典分开一个字，一个字查询。毕竟这才是学习语言最好的方法。")
                    .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            countView.setVisibility(View.VISIBLE);
                            countView.setText(Html.fromHtml("今天免费句子翻译次数：3（<font color=\"#0000EE\"><u>升级</u></font>）"));

                        }
                    }).setCancelable(false).create().show();
        }

        //先检查是否有连接网络
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null active network, or one neither connected nor connecting, counts as offline; the
        // dialog does not stop the rest of onCreate from running.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        boolean isNetworkConnect = (netInfo != null && netInfo
                .isConnectedOrConnecting());
        if (!isNetworkConnect) {
            showNoNetworkDialog();
        }

        //得到今日日期
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        // Stored as "saveDate" in dd-MM-yyyy with the default locale; any change of day, including
        // the first visit when nothing is saved, resets the count to 3.
        String today = df.format(new Date());

        //提取存储日期
        String savedDate = settings.getString("saveDate", null);

        //只有日期改变时才改变可使用的次数，如果还是同一天则使用之前的可使用次数
        if (!today.equals(savedDate)) {
            remainingUses = 3;
            editor.putInt("useCount", remainingUses);
            editor.putString("saveDate", today);
            editor.apply();
        }
        //未购买且没有兑换的无限制翻译时
        if (!hasCoinUnlock && !isUnlimitedExpired) {
            //判断何时提示用满了并提醒升级放在下面的setOnClickListener中
            if (remainingUses == 0) {
                // Shown on entry only for free users already at zero; the button listeners repeat
                // this check before each translation.
                showUpgradeDialog();
            }
        }
        // The counter text embeds an underlined, link-colored label; tapping anywhere on the
        // counter opens the limit info dialog.
        countView.setText(Html.fromHtml("今天免费句子翻译次数：" + remainingUses + "（<font color=\"#0000EE\"><u>升级</u></font>）"));
        countView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showLimitInfoDialog();
            }
        });
        // Users with a purchase or an active unlimited period never see the counter.
        if (hasCoinUnlock || isUnlimitedExpired) {
            countView.setVisibility(View.GONE);

        }

        progressBar = findViewById(R.id.progressbar);
        progressBar.setVisibility(View.INVISIBLE);
        inputField = findViewById(R.id.editText);

        Button malayToChinese = findViewById(R.id.Button01);
        malayToChinese.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Button01 is Malay to Chinese; the purchase flag is reread here so an unlock
                // stored elsewhere is honored without recreating the activity.
                sourceText = inputField.getText().toString();
                //重新更新订阅状态
                SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);
                hasCoinUnlock = settings.getBoolean("mCoinCount", false);
                if (!TextUtils.isEmpty(sourceText)) {
                    // Blocked only when the count is zero or below and neither unlock applies.
                    if (remainingUses <= 0 && !hasCoinUnlock && !isUnlimitedExpired) {
                        showUpgradeDialog();
                    } else {
                        runMalayToChinese();

                        //把显示在屏幕上的剩余预期次数更新
                        remainingUses = remainingUses - 1;
                        // Worked example: with 1 left, a click starts the task, drops the count to
                        // 0 and saves it; the next click shows the upgrade dialog. The count also
                        // drops for unlocked users, but their counter is hidden.
                        countView.setText(Html.fromHtml("今天免费句子翻译次数：" + remainingUses + "（<font color=\"#0000EE\"><u>升级</u></font>）"));


                        //调用Editor类用以储存数据
                        editor.putInt("useCount", remainingUses);
                        // The count was staged on the onCreate editor captured by this listener,
                        // not on the local editor declared further down.
                        editor.apply();
                    }

                } else {
                    Toast.makeText(getBaseContext(), "请输入你要翻译的句子",
                            Toast.LENGTH_SHORT).show();
                }

                // Recorded on every click, even when the quota blocks or the input is empty, so
                // onActivityResult replays the direction of the last button pressed; false means
                // Malay to Chinese.
                SharedPreferences.Editor editor = getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
                editor.putBoolean("isMa", false);
                editor.apply();


            }
        });

        Button chineseToMalay = findViewById(R.id.Button02);
        chineseToMalay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Button02 is Chinese to Malay; apart from the direction and storing true for
                // "isMa", it mirrors the Button01 listener.
                sourceText = inputField.getText().toString();
                //重新更新订阅状态
                SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);
                hasCoinUnlock = settings.getBoolean("mCoinCount", false);

                if (!TextUtils.isEmpty(sourceText)) {
                    if (remainingUses <= 0 && !hasCoinUnlock && !isUnlimitedExpired) {
                        showUpgradeDialog();
                    } else {
                        runChineseToMalay();

                        //把显示在屏幕上的剩余预期次数更新
                        remainingUses = remainingUses - 1;
                        countView.setText(Html.fromHtml("今天免费句子翻译次数：" + remainingUses + "（<font color=\"#0000EE\"><u>升级</u></font>）"));

                        //调用Editor类用以储存数据
                        editor.putInt("useCount", remainingUses);
                        editor.apply();
                    }

                } else {
                    Toast.makeText(getBaseContext(), "请输入你要翻译的句子",
                            Toast.LENGTH_SHORT).show();
                }

                SharedPreferences.Editor editor = getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
                // True tells onActivityResult to replay runChineseToMalay.
                editor.putBoolean("isMa", true);
                editor.apply();
            }
        });
    }

    //让此页面的左上角返回
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        // The toolbar's up arrow reports android.R.id.home; it leaves the screen like the back
        // key, and the item is still passed to the superclass.
        if (itemId == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
