/*
 * Keeps every student who has logged in on the device as one row of Login_Table in the SQLite
 * database "Student", and moves a student's profile between that table and a SharedPreferences
 * object passed in by the caller. saveLogin and updateLogin copy the current preference values
 * into the row keyed by StudentId, loadLogin and loadFirstLogin copy a stored row back into the
 * preferences and set isLogin, and clearLogin removes the current row, then switches to another
 * saved student or clears the preferences. The preferences act as the active session and the table
 * as the list of saved accounts that getAllLogins reads.
 */
package com.student.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.student.model.Account;

import java.util.ArrayList;

public class LoginDatabaseHelper extends SQLiteOpenHelper {

    Context context;

    public LoginDatabaseHelper(Context context) {
        // Opens the database file "Student" at schema version 1; SQLiteOpenHelper calls onCreate
        // on first use and onUpgrade when this number is raised.
        super(context, "Student",null, 1);
        this.context = context;
    }

    /**
     * Copies the active session from preferences into the table and returns the new row id, or 0
     * when the insert fails. The id column is filled with StudentId, so the row's primary key is
     * the student id rather than an autoincremented number; e.g. StudentId "42" is stored as id 42
     * and insert returns 42.
     */
    public long saveLogin(SharedPreferences preferences) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", preferences.getString("StudentId", ""));
        values.put("AcademicyearId", preferences.getString("AcademicyearId", ""));
        values.put("DivisionId", preferences.getString("DivisionId", ""));
        values.put("SchoolId", preferences.getString("SchoolId", ""));
        values.put("StandardId", preferences.getString("StandardId", ""));
        values.put("StreamId", preferences.getString("StreamId", ""));
        values.put("StudentId", preferences.getString("StudentId", ""));
        values.put("StudentTransId", preferences.getString("StudentTransId", ""));
        values.put("address", preferences.getString("address", ""));
        values.put("bloodGroup", preferences.getString("bloodGroup", ""));
        values.put("cast", preferences.getString("cast", ""));
        values.put("emailId", preferences.getString("emailId", ""));
        values.put("empName", preferences.getString("empName", ""));
        values.put("gender", preferences.getString("gender", ""));
        values.put("grnNo", preferences.getString("grnNo", ""));
        values.put("mobile", preferences.getString("mobile", ""));
        values.put("photo", preferences.getString("photo", ""));
        values.put("religion", preferences.getString("religion", ""));
        values.put("rollNo", preferences.getString("rollNo", ""));
        values.put("standard", preferences.getString("standard", ""));
        values.put("division", preferences.getString("division", ""));
        values.put("studentName", preferences.getString("studentName", ""));
        values.put("dob", preferences.getString("dob", ""));
        String selectQuery = "select * from Login_Table where id=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{preferences.getString("StudentId", "")});
        // Removing any existing row for this student first keeps one row per student; without it
        // the insert would hit the duplicate primary key and fail.
        if (cursor != null && cursor.getCount() > 0) {
            db.delete("Login_Table", "id=?", new String[]{preferences.getString("StudentId", "")});
        }
        long resultId = db.insert("Login_Table", null, values);
        // currentLoginId records the insert result as a string, which is "-1" when the insert
        // failed.
        preferences.edit().putString("currentLoginId", resultId + "").apply();
        Log.d("cursor", "insert id " + resultId);
        db.close();
        // Reloading the saved row writes the same values back to preferences and also sets isLogin
        // to true.
        loadLogin(preferences.getString("StudentId", ""), preferences);
        // A -1 from a failed insert is reported as 0, so callers see 0 for any failure.
        if (resultId > 0) {
            return resultId;
        } else {
            return 0;
        }
    }

    /**
     * Logs the current student out: deletes that student's row, then either loads the first
     * remaining saved account into preferences or, when none remains, clears every key in the
     * preferences. It always returns 0.
     */
    public long clearLogin(String id, SharedPreferences preferences) {
        SQLiteDatabase db = this.getWritableDatabase();
        long resultId = 0;
        // The row deleted is picked by the StudentId stored in preferences; the id argument plays
        // no part in the match.
        resultId = db.delete("Login_Table", "id=?", new String[]{preferences.getString("StudentId", "")});
        Log.d("cursor", "delete id " + resultId);
        db.close();
        // With two saved students and one removed, the other becomes active through
        // loadFirstLogin; removing the only one leaves the list empty and wipes the whole
        // preference file, isLogin included.
        ArrayList<Account> list = getAllLogins();
        if (list.size() > 0){
            loadFirstLogin(preferences);
        }else {
            Log.e("pref", "Clear All Data");
            preferences.edit().clear().apply();
        }
        return 0;
    }

    /**
     * Returns one Account per table row carrying only id and studentName, in whatever order SQLite
     * returns rows without ORDER BY; an empty table gives an empty list, never null.
     */
    public ArrayList<Account> getAllLogins() {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "select * from Login_Table";
        Cursor cursor = db.rawQuery(selectQuery, null);
        ArrayList<Account> list = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            // moveToFirst is needed because a new cursor sits before the first row; the do-while
            // is entered only when the count is above zero.
            cursor.moveToFirst();
            do {
                Account userData = new Account();
                userData.setId(cursor.getString(cursor.getColumnIndex("id")));
                userData.setStudentName(cursor.getString(cursor.getColumnIndex("studentName")));
                list.add(userData);
            } while (cursor.moveToNext());
            Log.d("cursor", "get all size " + list.size());
            db.close();
            return list;
        } else {
            db.close();
            return list;
        }
    }

    /**
     * Overwrites the stored row for the current StudentId with the preference values, leaving the
     * table unchanged when no such row exists. Unlike saveLogin it never inserts, and it returns
     * the number of rows changed, 1 for an existing student and otherwise 0.
     */
    public long updateLogin(SharedPreferences preferences) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", preferences.getString("StudentId", ""));
        values.put("AcademicyearId", preferences.getString("AcademicyearId", ""));
        values.put("DivisionId", preferences.getString("DivisionId", ""));
        values.put("SchoolId", preferences.getString("SchoolId", ""));
        values.put("StandardId", preferences.getString("StandardId", ""));
        values.put("StreamId", preferences.getString("StreamId", ""));
        values.put("StudentId", preferences.getString("StudentId", ""));
        values.put("StudentTransId", preferences.getString("StudentTransId", ""));
        values.put("address", preferences.getString("address", ""));
        values.put("bloodGroup", preferences.getString("bloodGroup", ""));
        values.put("cast", preferences.getString("cast", ""));
        values.put("emailId", preferences.getString("emailId", ""));
        values.put("empName", preferences.getString("empName", ""));
        values.put("gender", preferences.getString("gender", ""));
        values.put("grnNo", preferences.getString("grnNo", ""));
        values.put("mobile", preferences.getString("mobile", ""));
        values.put("photo", preferences.getString("photo", ""));
        values.put("religion", preferences.getString("religion", ""));
        values.put("rollNo", preferences.getString("rollNo", ""));
        values.put("standard", preferences.getString("standard", ""));
        values.put("division", preferences.getString("division", ""));
        values.put("studentName", preferences.getString("studentName", ""));
        values.put("dob", preferences.getString("dob", ""));
        String selectQuery = "select * from Login_Table where id=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{preferences.getString("StudentId", "")});
        long resultId = 0;
        if (cursor != null && cursor.getCount() > 0) {
            resultId = db.update("Login_Table", values, "id=?", new String[]{preferences.getString("StudentId", "")});
        }
        // currentLoginId here gets the changed-row count, not a row id as saveLogin stores, so it
        // reads "1" or "0" after this call.
        preferences.edit().putString("currentLoginId", resultId + "").apply();
        Log.d("cursor", "update id " + resultId);
        db.close();
        if (resultId > 0) {
            return resultId;
        } else {
            // When nothing was updated the preferences are refreshed from any stored row with this
            // id; if there is none, they stay as they were.
            loadLogin(preferences.getString("StudentId", ""), preferences);
            return 0;
        }
    }

    /**
     * Makes the saved student with this id the active session: every column except id is copied
     * into preferences under a key of the same name and isLogin is set to true. When no row
     * matches, preferences are left untouched.
     */
    public void loadLogin(String id, SharedPreferences preferences) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "select * from Login_Table where id=?";
        // String.valueOf turns a null id into the text "null", which matches no row, so the call
        // then changes nothing.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isLogin", true);
            editor.putString("AcademicyearId", cursor.getString(cursor.getColumnIndex("AcademicyearId")));
            editor.putString("DivisionId", cursor.getString(cursor.getColumnIndex("DivisionId")));
            editor.putString("SchoolId", cursor.getString(cursor.getColumnIndex("SchoolId")));
            editor.putString("StandardId", cursor.getString(cursor.getColumnIndex("StandardId")));
            editor.putString("StreamId", cursor.getString(cursor.getColumnIndex("StreamId")));
            editor.putString("StudentId", cursor.getString(cursor.getColumnIndex("StudentId")));
            editor.putString("StudentTransId", cursor.getString(cursor.getColumnIndex("StudentTransId")));
            editor.putString("address", cursor.getString(cursor.getColumnIndex("address")));
            editor.putString("bloodGroup", cursor.getString(cursor.getColumnIndex("bloodGroup")));
            editor.putString("cast", cursor.getString(cursor.getColumnIndex("cast")));
            editor.putString("division", cursor.getString(cursor.getColumnIndex("division")));
            editor.putString("emailId", cursor.getString(cursor.getColumnIndex("emailId")));
            editor.putString("empName", cursor.getString(cursor.getColumnIndex("empName")));
            editor.putString("gender", cursor.getString(cursor.getColumnIndex("gender")));
            editor.putString("grnNo", cursor.getString(cursor.getColumnIndex("grnNo")));
            editor.putString("mobile", cursor.getString(cursor.getColumnIndex("mobile")));
            editor.putString("photo", cursor.getString(cursor.getColumnIndex("photo")));
            editor.putString("religion", cursor.getString(cursor.getColumnIndex("religion")));
            editor.putString("rollNo", cursor.getString(cursor.getColumnIndex("rollNo")));
            editor.putString("standard", cursor.getString(cursor.getColumnIndex("standard")));
            editor.putString("studentName", cursor.getString(cursor.getColumnIndex("studentName")));
            editor.putString("dob", cursor.getString(cursor.getColumnIndex("dob")));
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so readers in the same process see the new session immediately.
            editor.apply();
            db.close();
        }
        db.close();
    }

    /**
     * Does the same copy as loadLogin but for the first row the query returns, which clearLogin
     * uses to pick another saved student; LIMIT 0,1 skips no rows and takes one.
     */
    public void loadFirstLogin(SharedPreferences preferences) {
        SQLiteDatabase db = this.getReadableDatabase();
        // With no ORDER BY, SQLite decides which row comes first, so the chosen student is not
        // guaranteed to be the earliest one saved.
        String selectQuery = "select * from Login_Table LIMIT 0,1";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isLogin", true);
            editor.putString("AcademicyearId", cursor.getString(cursor.getColumnIndex("AcademicyearId")));
            editor.putString("DivisionId", cursor.getString(cursor.getColumnIndex("DivisionId")));
            editor.putString("SchoolId", cursor.getString(cursor.getColumnIndex("SchoolId")));
            editor.putString("StandardId", cursor.getString(cursor.getColumnIndex("StandardId")));
            editor.putString("StreamId", cursor.getString(cursor.getColumnIndex("StreamId")));
            editor.putString("StudentId", cursor.getString(cursor.getColumnIndex("StudentId")));
            editor.putString("StudentTransId", cursor.getString(cursor.getColumnIndex("StudentTransId")));
            editor.putString("address", cursor.getString(cursor.getColumnIndex("address")));
            editor.putString("bloodGroup", cursor.getString(cursor.getColumnIndex("bloodGroup")));
            editor.putString("cast", cursor.getString(cursor.getColumnIndex("cast")));
            editor.putString("division", cursor.getString(cursor.getColumnIndex("division")));
            editor.putString("emailId", cursor.getString(cursor.getColumnIndex("emailId")));
            editor.putString("empName", cursor.getString(cursor.getColumnIndex("empName")));
            editor.putString("gender", cursor.getString(cursor.getColumnIndex("gender")));
            editor.putString("grnNo", cursor.getString(cursor.getColumnIndex("grnNo")));
            editor.putString("mobile", cursor.getString(cursor.getColumnIndex("mobile")));
            editor.putString("photo", cursor.getString(cursor.getColumnIndex("photo")));
            editor.putString("religion", cursor.getString(cursor.getColumnIndex("religion")));
            editor.putString("rollNo", cursor.getString(cursor.getColumnIndex("rollNo")));
            editor.putString("standard", cursor.getString(cursor.getColumnIndex("standard")));
            editor.putString("studentName", cursor.getString(cursor.getColumnIndex("studentName")));
            editor.putString("dob", cursor.getString(cursor.getColumnIndex("dob")));
            editor.apply();
            db.close();
        }
        db.close();
    }

    @Override
    public synchronized void close() {
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // Column names here are the same strings used as ContentValues keys, cursor column lookups
        // and preference keys elsewhere in this class, so renaming one means renaming it in all of
        // them. id is an INTEGER PRIMARY KEY, which SQLite uses as the rowid.
        String CREATE_LOGIN_TABLE = "CREATE TABLE IF NOT EXISTS Login_Table " +
                "( " +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "AcademicyearId TEXT, " +
                "DivisionId TEXT," +
                "SchoolId TEXT," +
                "StandardId TEXT," +
                "StreamId TEXT," +
                "StudentId TEXT," +
                "StudentTransId TEXT," +
                "address TEXT," +
                "bloodGroup TEXT," +
                "cast TEXT," +
                "emailId TEXT," +
                "empName TEXT," +
                "gender TEXT," +
                "grnNo TEXT," +
                "mobile TEXT," +
                "photo TEXT," +
                "religion TEXT," +
                "rollNo TEXT," +
                "standard TEXT," +
                "division TEXT," +
                "studentName TEXT," +
                "dob TEXT" +
                ")";
        sqLiteDatabase.execSQL(CREATE_LOGIN_TABLE);
    }

    /**
     * Runs when the version given in the constructor rises above the one stored in the database
     * file.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        // Drops the table and every saved login with it, then creates it anew.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Login_Table");
        onCreate(sqLiteDatabase);

    }
}
