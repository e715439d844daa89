package com.pelronor.hybird.md.engine.entity;

/**
 * getMedia: what to get (mediaType pic or video) and from where (sourceType album or camera), and
 * how a picture comes back (encodingType jpg or png, destinationType url or base64, quality 0-100,
 * the size it is scaled to, and whether a taken photo is also saved to the album).
 */
public class MDMedia {
    public String mediaType = "pic";
    public String sourceType = "album";
    public String encodingType = "jpg";
    public String destinationType = "url";
    /**
     * JPEG or PNG quality from 0 to 100. It is 50 unless the page sets it.
     */
    public int quality = 50;
    /**
     * Width and height stay 0, the int default, when the page gives no size.
     */
    public int targetWidth;
    public int targetHeight;
    public boolean saveToPhotoAlbum;
}
