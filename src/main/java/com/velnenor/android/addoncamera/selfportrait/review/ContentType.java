package com.velnenor.android.addoncamera.selfportrait.review;

/**
 * ContentType identifies the type of the picture. It is used by REVIEW.
 */
public class ContentType {
    /**
     * PHOTO means the picture is stored as a regular photo.
     */
    public static final int PHOTO = 0;

    /**
     * SNAPSHOT means the picture is temporary.
     */
    public static final int SNAPSHOT = 1;

}
