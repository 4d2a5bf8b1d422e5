/*
 * An immutable record of a social sign-in: id, photo URL, name, gender, email and token, all fixed
 * at construction. toJson writes them under snake_case keys, so photoUrl becomes photo_url. The
 * token travels in the same text as the profile fields.
 */
package com.obterex.sdk.social;

import com.obterex.sdk.tool.util.FunJson;

import org.json.JSONObject;

/**
 * A user signed in through a social platform.
 */
public class SocialUser {

    private final String id;
    private final String photoUrl;
    private final String name;
    private final String gender;
    private final String email;
    private final String token;

    public SocialUser(String id, String photoUrl, String name, String gender, String email, String token) {
        this.id = id;
        this.photoUrl = photoUrl;
        this.name = name;
        this.gender = gender;
        this.email = email;
        this.token = token;
    }

    /**
     * JSON text of the user; a null field is left out.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        FunJson.put(json, "id", id);
        FunJson.put(json, "photo_url", photoUrl);
        FunJson.put(json, "name", name);
        FunJson.put(json, "gender", gender);
        FunJson.put(json, "email", email);
        FunJson.put(json, "token", token);
        return json.toString();
    }
}
