package com.velnenor.android.addoncamera.selfportrait;

/**
 * Class to check project checksum information.
 */
public final class ProjectChecksums {
    /**
     * SelfPotrait checksum information.
     */
    public static final String SelfPortrait_checksum = "dbc8bcde7fe24d2966a141b1adf0632ee2ab36dd:kk-yukonodm-eagle:ZZZ20140910:builder@buildhost.example:140926-16.39.26-CST";
    /**
     * CommonComponents checksum information.
     */
    public static final String CommonComponents_checksum = "dbc8bcde7fe24d2966a141b1adf0632ee2ab36dd:kk-yukonodm-eagle:ZZZ20140910:builder@buildhost.example:140926-16.39.14-CST";
}
