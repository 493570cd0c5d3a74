// Stand-in for the com.github.bassaer chat message view library, which no registry here serves:
// one chat message (text, picture or audio) shown by ChatView as a left, right or centre bubble.
package com.github.bassaer.chatmessageview.models;

import android.net.Uri;

public class Message {
    public enum Type { TEXT, PICTURE, AUDIO }

    private final User mUser;
    private final boolean mRight;
    private final boolean mCenter;
    private final boolean mIconHidden;
    private final String mText;
    private final String mPhotoUrl;
    private final String mPictureFile;
    private final Uri mAudioUri;
    private final Type mType;

    private Message(Builder b) {
        mUser = b.mUser;
        mRight = b.mRight;
        mCenter = b.mCenter;
        mIconHidden = b.mIconHidden;
        mText = b.mText;
        mPhotoUrl = b.mPhotoUrl;
        mPictureFile = b.mPictureFile;
        mAudioUri = b.mAudioUri;
        mType = b.mType;
    }

    public User getUser() { return mUser; }
    public boolean isRightMessage() { return mRight; }
    public boolean isCenterMessage() { return mCenter; }
    public boolean isIconHidden() { return mIconHidden; }
    public String getMessageText() { return mText; }
    public String getPhotoUrl() { return mPhotoUrl; }
    public String getPictureFile() { return mPictureFile; }
    public Uri getAudioUri() { return mAudioUri; }
    public Type getType() { return mType; }

    public static class Builder {
        private User mUser;
        private boolean mRight;
        private boolean mCenter;
        private boolean mIconHidden;
        private String mText;
        private String mPhotoUrl;
        private String mPictureFile;
        private Uri mAudioUri;
        private Type mType = Type.TEXT;

        public Builder setUser(User user) { mUser = user; return this; }
        public Builder setRightMessage(boolean right) { mRight = right; return this; }
        public Builder setCenterMessage(boolean center) { mCenter = center; return this; }
        public Builder setMessageText(String text) { mText = text; return this; }
        public Builder setPhotoUrl(String url) { mPhotoUrl = url; return this; }
        public Builder setPictureFile(String path) { mPictureFile = path; return this; }
        public Builder setAudioUri(Uri uri) { mAudioUri = uri; return this; }
        public Builder setType(Type type) { mType = type == null ? Type.TEXT : type; return this; }
        public Builder hideIcon(boolean hide) { mIconHidden = hide; return this; }
        public Message build() { return new Message(this); }
    }
}
