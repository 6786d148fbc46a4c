/*
 * Declares, as interface constants, the string keys that name the SDK's logging, quit-safely,
 * database-limit, process-name and retention settings. It also holds numeric defaults for
 * retention, database limit, quit-safely timeout and event flushing.
 */
package com.dravorio.sdk.mbi;

public interface Constants {
    String KEY_ENABLE_LOG = "com.dravorio.sdk.EnableTrackLogging";

    String KEY_QUIT_SAFELY_TIMEOUT = "com.dravorio.sdk.QuitSafelyTimeout";

    String KEY_MIN_DB_LIMIT = "com.dravorio.sdk.MinimumDatabaseLimit";
    String KEY_MAIN_PROCESS_NAME = "com.dravorio.sdk.MainProcessName";

    String KEY_RETENTION_DAYS = "com.dravorio.sdk.RetentionDays";
    String KEY_ENABLE_QUIT_SAFELY = "com.dravorio.sdk.EnableQuitSafely";

    int DEFAULT_MIN_DB_LIMIT = 32;
    int DEFAULT_RETENTION_DAYS = 15;

    int DEFAULT_QUIT_SAFELY_TIME_OUT = 2000;

    // 15 seconds
    int DEFAULT_FLUSH_INTERVAL = 15000;

    // Maximum number of events at a time per batch
    int DEFAULT_FLUSH_BULK_SIZE = 50;


}
