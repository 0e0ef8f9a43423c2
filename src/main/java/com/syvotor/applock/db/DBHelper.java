/*
 * Declares an empty class in the db package that has no members.
 */
package com.syvotor.applock.db;

public class DBHelper {

}
