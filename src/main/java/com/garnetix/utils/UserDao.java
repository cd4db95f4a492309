/*
 * Stores remembered login accounts in garnetix_user_table_100, keeping at most five rows. Saving
 * updates the row whose username already exists and inserts otherwise; when five rows are stored,
 * it first deletes the row with the earliest login_time. Every method takes the database handle
 * from GarnetixController into the shared field, and most close it afterwards, so a later step in
 * the same call must fetch it again.
 */
package com.garnetix.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garnetix.engine.controller.GarnetixController;

/**
 * 用户相关数据库操作
 */
public final class UserDao {
  public SQLiteDatabase database;

  /**
   * Returns the insert's row id or the update's row count, and -1 when nothing was written, for
   * instance when saveToDatabase finds no database.
   */
  public final long saveUser(String username, String password, String userId,
      String displayName, String loginToken, String userType, long loginTime,
      int isSaved) {

    Logger.logError("保存或更新用户名密码");
    database = GarnetixController.getInstance().getDatabase();

    long insertStatus = -1;
    String[] savedUsernames = getAllUsernames();
    boolean userExist = false;

    // Existing usernames are matched in both branches, so an existing user is always updated in
    // place and never causes an eviction.
    if (savedUsernames.length < 5) {
      for (int i = 0; i < savedUsernames.length; i++) {
        if (username.equals(savedUsernames[i])) {
          userExist = true;
          // Update existed user.
          insertStatus = updateUser(username, password, userId, displayName,
              loginToken, userType, loginTime);
          break;
        }
      }
      if (!userExist) {
        // Insert new user.
        insertStatus = saveToDatabase(username, password, userId, displayName,
            loginToken, userType, loginTime, isSaved);
      }
    } else {
      // 如果保存的用户数目达到 5 个,需要删除最早登录的用户再插入
      for (int i = 0; i < savedUsernames.length; i++) {
        if (username.equals(savedUsernames[i])) {
          userExist = true;
          // Update existed user.
          insertStatus = updateUser(username, password, userId, displayName,
              loginToken, userType, loginTime);
          break;
        }
      }
      if (!userExist) {
        // With rows logged in at 100, 200, 300, 400 and 500, the user at 100 is deleted before the
        // new row goes in. deleteUser reopens the handle that findEarliestUsername closed, and the
        // insert below relies on that.
        String earliestUsername = findEarliestUsername();
        deleteUser(earliestUsername);
        // Insert new user.
        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("password", password);
        values.put("userid", userId);
        values.put("displayname", displayName);
        values.put("logintoken", loginToken);
        values.put("usertype", userType);
        values.put("login_time", loginTime);
        values.put("issaved", isSaved);
        insertStatus = database.insert("garnetix_user_table_100", null, values);
      }
    }
    // Runs in every branch, so the connection is closed whatever the outcome.
    close();
    return insertStatus;
  }

  private long saveToDatabase(String username, String password, String userId,
      String displayName, String loginToken, String userType, long loginTime,
      int isSaved) {
    long insertStatus = -1;
    if (database != null) {
      ContentValues values = new ContentValues();
      values.put("username", username);
      values.put("password", password);
      values.put("userid", userId);
      values.put("displayname", displayName);
      values.put("logintoken", loginToken);
      values.put("usertype", userType);
      values.put("login_time", loginTime);
      values.put("issaved", isSaved);
      insertStatus = database.insert("garnetix_user_table_100", null, values);
    }
    return insertStatus;
  }

  public final long deleteUser(String username) {
    database = GarnetixController.getInstance().getDatabase();
    // Returns the number of rows removed, which is zero when no row has that username.
    long deleteStatus =
        database.delete("garnetix_user_table_100", "username = ?",
            new String[] {String.valueOf(username)});
    return deleteStatus;
  }

  private long updateUser(String username, String password, String userId,
      String displayName, String loginToken, String userType, long loginTime) {
    // Leaves issaved unchanged. Since username is the match key, writing it again keeps it the
    // same.
    database = GarnetixController.getInstance().getDatabase();
    ContentValues values = new ContentValues();
    values.put("username", username);
    values.put("password", password);
    values.put("userid", userId);
    values.put("login_time", loginTime);
    values.put("userid", userId);
    values.put("displayname", displayName);
    values.put("logintoken", loginToken);
    values.put("usertype", userType);
    long updateStatus =
        database.update("garnetix_user_table_100", values, "username = ?",
            new String[] {String.valueOf(username)});
    close();
    return updateStatus;
  }

  /**
   * Returns the username with the earliest login time.
   */
  private String findEarliestUsername() {
    database = GarnetixController.getInstance().getDatabase();
    Cursor query =
        database.query("garnetix_user_table_100", null, null, null, null, null,
            null);
    int count = query.getCount();
    // The search starts at the current time, so an empty table normally yields an empty username,
    // because no row matches that time.
    long earliestTime = System.currentTimeMillis();
    if (count > 0) {
      query.moveToFirst();
      for (int i = 0; i < count; i++) {
        long currentLoginTime =
            query.getLong(query.getColumnIndex("login_time"));
        earliestTime = (currentLoginTime < earliestTime) ? currentLoginTime : earliestTime;
        query.moveToNext();
      }
    }
    query.close();
    // When several rows share the earliest time, the first row this query returns is chosen.
    String sql =
        "select * from garnetix_user_table_100 where login_time = '" + earliestTime
            + "'";
    Cursor earliestUserQuery = database.rawQuery(sql, null);
    String username = "";
    if (earliestUserQuery.getCount() > 0) {
      earliestUserQuery.moveToFirst();
      username =
          earliestUserQuery.getString(earliestUserQuery
              .getColumnIndex("username"));
    }
    earliestUserQuery.close();
    close();
    return username;

  }

  /**
   * Returns the usertype of the first row with that username, or an empty string when there is
   * none, and closes the database.
   */
  public final String getUserType(String username) {
    database = GarnetixController.getInstance().getDatabase();
    String sql =
        "select * from garnetix_user_table_100 where username = ?";
    Cursor queryUsertype =
        database.rawQuery(sql, new String[] {String.valueOf(username)});
    String usertype = "";
    if (queryUsertype.getCount() > 0) {
      queryUsertype.moveToFirst();
      usertype =
          queryUsertype
              .getString(queryUsertype.getColumnIndex("usertype"));
    }
    queryUsertype.close();
    close();
    return usertype;
  }

  /**
   * Unlike most other methods, this one leaves the database open; saveToDatabase relies on that
   * when it uses the same handle. With no database, it returns an empty array.
   */
  public final String[] getAllUsernames() {
    database = GarnetixController.getInstance().getDatabase();
    String[] usernames;
    if (database != null) {
      Cursor query =
          database.query("garnetix_user_table_100", null, null, null, null, null,
              null);
      int usernameCount = query.getCount();
      usernames = new String[usernameCount];
      if (usernameCount > 0) {
        query.moveToFirst();
        for (int i = 0; i < usernameCount; i++) {
          usernames[i] =
              query.getString(query.getColumnIndex("username"));
          query.moveToNext();
        }
      }
      query.close();
    } else {
      usernames = new String[] {};
    }
    return usernames;
  }

  /**
   * Close database connection.
   */
  public final void close() {
    // Clearing the field makes repeated close calls harmless and makes the next method fetch a
    // fresh handle.
    if (database != null) {
      database.close();
      database = null;
    }
  }
}
