/*
 * Lists every question of a simulate, flattened across subjects in order. Each row's background is
 * set by the score of the user's answer. getView works out the score per row: multiple choice
 * scores 0 or 1, and other types get a partial score from correct and incorrect picks. The
 * question count is fixed at construction.
 */
package net.zalbeto.android.energia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.zalbeto.android.energia.R;
import net.zalbeto.android.energia.model.Answer;
import net.zalbeto.android.energia.model.Question;
import net.zalbeto.android.energia.model.Simulate;
import net.zalbeto.android.energia.model.Subject;

public class AnswersAdapter extends BaseAdapter {

    Context context;
    Simulate simulate;
    /**
     * Counted once in the constructor; questions added later are not reflected.
     */
    int total;

    public AnswersAdapter(Context context, Simulate simulate) {
        this.context = context;
        this.simulate = simulate;
        total = 0;

        for (Subject subject : this.simulate.getSubjects()) {
            total += subject.getQuestions().size();
        }
    }

    @Override
    public int getCount() {
        return total;
    }

    @Override
    public Object getItem(int i) {
        // Walks subjects in order, counting questions until it reaches index i; past the end it
        // returns null.
        int j = 0;
        for (Subject subject : simulate.getSubjects()) {
            for (Question question : subject.getQuestions()) {
                if (i == j)
                    return question;
                j++;
            }
        }

        return null;
    }

    @Override
    public long getItemId(int i) {
        // Question ids are strings, parsed here as decimal longs.
        return Long.valueOf(((Question)getItem(i)).getId());
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = View.inflate(context, R.layout.list_item_answered, null);
            holder = new ViewHolder();
            holder.txtAnswered = (TextView)view.findViewById(R.id.txtAnswered);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        Question question = (Question)getItem(i);

        double pontuation = 0;
        // Multiple choice scores 1 when any selected id belongs to a correct option, else 0.
        if (question.getType().equalsIgnoreCase("Multipla Escolha")) {
            for (Answer answer : question.getAnswers())
                if (answer.getCorrect() && question.getAnswered().contains(answer.getId()))
                    pontuation = 1;
        } else {
            // np counts all options, ntpc the correct ones, npc the selected correct ones and npi
            // the selected wrong ones. When npc > npi the score is (np - (ntpc - (npc - npi))) /
            // np, rounded to two decimals. Example: 5 options, 2 correct, both picked plus one
            // wrong, gives (5 - (2 - 1)) / 5 = 0.8. Otherwise the score stays 0.
            double np = question.getAnswers().size();
            double ntpc = 0, npc = 0 , npi = 0;
            ArrayList<String> correctAnswers = new ArrayList<String>();
            for (Answer answer : question.getAnswers())
                if (answer.getCorrect()) {
                    ntpc++;
                    correctAnswers.add(answer.getId());
                }
            for (String answer : question.getAnswered())
                if (correctAnswers.contains(answer))
                    npc++;
                else
                    npi++;

            if (npc > npi) {
                double calc = (np - (ntpc - (npc - npi))) / np;
                pontuation = Math.round(100.0 * calc) / 100.0;
            }
        }

        // Three backgrounds: zero score, partial score, and full score.
        if (pontuation == 0)
            holder.txtAnswered.setBackgroundColor(Color.parseColor("#d0553d"));
        else if (pontuation < 1)
            holder.txtAnswered.setBackgroundColor(Color.parseColor("#d0b63d"));
        else
            holder.txtAnswered.setBackgroundColor(Color.parseColor("#3d82d0"));

        // Question text is HTML, rendered through Html.fromHtml.
        holder.txtAnswered.setText(Html.fromHtml(question.getText()));

        return view;
    }

    private class ViewHolder {
        public TextView txtAnswered;
    }
}
