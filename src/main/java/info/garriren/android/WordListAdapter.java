/*
 * Binds a replaceable list of WordEntry objects to recycled row views and sets each row's click
 * target when the row is bound. With multi true and unlimited false, every row from index 3 on
 * opens BuyMulti instead of Word.
 */
package info.garriren.android;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of words with the definition part of their entry. A tapped row opens the word; in
 * multi-word mode without the upgrade, the rows after the third open the upgrade screen.
 */
public class WordListAdapter extends BaseAdapter {

    private final Context context;
    private final boolean multi;
    private final boolean unlimited;
    private List<WordEntry> entries = new ArrayList<WordEntry>();

    public WordListAdapter(Context context, boolean multi, boolean unlimited) {
        this.context = context;
        this.multi = multi;
        this.unlimited = unlimited;
    }

    public void setEntries(List<WordEntry> entries) {
        // The list is stored by reference, not copied, and the attached view is told to redraw.
        this.entries = entries;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public WordEntry getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.word_list_item, parent, false);
        }
        // split with limit -1 keeps trailing empty parts, and index 0 is the text before the first
        // @, or the whole entry when it has no @. "<b>buku</b> 书@ex@syn" shows "<b>buku</b> 书",
        // rendered as HTML.
        final WordEntry entry = getItem(position);
        ((TextView) row.findViewById(R.id.word)).setText(entry.getWord());
        ((TextView) row.findViewById(R.id.definition)).setText(
                Html.fromHtml(entry.getDefinition().split("@", -1)[0]));

        // The listener is replaced on every bind, so a recycled row always acts for its current
        // position and entry.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Index 3 is the fourth row; with four words, taps on rows 0 to 2 open Word and a
                // tap on row 3 opens BuyMulti.
                if (multi && !unlimited && position >= 3) {
                    intent = new Intent(context, BuyMulti.class);
                } else {
                    intent = new Intent(context, Word.class);
                    intent.putExtra("eng", entry.getWord());
                }
                context.startActivity(intent);
            }
        });
        return row;
    }
}
