/*
 * Builds the detail rows for one answered question: its text, a "selected" title, the options the
 * user picked, a "correct" title, then the correct options. Both option lists are fixed in the
 * constructor, and rows are addressed purely by position. getItemViewType and getView must agree
 * on the same offsets.
 */
package net.zalbeto.android.energia.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.zalbeto.android.energia.R;
import net.zalbeto.android.energia.model.Answer;
import net.zalbeto.android.energia.model.Question;

public class DetailAdapter extends BaseAdapter {

    private ArrayList<Answer> corrects;
    private ArrayList<Answer> selected;

    private Context context;
    private Question question;

    @Override
    public int getCount() {
        // Three fixed rows (the text and two titles), plus one row per selected option and per
        // correct option.
        return 3 + corrects.size() + selected.size();
    }

    public DetailAdapter(Context context, Question question) {
        this.context = context;
        this.question = question;

        corrects = new ArrayList<Answer>();
        selected = new ArrayList<Answer>();

        for(Answer a : question.getAnswers()) {
            if (a.getCorrect())
                corrects.add(a);
        }

        // Selected options follow the order of the answered ids. Ids with no matching option are
        // skipped, and each id adds at most one row.
        for(String s : question.getAnswered()) {
            for(Answer a : question.getAnswers()) {
                if (a.getId().equals(s)) {
                    selected.add(a);
                    break;
                }
            }
        }
    }

    @Override
    public Object getItem(int i) {
        // Rows carry no item object and no meaningful id.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflating only when view is null works because the list recycles views per type, so a
        // reused view already has this type's layout.
        if (getItemViewType(i) == 0) {
            if (view == null)
                view = View.inflate(context, R.layout.list_item_detail_text, null);
            TextView txtText = (TextView)view.findViewById(R.id.txtText);
            txtText.setText(Html.fromHtml(question.getText()));
        } else if (getItemViewType(i) == 1 || getItemViewType(i) == 2) {
            if (view == null)
                view = View.inflate(context, R.layout.list_item_detail_title, null);
            // Both title types share one layout; position 1 gets the selected title, the other
            // gets the correct title.
            if (i == 1)
                ((TextView)view.findViewById(R.id.txtTitle)).setText("Selecionada(s)");
            else
                ((TextView)view.findViewById(R.id.txtTitle)).setText("Correta(s)");
        } else {
            if (view == null)
                view = View.inflate(context, R.layout.list_item_detail_question, null);
            Answer answer;
            // With 2 selected and 1 correct option the rows are 0 text, 1 title, 2-3 selected
            // (indices 0-1), 4 title, 5 correct (5 - (2 + 3) = index 0).
            if (i < selected.size() + 1 + 1)
                answer = selected.get(i - 2);
            else
                answer = corrects.get(i - (selected.size() + 3));
            TextView txtText = (TextView)view.findViewById(R.id.txtText);
            txtText.setText(Html.fromHtml(answer.getText()));
            // The background reflects whether this option is correct, so wrong picks stand out
            // among the selected rows.
            if (answer.getCorrect())
                txtText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.detail_question_right));
            else
                txtText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.detail_question_wrong));
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Four types, one per result of getItemViewType.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // With no selected options, the correct title falls at position 2.
        if (position == 0)
            return 0;
        else if (position == 1)
            return 1;
        else if (position == selected.size() + 1 + 1)
            return 2;
        return 3;
    }
}
