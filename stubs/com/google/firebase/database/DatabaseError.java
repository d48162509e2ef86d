// Stand-in for a Firebase Realtime Database error: tells a listener that a read failed.
package com.google.firebase.database;

/**
 * Carries no code or message, unlike Firebase's DatabaseError.
 */
public class DatabaseError {
}
