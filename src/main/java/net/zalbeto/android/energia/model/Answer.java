/*
 * Holds one answer option of a question and maps it to and from JSON with the keys id, texto,
 * imagem and correta. In JSON the correct flag is the text "Sim" or "Não" rather than a boolean.
 */
package net.zalbeto.android.energia.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Answer implements Cloneable
{
    private String id;
    private String text;
    private String image;
    private Boolean correct;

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

    public Boolean getCorrect()
    {
        return this.correct;
    }

    public void setCorrect(final Boolean correct)
    {
        this.correct = correct;
    }

    public static Answer parse(final JSONObject json) throws JSONException
    {
        Answer answer = new Answer();

        answer.setId(json.getString("id"));
        answer.setText(json.getString("texto"));
        answer.setImage(json.getString("imagem"));
        // Only "Sim", in any letter case, counts as correct; any other text gives false.
        answer.setCorrect(json.getString("correta").equalsIgnoreCase("Sim"));

        return answer;
    }

    public JSONObject serialize() throws JSONException
    {
        JSONObject json = new JSONObject();

        json.put("id", this.getId());
        json.put("texto", this.getText());
        json.put("imagem", this.getImage());
        // Writes the same words that parse reads, so a round trip keeps the flag.
        json.put("correta", (this.getCorrect()) ? "Sim" : "Não");

        return json;
    }

    /**
     * Object.clone makes a shallow field copy; if cloning throws, the same instance is returned,
     * so the caller may get this object back.
     */
    public Answer getClone()
    {
        Answer a = this;

        try
        {
            a = (Answer)a.clone();
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }

        return a;
    }
}
