/*
 * Checked exception, usable only within this package, that carries only a message string.
 */
package com.sonyericsson.cameracommon.mediasaving.yuv2jpeg;

/* package */class IntegrationMakerException extends Exception {
    private static final long serialVersionUID = 3334050228142894054L;

    public IntegrationMakerException(String str) {
        super(str);
    }
}
