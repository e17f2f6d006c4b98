/*
 * Plain holder of one subject's name and its questions. The list is stored and returned by
 * reference, so changes made through getQuestions reach every holder of it.
 */
package net.zalbeto.android.energia.model;

import java.util.ArrayList;

public class Subject
{
    private String subject;
    private ArrayList<Question> questions;

    public String getSubject()
    {
        return this.subject;
    }

    public void setSubject(final String subject)
    {
        this.subject = subject;
    }

    public ArrayList<Question> getQuestions()
    {
        return this.questions;
    }

    public void setQuestions(final ArrayList<Question> questions)
    {
        this.questions = questions;
    }
}
