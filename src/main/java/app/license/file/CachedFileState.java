package app.license.file;

import android.content.Context;
import android.content.SharedPreferences;

import com.milerio.android.net.NetUtils;
import com.milerio.commons.logger.Logger;

import java.io.File;

/**
 * Persists the size, modification time and sync state of a file in private shared preferences so
 * changes can be detected later.
 */
public class CachedFileState {

  private File file;
  private SharedPreferences preferences;
  private Logger logger = null;
  private boolean initialized = false;
  private long fileSize = 0;
  private long lastModified = 0;
  private SyncState syncState = SyncState.NotSynchronized;

  public CachedFileState(Context ctx, String stateFileName, File cachedFile,
                         Logger logger) {
    super();
    this.logger = logger;
    this.file = cachedFile;
    // Without a context nothing is persisted; state lives only in memory.
    if (ctx == null)
      this.preferences = null;
    else {
      // Prefixed with the package name so each app gets its own preference file.
      stateFileName = ctx.getPackageName() + "." + stateFileName;
      logger.warn("CachedFileState: state file name='%s'", stateFileName);
      this.preferences = ctx.getSharedPreferences(stateFileName, Context.MODE_PRIVATE);
    }
  }

  public void saveState(SyncState stateRsp) {
    initialized = true;
    // Size and time are read from the file at save time, not passed in.
    fileSize = file.length();
    lastModified = file.lastModified();
    syncState = stateRsp;
    if (preferences != null) {
      SharedPreferences.Editor edt = preferences.edit();
      edt.putBoolean("init", initialized);
      edt.putLong("size", fileSize);
      edt.putLong("lastModified", lastModified);
      edt.putString("syncState", syncState.name());
      // apply writes asynchronously; the in-memory fields are already updated.
      edt.apply();
      logger.warn("CachedFileState.write: initialized='%b'", initialized);
      logger.warn("CachedFileState.write: file size='%d'", fileSize);
      // lastModified is a long, which %tc formats as a date.
      logger.warn("CachedFileState.write: last modified='%tc'", lastModified);
      logger.warn("CachedFileState.write: synchronization state='%s'", syncState);
    }
  }

  public long getFileSize() {
    return fileSize;
  }

  public SyncState getSyncState() {
    return syncState;
  }

  public void loadState() {
    if (preferences != null) {
      // Missing keys fall back to uninitialized, zero size and time.
      initialized = preferences.getBoolean("init", false);
      fileSize = preferences.getLong("size", 0);
      lastModified = preferences.getLong("lastModified", 0);
      String syncState = preferences.getString("syncState", null);
      // Unknown or missing names fall back to NotSynchronized.
      this.syncState = (SyncState) NetUtils.parseEnumOrDefault(SyncState.class, syncState, SyncState.NotSynchronized);
      logger.warn("CachedFileState.read: initialized='%b'", initialized);
      logger.warn("CachedFileState.read: file size='%d'", fileSize);
      logger.warn("CachedFileState.read: last modified='%d'", lastModified);
      logger.warn("CachedFileState.read: synchronization state='%s'", this.syncState);
    }
  }

  /**
   * Records the current file size and time with NotSynchronized.
   */
  public void resetState() {
    saveState(SyncState.NotSynchronized);
  }

  public long getLastModified() {
    return lastModified;
  }
}
