/*
 * Derives a usable file name from a URL or name, and classifies names by extension as master
 * playlist, media playlist or segment. Each method URL-decodes its input, takes the file part with
 * UrlUtils.getFileName and catches every exception. On failure, sanitizeFileName returns its
 * input, getDecodedExtension returns "" and the checks return false.
 */
package megabyte.fvd.helpers;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class FileNames {
    private static final String TAG = FileNames.class.getSimpleName();

    private FileNames() {
    }

    /**
     * Decodes the input, takes the file part, strips invalid characters, trims, then drops any
     * leading characters that are neither letters nor digits.
     */
    public static String sanitizeFileName(String fileName) {
        String decoded;
        try {
            decoded = TextSanitizer.removeInvalidChars(UrlUtils.getFileName(URLDecoder.decode(fileName, "UTF-8"))).trim();
            int i = 0;
            String trimmed = decoded.trim();
            // skip leading characters that are neither letters nor digits
            while (true) {
                // For the text "-_a1", i stops at 2 and the result is "a1".
                if (i < trimmed.length()) {
                    if (Character.isLetterOrDigit(trimmed.charAt(i))) {
                        break;
                    }
                    i++;
                } else {
                    // When no letter or digit is found, i becomes the length, so substring gives
                    // "" and the encoded fallback runs.
                    i = trimmed.length();
                    break;
                }
            }
            // i is counted on trimmed but applied to decoded; both hold the same text because
            // decoded was already trimmed.
            decoded = decoded.substring(i);
            if (decoded.length() > 0) {
                fileName = decoded;
            } else {
                // When nothing usable remains, the whole input is URL-encoded with its dots
                // escaped as well, so the name has no dot, and is cut to at most 250 characters.
                String encoded = URLEncoder.encode(fileName, "UTF-8").replace(".", "%2E");
                fileName = encoded.substring(0, Math.min(250, encoded.length()));
            }
        } catch (Exception e) {
        }
        return fileName;
    }

    private static String getDecodedExtension(String fileName) {
        String result;
        try {
            result = TextSanitizer.getExtension(UrlUtils.getFileName(URLDecoder.decode(fileName, "UTF-8")));
        } catch (Exception e) {
            result = "";
        }
        return result;
    }

    public static boolean isMasterPlaylistName(String fileName) {
        boolean result = false;
        try {
            result = UrlChecks.isMasterPlaylistExtension(getDecodedExtension(fileName));
        } catch (Exception e) {
        }
        return result;
    }

    public static boolean isMediaPlaylistName(String fileName) {
        boolean result = false;
        try {
            result = UrlChecks.isMediaPlaylistExtension(getDecodedExtension(fileName));
        } catch (Exception e) {
        }
        return result;
    }

    public static boolean isSegmentName(String fileName) {
        boolean result = false;
        try {
            result = UrlChecks
                    .isSegmentExtension(getDecodedExtension(fileName));
        } catch (Exception e) {
        }
        return result;
    }
}
