/*
 * Holds one question, its answer options and the ids the user has answered, and maps it to and
 * from JSON. parse reads the question fields, builds the answers through Answer.parse and splits
 * the stored answer ids out of a comma-separated string; serialize joins them back the same way.
 * The answered list is created in the constructor and handed out live by getAnswered, so callers
 * add to it in place.
 */
package net.zalbeto.android.energia.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Question
{
    private String id;
    private String text;
    private String image;
    private String type;
    private String subject;
    private ArrayList<Answer> answers;
    /**
     * Never null; with no setter, it only changes through the list that getAnswered returns.
     */
    private ArrayList<String> answered;
    /**
     * Whether the question has been seen; kept in JSON under "visto".
     */
    private boolean saw;

    public Question()
    {
        super();

        this.answered = new ArrayList<String>();
    }

    public String getId()
    {
        return this.id;
    }

    public void setId(final String id)
    {
        this.id = id;
    }

    public String getText()
    {
        return this.text;
    }

    public void setText(final String text)
    {
        this.text = text;
    }

    public String getImage()
    {
        return this.image;
    }

    public void setImage(final String image)
    {
        this.image = image;
    }

    public String getType()
    {
        return this.type;
    }

    public void setType(final String type)
    {
        this.type = type;
    }

    public String getSubject()
    {
        return this.subject;
    }

    public void setSubject(final String subject)
    {
        this.subject = subject;
    }

    public ArrayList<Answer> getAnswers()
    {
        return this.answers;
    }

    public void setAnswers(final ArrayList<Answer> answers)
    {
        this.answers = answers;
    }

    public ArrayList<String> getAnswered()
    {
        return this.answered;
    }

    public static Question parse(final JSONObject json) throws JSONException
    {
        Question question = new Question();

        question.setId(json.getString("id"));
        question.setText(json.getString("enunciado"));
        question.setImage(json.getString("imagem"));
        question.setType(json.getString("tipo"));
        question.setSubject(json.getString("materia"));

        // carrega as respostas possiveis
        ArrayList<Answer> answers = new ArrayList<Answer>();
        JSONArray        answersJsonArray = json.getJSONArray("respostas");

        // An answer that fails to parse is logged and skipped, so the list can be shorter than the
        // JSON array.
        for(int j = 0; j < answersJsonArray.length(); j++)
        {
            try
            {
                JSONObject answerJson = answersJsonArray.getJSONObject(j);
                Answer     answer     = Answer.parse(answerJson);

                answers.add(answer);
            }
            catch(Exception e) { e.printStackTrace(); }
        }

        question.setAnswers(answers);

        // "respondida" is optional; if it is missing, blank or whitespace only, the list stays
        // empty.
        if(json.has("respondida"))
        {
            String answered = json.getString("respondida");

            if (answered != null && answered.trim().length() > 0)
            {
                // Values are split on commas and kept as they are: "3,7" gives ["3", "7"], and "
                // 7" would keep its leading space.
                String[] answereds = answered.split(",");

                for (String a : answereds)
                    question.getAnswered().add(a);
            }
        }

        // Left false when "visto" is absent.
        if(json.has("visto"))
            question.setSaw(json.getBoolean("visto"));

        return question;
    }

    public void setSaw(boolean saw)
    {
        this.saw = saw;
    }

    public boolean isSaw()
    {
        return saw;
    }

    public JSONObject serialize() throws JSONException
    {
        JSONObject json = new JSONObject();

        json.put("id", this.getId());
        json.put("enunciado", this.getText());
        json.put("imagem", this.getImage());
        json.put("tipo", this.getType());
        json.put("materia", this.getSubject());

        // Joins ids with commas and no spaces, the form parse splits; an empty list writes an
        // empty string, which parse reads back as no answers.
        String answereds = "";

        for(String a : this.getAnswered())
        {
            if(answereds.length() > 0)
                answereds += ",";

            answereds += a;
        }

        json.put("respondida", answereds);

        JSONArray answers = new JSONArray();

        // Answers are written in list order under "respostas", the key parse reads them from.
        for(Answer a : this.getAnswers())
        {
            answers.put(a.serialize());
        }

        json.put("respostas", answers);
        json.put("visto", this.isSaw());

        return json;
    }
}
