/*
 * Searches users by text for the current session user. It builds a User from each element of the
 * top-level JSON array and replaces the list with an empty one when an error occurs.
 */
package uk.co.obsania.solacelivetracking.api;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import app.model.LoginSessionSettings;

import uk.co.obsania.solacelivetracking.api.task.JsonArrayApiAsyncTask;
import uk.co.obsania.solacelivetracking.model.User;

public class SelectTop10UsersForSearch extends JsonArrayApiAsyncTask {
    private ArrayList<User> users = new ArrayList<>();

    public SelectTop10UsersForSearch(Context context, String searchText) {
        // The session user id is read once, here in the constructor: a session id S with the text
        // ann gives userId=S&text=ann. Later session changes do not affect a task that has already
        // been built.
        super(context, SolaceSecureAPI.USER_SEARCH, String.format("userId=%s&text=%s", LoginSessionSettings.getSessionUuid(), searchText));
    }

    public ArrayList<User> getUsers() {
        return users;
    }

    @Override
    protected void onError(Exception error) {
        super.onError(error);
        // Assigns a fresh empty list after the base handling, so getUsers returns no partial
        // results once an error has occurred.
        users = new ArrayList<>();
    }

    @Override
    protected void readJson(JSONArray jsonArray) throws JSONException {
        for (int j = 0; j < jsonArray.length(); j++) {
            // The User constructor reads the fields of each element. An empty array leaves the
            // list empty.
            users.add(new User(jsonArray.getJSONObject(j)));
        }
    }
}
