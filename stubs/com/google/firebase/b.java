// Stand-in for the Firebase app object; nothing needs configuring here.
package com.google.firebase;

public class b {
}
