package com.brarelia.call.photo.mixer.editor;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
