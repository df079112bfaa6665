package com.rensalix.arzneiaktuell.app;

/**
 * Enum to store the available results when performing the process of
 * downloading and extracting the database file.
 */
public enum DatabaseDownloadResult {
    /**
     * These codes are what JavaScript receives as "code"; renumbering them changes their meaning
     * there.
     */
    UNDEFINED (-1),
    SUCCESS (0),
    SERVER_ERROR (1),
    NOT_ENOUGH_SPACE (2),
    ZIP_CORRUPTED (3),
    OTHER_ERROR (4);

    private final int code;

    DatabaseDownloadResult(int code) {
        this.code = code;
    }

    int getCode() {
        return code;
    }
}
