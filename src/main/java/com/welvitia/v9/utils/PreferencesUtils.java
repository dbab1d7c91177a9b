/*
 * Keeps small app state in one private SharedPreferences file: per-class first-launch flags, an
 * HTML warning flag, school codes per school id, a terms version string and the user's classes.
 * School codes are stored as one JSON object that each save reads, updates and rewrites. User
 * classes arrive as JSON in one shape, are converted to UserClassesModel and are stored as JSON in
 * another. Writes use apply, which commits in memory at once and writes to disk in the background.
 */
package com.welvitia.v9.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.welvitia.v9.legacy.dralavio.models.UserClasses;
import com.welvitia.v9.legacy.scoring.model.request.UserClassesModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PreferencesUtils {
    private static final String FILE_NAME       = "ene_class_prefs";
    private static final String SCHOOLS_JSON    = "schools_json";
    private static final String CGU_VERSION     = "cgu_version";
    private static final String USER_CLASSES    = "user_classes";
    private static final String HTML_WARNING_POPUP = "html_warning2";

    private PreferencesUtils() {
        throw new UnsupportedOperationException();
    }

    public static boolean isFirstLaunch(Context context, int classId) {
        SharedPreferences prefs = getPreferences(context);
        // The key is the class id in decimal, so 42 gives "42". The first call stores true and
        // returns true, and every later call returns false.
        if (!prefs.getBoolean(String.valueOf(classId), false)) {
            prefs.edit().putBoolean(String.valueOf(classId), true).apply();
            return true;
        }
        return false;
    }

    public static boolean isHtmlWarningPopupDisplay(Context context) {
        SharedPreferences prefs = getPreferences(context);
        // Returns false until setHtmlWarningPopupDisplay has stored a value.
        return  prefs.getBoolean(HTML_WARNING_POPUP, false);
    }

    public static void setHtmlWarningPopupDisplay(Context context, boolean isDisplay) {
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putBoolean(HTML_WARNING_POPUP, isDisplay).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void saveSchoolCode(Context context, int schoolId, String schoolCode) {
        SharedPreferences preferences   = getPreferences(context);
        String schoolListJSON           = preferences.getString(SCHOOLS_JSON, "");

        Gson gson                       = new GsonBuilder().create();
        Type t                          = new TypeToken<Map<Integer, String>>() {}.getType();

        Map<Integer, String> schools    = new LinkedHashMap<>();

        // With nothing stored, the empty LinkedHashMap is used; otherwise the decoded map replaces
        // it. The put below then overwrites any code already saved for schoolId.
        if (!TextUtils.isEmpty(schoolListJSON)) {
            schools = gson.fromJson(schoolListJSON, t);
        }
        schools.put(schoolId, schoolCode);
        // Gson writes the integer keys as JSON strings, as in {"12":"ABC"}, and the TypeToken
        // turns them back into Integer keys on reading.
        preferences.edit().putString(SCHOOLS_JSON, gson.toJson(schools)).apply();
    }

    public static String getSchoolCode(Context context, int schoolId) {
        SharedPreferences preferences   = getPreferences(context);
        String schoolListJSON           = preferences.getString(SCHOOLS_JSON, "");

        Gson gson                       = new GsonBuilder().create();
        Type t                          = new TypeToken<Map<Integer, String>>() {}.getType();

        Map<Integer, String> schools    = gson.fromJson(schoolListJSON, t);

        // Gson returns null for the empty string stored by default, so a call before any save
        // gives an empty string. A stored map without schoolId gives null instead.
        if (schools == null || schools.size() == 0) {
            return "";
        }
        return schools.get(schoolId);
    }

    public static void saveCGUVersion(Context context, String version) {
        getPreferences(context).edit().putString(CGU_VERSION, version).apply();
    }

    public static String getCGUVersion(Context context) {
        // Returns an empty string when no version has been saved.
        return getPreferences(context).getString(CGU_VERSION, "");
    }

    public static void saveUserClasses(Context context, String userClasses) {
        // Null or empty input leaves the previously stored classes untouched.
        if (TextUtils.isEmpty(userClasses)) {
            return;
        }
        Gson gson = new GsonBuilder().create();
        UserClasses[] userClassesObjects = gson.fromJson(userClasses, UserClasses[].class);

        UserClassesModel[] userClassesModels = new UserClassesModel[userClassesObjects.length];

        for(int i = 0 ; i < userClassesObjects.length ; i++) {
            UserClasses userClassObject = userClassesObjects[i];
            UserClassesModel model = new UserClassesModel();

            UserClassesModel.School modelSchool = new UserClassesModel.School();
            // Numeric ids become strings through String.valueOf, so 7 becomes "7". The user,
            // teacher, pupil and group ids below are converted the same way.
            modelSchool.schoolId = String.valueOf(userClassObject.school.id);
            modelSchool.name = userClassObject.school.name;
            modelSchool.code = userClassObject.school.code;
            model.school = modelSchool;

            UserClassesModel.Owner modelOwner = new UserClassesModel.Owner();
            modelOwner.login = userClassObject.owner.user.login;
            modelOwner.userId = String.valueOf(userClassObject.owner.user.userId);
            modelOwner.firstName = userClassObject.owner.firstName;
            modelOwner.email = userClassObject.owner.email;
            modelOwner.type = userClassObject.owner.user.type;
            modelOwner.teacherId = String.valueOf(userClassObject.owner.teacherId);
            modelOwner.lastName = userClassObject.owner.lastName;
            model.owner = modelOwner;

            model.pupils = new ArrayList<>();
            for(int j = 0 ; j < userClassObject.pupils.size() ; j++) {
                UserClasses.PupilData pupilData = userClassObject.pupils.get(j).pupilData;

                UserClassesModel.Pupil modelPupil = new UserClassesModel.Pupil();
                modelPupil.login = pupilData.user.login;
                modelPupil.userId = String.valueOf(pupilData.user.userId);
                modelPupil.firstName = pupilData.firstName;
                modelPupil.email = pupilData.email;
                modelPupil.type = pupilData.user.type;
                modelPupil.pupilId = String.valueOf(pupilData.pupilId);
                modelPupil.lastName = pupilData.lastName;
                model.pupils.add(modelPupil);
            }

            model.name = userClassObject.name;
            // Booleans are stored as 1 or 0.
            model.isClass = userClassObject.isClass ? 1 : 0;
            model.groupId = String.valueOf(userClassObject.groupId);

            // Without a container, isVisibleForPupils and description keep the model's defaults.
            if (userClassObject.container != null) {
                // VISIBLEFORPUPILS
                model.isVisibleForPupils = userClassObject.container.isVisibleForPupils ? 1 : 0;
                // DESCRIPTION
                model.description = userClassObject.container.description;
            }

            userClassesModels[i] = model;
        }
        SharedPreferences preferences   = getPreferences(context);
        // The whole converted array replaces whatever was stored before.
        preferences.edit().putString(USER_CLASSES, gson.toJson(userClassesModels)).apply();
    }

    public static String getUserClasses(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Defaults to an empty JSON array so callers can parse the result without a null check.
        return preferences.getString(USER_CLASSES, "[]");
    }

}
