/*
 * Wraps one private SharedPreferences file holding first-launch flags per key, an HTML warning
 * flag, school codes per user, the CGU version and the user's classes. School codes are kept as
 * one JSON object mapping user id to code, so each save reads, updates and rewrites the whole map.
 * Classes arrive as server JSON and are reshaped into UserClassesModel objects before being
 * stored, and getUserClasses hands that stored JSON back.
 */
package com.dralavio.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.welvitia.scoring.model.request.UserClassesModel;
import com.dralavio.models.UserClasses;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PreferencesUtils {
    private static final String FILE_NAME = "ene_class_prefs";
    private static final String SCHOOLS_JSON = "schools_json";
    private static final String CGU_VERSION = "cgu_version";
    private static final String USER_CLASSES = "user_classes";
    private static final String HTML_WARNING_POPUP = "html_warning2";

    private PreferencesUtils() {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns true only the first time it is called for a given key, because the flag is set at
     * that moment; later calls return false.
     */
    public static boolean isFirstLaunch(Context context, int key) {
        SharedPreferences prefs = getPreferences(context);
        boolean value = prefs.getBoolean(String.valueOf(key), false);
        if (!value) {
            // apply writes to disk asynchronously but updates the in-memory value at once, so an
            // immediate second call already sees true.
            prefs.edit().putBoolean(String.valueOf(key), true).apply();
            return true;
        } else {
            return false;
        }
    }

    public static boolean isHtmlWarningPopupDisplay(Context context) {
        SharedPreferences prefs = getPreferences(context);
        // Defaults to false when the flag has never been set.
        return prefs.getBoolean(HTML_WARNING_POPUP, false);
    }

    public static void setHtmlWarningPopupDisplay(Context context, boolean display) {
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putBoolean(HTML_WARNING_POPUP, display).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void saveSchoolCode(Context context, int userId, String schoolCode) {
        SharedPreferences prefs = getPreferences(context);
        String jsonStr = prefs.getString(SCHOOLS_JSON, "");
        Gson gson = new GsonBuilder().create();
        // Starts as an empty ordered map so the first save, with nothing stored yet, still works.
        Map<Integer, String> mapSchools = new LinkedHashMap<Integer, String>();
        if (!TextUtils.isEmpty(jsonStr)) {
            // Through the TypeToken, Gson reads the JSON object's string keys back as Integer
            // keys.
            mapSchools = gson.fromJson(
                    jsonStr,
                    new TypeToken<Map<Integer, String>>() {
                    }.getType()
            );
        }
        // An existing code for the same user is replaced.
        mapSchools.put(userId, schoolCode);
        jsonStr = gson.toJson(mapSchools);
        prefs.edit().putString(SCHOOLS_JSON, jsonStr).apply();
    }

    public static String getSchoolCode(Context context, int userId) {
        SharedPreferences prefs = getPreferences(context);
        String jsonStr = prefs.getString(SCHOOLS_JSON, "");
        Gson gson = new GsonBuilder().create();
        // With nothing stored, the empty string makes Gson return null, which the check below
        // turns into an empty result.
        Map<Integer, String> mapSchools = gson.fromJson(
                jsonStr,
                new TypeToken<Map<Integer, String>>() {
                }.getType()
        );
        if (mapSchools == null || mapSchools.size() == 0) {
            return "";
        }
        // Returns null when other users have codes but this one has none.
        return mapSchools.get(userId);
    }

    public static void saveCGUVersion(Context context, String version) {
        getPreferences(context).edit().putString(CGU_VERSION, version).apply();
    }

    public static String getCGUVersion(Context context) {
        return getPreferences(context).getString(CGU_VERSION, "");
    }

    public static void saveUserClasses(Context context, String jsonStr) {
        // An empty or null input leaves the stored classes as they were.
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }

        Gson gson = new GsonBuilder().create();
        UserClasses[] classArray = gson.fromJson(jsonStr, UserClasses[].class);
        // Each server class is copied into a UserClassesModel at the same index; numeric ids
        // become strings and booleans become 1 or 0.
        UserClassesModel[] classes = new UserClassesModel[classArray.length];

        for (int i = 0; i < classArray.length; i++) {
            UserClasses originalClass = classArray[i];
            UserClassesModel clazz = new UserClassesModel();

            UserClassesModel.School school = new UserClassesModel.School();
            school.schoolId = String.valueOf(originalClass.school.id);
            school.name = originalClass.school.name;
            school.code = originalClass.school.code;
            clazz.school = school;

            UserClassesModel.Owner owner = new UserClassesModel.Owner();
            owner.login = originalClass.owner.user.login;
            owner.userId = String.valueOf(originalClass.owner.user.userId);
            owner.firstName = originalClass.owner.firstName;
            owner.email = originalClass.owner.email;
            owner.type = originalClass.owner.user.type;
            owner.teacherId = String.valueOf(originalClass.owner.teacherId);
            owner.lastName = originalClass.owner.lastName;
            clazz.owner = owner;

            clazz.pupils = new ArrayList<>();
            for (int p = 0; p < originalClass.pupils.size(); p++) {
                UserClassesModel.Pupil pupil = new UserClassesModel.Pupil();
                UserClasses.PupilData originalPupil = originalClass.pupils.get(p).pupilData;
                pupil.login = originalPupil.user.login;
                pupil.userId = String.valueOf(originalPupil.user.userId);
                pupil.firstName = originalPupil.firstName;
                pupil.email = originalPupil.email;
                pupil.type = originalPupil.user.type;
                pupil.pupilId = String.valueOf(originalPupil.pupilId);
                pupil.lastName = originalPupil.lastName;
                clazz.pupils.add(pupil);
            }

            clazz.name = originalClass.name;
            clazz.isClass = originalClass.isClass ? 1 : 0;
            clazz.groupId = String.valueOf(originalClass.groupId);

            // Without a container, visibility and description keep the model's default values.
            if (originalClass.container != null) {
                clazz.isVisibleForPupils = originalClass.container.isVisibleForPupils ? 1 : 0;
                clazz.description = originalClass.container.description;
            }

            classes[i] = clazz;
        }

        String newJsonStr = gson.toJson(classes);
        getPreferences(context).edit().putString(USER_CLASSES, newJsonStr).apply();
    }

    public static String getUserClasses(Context context) {
        // Defaults to an empty JSON array when classes were never saved.
        return getPreferences(context).getString(USER_CLASSES, "[]");
    }
}
