/*
 * Shows one question as a list: row 0 holds the question text and image, each following row holds
 * one answer, and while the question is still open a last row confirms the choice. Taps on answer
 * rows change a private working copy of the chosen answer ids, and every row redraws its highlight
 * from that copy. Confirming copies the list into the question, calls the listener and locks the
 * adapter, which also removes the confirm row. A question that already carries answered ids starts
 * locked.
 */
package net.zalbeto.android.energia.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import net.zalbeto.android.energia.PopupImageActivity;
import net.zalbeto.android.energia.R;
import net.zalbeto.android.energia.model.Answer;
import net.zalbeto.android.energia.model.Question;

public class SimulateQuestionAdapter extends BaseAdapter
{
    /**
     * Characters that Uri.encode leaves untouched, so URL separators survive while other
     * characters, such as spaces, are percent-escaped.
     */
    private static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
    /**
     * Letter labels for multiple choice rows, looked up by answer index, so index 0 shows "A" and
     * index 2 shows "C".
     */
    private static String[] alphabet = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

    /**
     * True while the user may still change the selection; it decides both whether answer taps
     * count and whether the confirm row exists.
     */
    private Boolean canEdit = true;
    /**
     * Working selection of answer ids; the question's own list only receives it on confirmation.
     */
    private ArrayList<String> answered;
    private Question question;
    private Context context;
    private ISimulateQuestionAdapterListener listener;

    public SimulateQuestionAdapter(final Context context, final ISimulateQuestionAdapterListener listener, final Question question)
    {
        super();
        this.context = context;
        this.question = question;
        this.listener = listener;

        // Copying the list keeps taps from writing into the question before the user confirms.
        answered = (ArrayList<String>)question.getAnswered().clone();

        if(answered.size() > 0)
            this.canEdit = false; // desabilita edicao de resposta
    }

    @Override
    public int getCount()
    {
        // One extra row for the question, plus one for the confirm row while editable: four
        // answers give 6 rows when editable and 5 when locked.
        return (this.canEdit) ? this.question.getAnswers().size() + 2 : this.question.getAnswers().size() + 1;
    }

    @Override
    public Object getItem(int i)
    {
        return null;
    }

    @Override
    public long getItemId(int i)
    {
        return 0;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Type 0 is the question row, 1 an answer row and 2 the confirm row; with four answers and
        // editing on, position 5 is type 2, and once locked position 5 no longer exists.
        return (position == 0) ? 0 : ((this.canEdit) ? (position == getCount() - 1 ? 2: 1) : 1);
    }

