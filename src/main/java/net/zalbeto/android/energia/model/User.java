/*
 * Server user, built only by parse from a JSON object. Both "id" and "nome" are required, and a
 * missing one throws JSONException.
 */
package net.zalbeto.android.energia.model;

import org.json.JSONException;
import org.json.JSONObject;

public class User
{
    private String id;
    private String name;

    public String getId()
    {
        return this.id;
    }

    public String getName()
    {
        return this.name;
    }

    public static User parse(final JSONObject json) throws JSONException
    {
        User user = new User();

        user.id = json.getString("id");
        user.name = json.getString("nome");

        return user;
    }
}
