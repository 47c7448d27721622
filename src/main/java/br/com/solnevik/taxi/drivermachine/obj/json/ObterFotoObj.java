/*
 * Holds the identifiers for a photo request and the raw image bytes that come back from it. The
 * getters and setters store and return values as given, without copying.
 */
package br.com.solnevik.taxi.drivermachine.obj.json;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;

/**
 * Foto (GET foto); a imagem chega em bytes.
 */
public class ObterFotoObj extends DefaultObj {

    private static final long serialVersionUID = 2262969259025086279L;

    private transient String user_id;
    private transient String id;
    /**
     * The image bytes are transient, so a serialized copy loses the image as well as the
     * identifiers.
     */
    private transient byte[] imageBytes;

    public ObterFotoObj() {
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public byte[] getImageBytes() {
        return imageBytes;
    }

    /**
     * Stores the caller's array itself, and the getter returns it unchanged. Later writes to that
     * array change the image held here.
     */
    public void setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }
}
