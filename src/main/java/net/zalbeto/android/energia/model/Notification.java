/*
 * Model of one server notification. It is built only through parse, from a JSON object with
 * "mensagem" and "data", and has no setters.
 */
package net.zalbeto.android.energia.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Notification
{
    private String message;
    private Date   date;

    public String getMessage()
    {
        return this.message;
    }

    public Date getDate()
    {
        return this.date;
    }

    /**
     * "data" is written like the simulates' dates, "d/MM/yyyy H:m:s".
     */
    public static Notification parse(final JSONObject json) throws JSONException, ParseException
    {
        Notification notification = new Notification();

        notification.message = json.getString("mensagem");
        // The single-letter d, H, m and s fields accept one or two digits. A string that doesn't
        // match throws ParseException; SyncService.load catches it, and the whole notification
        // list stays unchanged.
        notification.date = new SimpleDateFormat("d/MM/yyyy H:m:s").parse(json.getString("data"));

        return notification;
    }
}
