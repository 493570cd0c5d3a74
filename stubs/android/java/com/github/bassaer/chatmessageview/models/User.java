// Stand-in for the com.github.bassaer chat message view library, which no registry here serves:
// the author of a chat message, with an optional icon.
package com.github.bassaer.chatmessageview.models;

import android.graphics.Bitmap;

public class User {
    private final int mId;
    private final String mName;
    private final Bitmap mIcon;

    public User(int id, String name, Bitmap icon) {
        mId = id;
        mName = name;
        mIcon = icon;
    }

    public String getName() {
        return mName;
    }

    public Bitmap getIcon() {
        return mIcon;
    }
}
