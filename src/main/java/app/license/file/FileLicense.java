/*
 * Keeps an internal copy of a license file from the downloads directory, stored in the app's files
 * directory under the same name, and decides when to refresh it. applyFileName sets up both files
 * and a CachedFileState, built from prefName, that reports the external file's recorded size and
 * modification time. synchronize compares the external file with that record. When they differ or
 * the internal copy is missing, it calls copyToInternal, which subclasses may override to refuse
 * the copy, and saves the outcome. XML parsing itself comes from XmlFileBase.
 */
package app.license.file;

import android.content.Context;

import com.milerio.android.support.FileUtils;
import com.milerio.commons.logger.Logger;

import java.io.File;
import java.io.IOException;

public abstract class FileLicense extends XmlFileBase {

	private Context context;
	private String prefName;

	private File externalFile, internalFile;
	private CachedFileState syncState;
	/**
	 * Set after synchronize has run a copy; readFile and closeStreams clear it, and isSyncNeeded
	 * reports true while it is set.
	 */
	private boolean synced;

	protected FileLicense(Context context, String fileName, String prefName,
			Logger logger) {
		super(logger);
		this.context = context;
		this.prefName = prefName;
		this.externalFile = this.internalFile = null;
		this.syncState = null;
		this.synced = false;
		logger.fatal("LIC: XMLFileBaseExt: file name='%s'", fileName);
	}

	protected String getExternalPath() {
		return externalFile == null ? null : externalFile.getAbsolutePath();
	}

	public String getInternalPath() {
		return internalFile == null ? null : internalFile.getAbsolutePath();
	}

	public void closeStreams() {
		this.synced = false;
	}

	@Override
	public void readFile(String filePath) throws LicenseFileException {
		super.readFile(filePath);
		this.synced = false;
	}

	public boolean isSyncNeeded() {
		return this.synced || isExternalFileChanged();
	}

	/**
	 * Synchronizes internal file copy with external file.
	 * 
	 * @return SyncState Synchronization state
	 * @throws IOException
	 */
	public SyncState synchronize() throws IOException {
		// Requires applyFileName to have been given a non-null name, since both files are
		// dereferenced here.
		String external = this.externalFile.getAbsolutePath();

		if (logger != null) {
			logger.fatal("LIC: XMLFileBaseExt.synchronizeFile: IN");
		}

		if (logger != null) {
			logger.fatal("LIC: XMLFileBaseExt.synchronizeFile: internal='%s'",
					this.internalFile.getAbsolutePath());
		}
		if (logger != null) {
			logger.fatal("LIC: XMLFileBaseExt.synchronizeFile: external='%s'",
					external);
		}

		if (isExternalFileChanged()) {
			SyncState loadState = copyToInternal();

			// The external file's timestamp is set to now before the outcome is saved, even when
			// copyToInternal refused the copy.
			externalFile.setLastModified(System.currentTimeMillis());
			this.syncState.saveState(loadState);

			this.synced = true;
		} else {
			if (logger != null) {
				logger.fatal("LIC: XMLFileBaseExt.synchronizeFile: external file not changed");
			}
		}

		return (this.syncState == null) ? SyncState.NotApplicable
				: this.syncState.getSyncState();
	}

	protected SyncState copyToInternal() throws IOException {
		FileUtils.copyFile(this.externalFile, this.internalFile);

		if (logger != null) {
			logger.fatal("LIC: XMLFileBaseExt.synchronizeFile: file synchronized.");
		}

		return SyncState.Synchronized;
	}

	protected void applyFileName(String name) {
		if (logger != null) {
			logger.fatal("LIC: XMLFileBaseExt.applyFileName: file name='%s'", name);
		}

		// A null name clears the files and the state; after that hasAnyFile is false and
		// isExternalFileChanged reports no change.
		if (name == null) {
			this.externalFile = null;
			this.internalFile = null;
			this.syncState = null;
		} else {
			// externalFile and syncState are always set together, which isExternalFileChanged
			// relies on.
			this.externalFile = FileUtils.getDownloadFile(name);
			this.internalFile = new File(context.getFilesDir(), name);
			this.syncState = new CachedFileState(context, prefName,
					externalFile, logger);
			this.syncState.loadState();
		}
	}

	protected void deleteInternalFile() {
		if (hasInternalFile()) {
			if (logger != null) {
				logger.fatal("LIC: XMLFileBaseExt.deleteFiles: try to delete internal file.");
			}

			// A failed delete is only logged; the file stays, and hasInternalFile keeps returning
			// true.
			if (!internalFile.delete()) {
				Object[] args = { internalFile.getAbsolutePath() };
				if (logger != null) {
					logger.warn2("Could not delete internal file '%s'.", args);
				}
			}
		}
	}

	public boolean hasInternalFile() {
		return (internalFile != null) && internalFile.exists();
	}

	protected boolean hasAnyFile() {
		return hasInternalFile()
				|| ((externalFile != null) && externalFile.exists());
	}

	protected boolean isExternalFileChanged() {
		boolean changed = false;

		if ((externalFile != null) && externalFile.exists()) {
			boolean existsInternal = hasInternalFile();
			// With no applicable recorded state nothing counts as changed, even if the internal
			// copy is missing.
			boolean hasState = (syncState.getSyncState() != SyncState.NotApplicable);

			boolean sizeChanged = (externalFile.length() != syncState
					.getFileSize());
			boolean dateChanged = (externalFile.lastModified() != syncState
					.getLastModified());

			if (hasState) {
				if (logger != null) {
					logger.fatal("LIC: XMLFileBaseExt.isExternalFileChanged: File applicable.");
				}

				if (!existsInternal) {
					if (logger != null) {
						logger.fatal("LIC: XMLFileBaseExt.isExternalFileChanged: No internal file.");
					}
				} else if (sizeChanged) {
					if (logger != null) {
						logger.fatal("LIC: XMLFileBaseExt.isExternalFileChanged: Size changed.");
					}
				} else if (dateChanged) {
					if (logger != null) {
						logger.fatal("LIC: XMLFileBaseExt.isExternalFileChanged: Date changed.");
					}
				}
			}

			// For example, a recorded size of 512 against an external file that is now 600 bytes
			// long counts as changed, provided the state is applicable.
			changed = hasState
					&& (!existsInternal || sizeChanged || dateChanged);
		} else {
			if (logger != null) {
				logger.fatal("LIC: XMLFileBaseExt.isExternalFileChanged: No external file.");
			}
		}

		return changed;
	}

}
