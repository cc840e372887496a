/*
 * Pairs each playlist encoding with the charset name Java uses for it; UTF-8 is the only one.
 */
package megabyte.fvd.playlist;

/**
 * Character encodings of playlist files.
 */
public enum PlaylistEncoding {
    /** UTF-8, the encoding of .m3u8 files */
    UTF_8("UTF-8");

    private final String charsetName;

    PlaylistEncoding(String charsetName) {
        this.charsetName = charsetName;
    }

    /**
     * @return Java name of the charset
     */
    public String getCharsetName() {
        return charsetName;
    }
}