    @Override
    public int getViewTypeCount()
    {
        return 3;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup)
    {
        String imageUrl = "";

        // The confirm row only exists, as the last position, while editable.
        if(this.canEdit && i == getCount() - 1)
        {
            // Its click listener is attached only when the row is first inflated; a recycled
            // confirm view keeps the one it already has.
            if (view == null)
            {
                view = View.inflate(this.context, R.layout.list_item_confirm, null);
                view.findViewById(R.id.txtAnswer).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if(answered.size() == 0)
                        {
                            new AlertDialog.Builder(context).setTitle("Energia").setMessage("Nenhuma alternativa selecionada").setNeutralButton("OK", null).create().show();
                        }
                        else
                        {
                            new AlertDialog.Builder(context).setTitle("Energia").setMessage("Deseja confirmar a resposta selecionada?").setPositiveButton("Sim", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // Only here does the working selection reach the question, and
                                    // it happens before the listener runs, so the listener already
                                    // sees the stored answer.
                                    question.getAnswered().addAll(answered);
                                    listener.answerQuestion();
                                    // Locking before the refresh makes getCount drop the confirm
                                    // row and stops answer taps from changing anything.
                                    canEdit = false;
                                    SimulateQuestionAdapter.this.notifyDataSetChanged();
                                }
                            }).setNegativeButton("Não", null).create().show();
                        }
                    }
                });
            }
        }
        else
        {
            final ViewHolder holder;

            if (view == null)
            {
                // The holder caches the child lookups; txtOption stays null for the question row
                // because that layout is never searched for it.
                holder = new ViewHolder();

                if (i == 0)
                    view = View.inflate(this.context, R.layout.list_item_question, null);
                else
                {
                    view = View.inflate(this.context, R.layout.list_item_answer, null);

                    holder.txtOption = (TextView) view.findViewById(R.id.txtOption);
                }

                holder.txtText = (TextView) view.findViewById(R.id.txtText);
                holder.imgImage = (ImageView) view.findViewById(R.id.imgImage);

                view.setTag(holder);
            }
            else
                holder = (ViewHolder) view.getTag();

            // A recycled view may still show an earlier image, so the image is cleared and hidden
            // before each bind and shown again only when this row has one.
            holder.imgImage.setImageBitmap(null);
            holder.imgImage.setVisibility(View.GONE);

            if (i == 0)
            {
                holder.txtText.setText(Html.fromHtml(question.getText()));

                if (question.getImage().trim().length() > 0)
                {
                    imageUrl = question.getImage();

                    // The raw string is kept for the popup, while the encoded form is what Picasso
                    // loads into the view asynchronously.
                    Uri url = Uri.parse(Uri.encode(question.getImage(), ALLOWED_URI_CHARS));
                    Picasso.with(this.context).load(url).into(holder.imgImage);

                    holder.imgImage.setVisibility(View.VISIBLE);
                }

                // The question row itself reacts to no tap.
                view.setOnClickListener(null);
            }
            else
            {
                // Rows are offset by the question row, so position 1 shows answer 0.
                final int answerId = i - 1;
                final Answer a = this.question.getAnswers().get(answerId);

                holder.txtText.setText(Html.fromHtml(a.getText()));

                // Only the type text "Multipla Escolha" gets letters. Other types show 2^answerId,
                // so the labels are "1", "2", "4", ...
                if (question.getType().equalsIgnoreCase("Multipla Escolha"))
                    holder.txtOption.setText(alphabet[answerId]);
                else
                    holder.txtOption.setText(String.valueOf((int) Math.pow(2, answerId)));

                // Reset here because a recycled answer row may have hidden its text for an image
                // answer.
                holder.txtText.setVisibility(View.VISIBLE);

                if (a.getImage().trim().length() > 0)
                {
                    imageUrl = a.getImage();

                    Uri url = Uri.parse(Uri.encode(a.getImage(), ALLOWED_URI_CHARS));
                    Picasso.with(this.context).load(url).into(holder.imgImage);

                    holder.imgImage.setVisibility(View.VISIBLE);
                    // An answer with an image shows only the image, not its text.
                    holder.txtText.setVisibility(View.GONE);
                }

                view.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Taps are ignored once locked. Multiple choice replaces the selection,
                        // other types toggle: with ["a"] selected, tapping "b" gives ["b"] for
                        // multiple choice and ["a","b"] otherwise, and tapping "a" again in the
                        // latter case removes it.
                        if (canEdit)
                        {
                            if (question.getType().equalsIgnoreCase("Multipla Escolha"))
                            {
                                answered.clear();
                                answered.add(a.getId());
                            }
                            else
                            {
                                if (answered.contains(a.getId()))
                                    answered.remove(a.getId());
                                else
                                    answered.add(a.getId());
                            }

                            // Redrawing the list is what updates the highlight of every row.
                            notifyDataSetChanged();
                        }
                    }
                });

                // A row is highlighted when its id is selected, and every row is highlighted when
                // the only stored id is "-1".
                if (answered.contains(a.getId()) || (answered.size() == 1 && answered.get(0).equalsIgnoreCase("-1")))
                {
                    holder.txtOption.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.simulator_bg_left_sel));
                    ((View)holder.txtText.getParent()).setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.simulator_bg_left_sel));
                }
                else
                {
                    holder.txtOption.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.simulator_bg_left));
                    ((View)holder.txtText.getParent()).setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.simulator_bg_left));
                }
            }

            // Empty when the row has no image, but then the image view is hidden and cannot be
            // tapped.
            final String imageUrlFinal = imageUrl;

            holder.imgImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(SimulateQuestionAdapter.this.context, PopupImageActivity.class);
                    intent.putExtra("url", imageUrlFinal);
                    SimulateQuestionAdapter.this.context.startActivity(intent);
                }
            });
        }

        return view;
    }

    /**
     * Cached child views for a question or answer row, stored as the row's tag.
     */
    private class ViewHolder
    {
        public ImageView imgImage;
        public TextView  txtText;
        public TextView  txtOption;
    }

    /**
     * Gets one call after the user confirms a selection, by which point the question already holds
     * it.
     */
    public interface ISimulateQuestionAdapterListener
    {
        public void answerQuestion();
    }
}
