/*
 * Holds one simulate, a named set of questions open between a start date and an end date, with its
 * questions grouped by subject. parse reads each date in one of two formats and collects questions
 * into subjects in the order each subject first appears; serialize writes the dates in the full
 * format and flattens the subjects back into one question array. Because of the grouping,
 * questions whose subjects alternate in the input come out grouped by subject after a round trip.
 */
package net.zalbeto.android.energia.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Simulate implements Cloneable
{
    private String id;
    private String name;
    private Date   startDate;
    private Date   endDate;
    private ArrayList<Subject> subjects;

    public String getId()
    {
        return this.id;
    }

    public void setId(final String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return this.name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Date getStartDate()
    {
        return this.startDate;
    }

    public void setStartDate(Date startDate)
    {
        this.startDate = startDate;
    }

    public Date getEndDate()
    {
        return this.endDate;
    }

    public void setEndDate(Date endDate)
    {
        this.endDate = endDate;
    }

    public ArrayList<Subject> getSubjects()
    {
        return this.subjects;
    }

    public void setSubjects(final ArrayList<Subject> subjects)
    {
        this.subjects = subjects;
    }

    public static Simulate parse(final JSONObject json) throws JSONException, ParseException
    {
        // Each date is tried with a time part first and without one second; a date-only value
        // fails the first pattern and the second reads it as the start of that day.
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("d/MM/yyyy H:m:s");
        SimpleDateFormat dateFormat     = new SimpleDateFormat("d/MM/yyyy");
        Simulate         simulate       = new Simulate();

        simulate.setId(json.getString("id"));
        simulate.setName(json.getString("nome"));

        try
        {
            simulate.setStartDate(dateTimeFormat.parse(json.getString("dataInicial")));
        }
        catch(ParseException e)
        {
            // If the second pattern fails too, its ParseException leaves parse.
            simulate.setStartDate(dateFormat.parse(json.getString("dataInicial")));
        }

        try
        {
            simulate.setEndDate(dateTimeFormat.parse(json.getString("dataFinal")));
        }
        catch(ParseException e)
        {
            simulate.setEndDate(dateFormat.parse(json.getString("dataFinal")));
        }

        // carrega as questoes
        HashMap<String, ArrayList<Question>> subjects = new LinkedHashMap<String, ArrayList<Question>>();
        // A LinkedHashMap iterates keys in insertion order, which the subject ordering below
        // depends on.
        JSONArray       questionsJsonArray = json.getJSONArray("questoes");

        for(int i = 0; i < questionsJsonArray.length(); i++)
        {
            JSONObject questionJson = questionsJsonArray.getJSONObject(i);

            // A question that fails to parse is logged and skipped; the rest still land under
            // their subjects.
            try
            {
                Question question = Question.parse(questionJson);

                // The first question of a subject creates its list and later ones append, so
                // subjects A, B, A give A with two questions and B with one.
                if(subjects.containsKey(question.getSubject()) == false)
                    subjects.put(question.getSubject(), new ArrayList<Question>());

                subjects.get(question.getSubject()).add(question);
            }
            catch(Exception e) { e.printStackTrace(); }
        }

        ArrayList<Subject> subjectsArray = new ArrayList<Subject>();

        // Subjects keep the order in which they first appear in the JSON, and questions keep their
        // JSON order within each subject.
        for(String s : subjects.keySet())
        {
            Subject subject = new Subject();
            subject.setSubject(s);
            subject.setQuestions(subjects.get(s));

            subjectsArray.add(subject);
        }

        simulate.setSubjects(subjectsArray);

        return simulate;
    }

    public JSONObject serialize() throws JSONException
    {
        JSONObject       json           = new JSONObject();
        // Always writes the pattern with time, so on a round trip parse reads the value with its
        // first format.
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("d/MM/yyyy H:m:s");

        json.put("id", this.getId());
        json.put("nome", this.getName());
        json.put("dataInicial", dateTimeFormat.format(this.getStartDate()));
        json.put("dataFinal", dateTimeFormat.format(this.getEndDate()));

        JSONArray questoesArray = new JSONArray();

        // Questions are emitted subject by subject: input order q1 (A), q2 (B), q3 (A) comes back
        // as q1, q3, q2.
        for(Subject s : this.getSubjects())
        {
            for(Question q : s.getQuestions())
            {
                questoesArray.put(q.serialize());
            }
        }

        json.put("questoes", questoesArray);

        return json;
    }

    /**
     * Shallow copy through Object.clone, so the copy shares the subjects list and the Date objects
     * with the original; if cloning throws, this instance itself is returned.
     */
    public Simulate getClone()
    {
        Simulate s = this;

        try
        {
            s = (Simulate)s.clone();
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }

        return s;
    }
}
