package com.velnenor.cameracommon.opengl;

/**
 * Thrown when an OpenGL call reports an error or a shader program is unusable.
 */
public class OpenGlException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     *
     * @param msg What went wrong.
     */
    public OpenGlException(String msg) {
        super(msg);
    }
}
