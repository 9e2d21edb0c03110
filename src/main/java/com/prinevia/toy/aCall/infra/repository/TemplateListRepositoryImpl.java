/*
 * Saves and loads the list of message templates as one Gson JSON array string in the private
 * SharedPreferences file named by PREFS_KEY. Reads and writes always replace the whole list. The
 * Context comes from the static field behind MyApplicationImpl.getMyContext.
 */
package com.prinevia.toy.aCall.infra.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prinevia.toy.aCall.domain.entity.TemplateItem;
import com.prinevia.toy.aCall.domain.repository.TemplateListRepository;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TemplateListRepositoryImpl implements TemplateListRepository {

    private static ProfileRepositoryImpl instance = null;

    /**
     * Serves both as the preferences file name and as the key of the JSON string.
     */
    final String PREFS_KEY = "TEMPLATE_LIST";

    public TemplateListRepositoryImpl() {
    }

    @Override
    public List<TemplateItem> getTemplateList() {

        MyApplicationImpl myApplication = new MyApplicationImpl();
        Context appContext = myApplication.getMyContext();
        final SharedPreferences prefs = appContext.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);

        String jsonStr = prefs.getString(PREFS_KEY, "");
        Gson gson = new Gson();
        // A TypeToken keeps the element type TemplateItem, which generic erasure would otherwise
        // drop, so Gson builds TemplateItem objects.
        Type listType = new TypeToken<ArrayList<TemplateItem>>(){}.getType();
        List<TemplateItem> items = gson.fromJson(jsonStr, listType);

        // Gson returns null for the empty default string or stored "null", so callers always get a
        // non-null, possibly empty list.
        if(items == null) {
            items = new ArrayList<TemplateItem>();
        }
        return items;
    }

    @Override
    public void setTemplateList(List<TemplateItem> items) {
        MyApplicationImpl myApplication = new MyApplicationImpl();
        Context mContext = myApplication.getMyContext();

        final SharedPreferences pref = mContext.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // Gson writes a null list as "null", which getTemplateList turns back into an empty list.
        String jsonStr = gson.toJson(items);
        pref.edit().putString(PREFS_KEY, jsonStr).apply();

    }


}
