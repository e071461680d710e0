/*
 * Static file and dialog helpers: camera detection, path building through the StorageLocations
 * singleton, Uri-to-path resolution, copy, move and create operations, and dialog click handlers.
 * getPathFromUri dispatches on scheme and document provider and sends most content Uris through
 * getDataColumn, which queries the media data column and returns null on any failure. moveFile
 * falls back to copyFile when a rename is not possible. getAppDataFile creates its folder under
 * the external root before returning a file inside it.
 */
package com.milerio.android.support;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.Toast;

import com.milerio.android.TApplication;
import com.milerio.android.bluepiano.full.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Support class with some functionality relative to files and their operations within the application domain. See the definition of
 * the contained functions for details of it's functionality.
 */
public class FileUtils {

	/**
	 * Returns true if the camera is available
	 * 
	 * @param ctx Context associated to the application
	 * @return bool If an available camera could be interfaced
	 */
	@SuppressLint( "ObsoleteSdkInt" )
	@SuppressWarnings("deprecation")
	public static boolean isCameraAvailable( Context ctx ){
		boolean bAvailable = false;
		
		// From Lollipop onward, the camera2 CameraManager is asked for its id list; older versions
		// use the deprecated Camera count.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
			try {
				CameraManager cm = (CameraManager)ctx.getSystemService( Context.CAMERA_SERVICE );
			    bAvailable = (cm.getCameraIdList().length > 0);
			}
			catch (CameraAccessException e) {
				// An access failure is reported as no camera instead of propagating.
				bAvailable = false;
			}
		}
		else {
			int iCount = Camera.getNumberOfCameras();
			
			bAvailable = (iCount > 0);
		}
		
		return bAvailable;
	}

	/**
	 * Wrapper to StorageLocation.getExternalFile to keep the interface.
	 * @param fileName
	 * @return The file in the external storage root folder
	 */
	public static File getExternalFile( String fileName ){
		// The first call through StorageLocations.getInstance fixes which storage implementation
		// every later call uses.
		return StorageLocations.getInstance().getExternalFile( fileName );
	}
	
	/**
	 * Wrapper to StorageLocation.getDownloadFile to keep the interface.
	 * @param fileName
	 * @return The file in the download folder
	 */
	public static File getDownloadFile( String fileName ){
		return StorageLocations.getInstance().getDownloadFile( fileName );
	}
	
	/**
	 * Resolves a file path from the requested Uri data, meaning that its a permanent path in the file system.
	 * @param context The context of the application/module
	 * @param uri The Uri to resolve
	 * @return Path string resolve
	 */
	public static String getPathFromUri( final Context context, final Uri uri ) {
		// A null Uri, or one without a scheme, yields null.
		String sScheme = uri != null ? uri.getScheme() : null;
		String sPath = null;


		if (sScheme != null){

			// The exact-match check comes first. The case-insensitive branch below only catches
			// variants such as CONTENT, and those skip the document-provider handling.
			if (sScheme.equals( ContentResolver.SCHEME_CONTENT)) {
				// Document ids are read only from KitKat on; older versions query the data column
				// directly.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {	
                    // ExternalStorageProvider.
                    if ("com.android.externalstorage.documents".equals( uri.getAuthority() )) {
                        final String docId = DocumentsContract.getDocumentId( uri );
                        // Document ids have the form type:path. primary:Music/a.mp3 maps to the
                        // external storage directory plus /Music/a.mp3, and 1234-5678:Music/a.mp3
                        // maps to /storage/1234-5678/Music/a.mp3.
                        final String[] Split = docId.split( ":" );
                        final String Type = Split[0];

                        // This is for checking Main Memory
                        if ("primary".equalsIgnoreCase( Type )) {
                            sPath = Environment.getExternalStorageDirectory() + "/" + Split[1];
                        // This is for checking SD Card
                        } else {
                            sPath = "/storage/" + Type + "/" + Split[1];
                        }

                    // DownloadsProvider.
                    } else if ("com.android.providers.downloads.documents".equals( uri.getAuthority() )) {
                        final String sContentId = DocumentsContract.getDocumentId( uri );
                        // A raw: prefix carries the file path directly, so raw:/storage/x.pdf
                        // yields /storage/x.pdf once the four prefix characters are dropped.
                        if( sContentId.startsWith( "raw:" ) ){
                        	sPath = sContentId.substring( 4 );
                        }
                        else {
                        	try {
                        		// A numeric id such as 42 is appended to the public downloads
                        		// content Uri and queried. A non-numeric id throws
                        		// NumberFormatException, and the original Uri is queried instead.
                        		final Uri contentUri = ContentUris.withAppendedId( Uri.parse( "content://downloads/public_downloads" ), Long.valueOf( sContentId ) );
                        		sPath = FileUtils.getDataColumn( context, contentUri );
                        	}
                        	catch( NumberFormatException e ){
                        		sPath = FileUtils.getDataColumn( context, uri );
                        	}
                        }
                        
                    // MediaProvider
                    } else if(DocumentsContract.isDocumentUri(context, uri)) {
                        final String docId = DocumentsContract.getDocumentId(uri);
                        final String[] Split = docId.split(":");
                        final String type = Split[0];
                        Uri contentUri = null;
                        // The type prefix picks the media table; image:17 becomes the Images
                        // external content Uri with 17 appended.
                        if ("image".equals(type)) {
                            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        } else if ("video".equals(type)) {
                            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        } else if ("audio".equals(type)) {
                            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        }
                        // An unknown type, or an id with no part after the colon, leaves
                        // contentUri null, and getDataColumn then returns null.
                        contentUri = (contentUri != null && Split.length > 1) ? Uri.withAppendedPath( contentUri, Split[1] ) : null;
                        sPath = FileUtils.getDataColumn( context, contentUri );
                    } else {
                    	// Any other content Uri, including non-document ones, is queried as it is.
                    	sPath = FileUtils.getDataColumn( context, uri );
                    }
				} 
				else {
					sPath = FileUtils.getDataColumn( context, uri );
				}
			}
			else if (sScheme.equalsIgnoreCase(ContentResolver.SCHEME_CONTENT)) {
				sPath = FileUtils.getDataColumn( context, uri );
			} 
			else if (sScheme.equalsIgnoreCase( ContentResolver.SCHEME_FILE )){
				// File Uris already carry the filesystem path.
				sPath = uri.getPath();
			}
			else {
				// Other schemes fall back to the path part, or to the whole Uri string when the
				// Uri has no path.
				sPath = uri.getPath();
				if( sPath == null )
					sPath = uri.toString();
			}
		}
		
		return sPath;
	}
	
	/**
	 * Copy the file source to the file target
	 */
	public static void copyFile(File source, File target) throws IOException{
		// Both streams are opened before the try, so the target file is already created or
		// truncated at this point.
		InputStream inStream = new FileInputStream(source);
		OutputStream outStream = new FileOutputStream(target);

		try {
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of stream, which ends the loop; data moves in chunks of up to
			// 1024 bytes.
			while ((len = inStream.read(buf)) > 0){
				outStream.write(buf, 0, len);
			}
			
		}
		finally{
			// Each close has its own try, so a failure closing the input still lets the output be
			// closed.
			try { inStream.close(); } // exception ignored
			catch (IOException e) {}

			try{ outStream.close();	}	// exception ignored
			catch (IOException e) {}
		}
	}

	/**
	 * Dialog click handler opening the system location settings.
	 */
	public static void openLocationSettings( Context context, DialogInterface dialog, int which ){
		context.startActivity( new Intent( "android.settings.LOCATION_SOURCE_SETTINGS" ) );
	}

	/**
	 * Dialog click handler: if requested, shows the message and goes to the home screen, otherwise cancels the dialog.
	 */
	public static void goHomeOrCancel( boolean bExit, Context context, String message, DialogInterface dialog, int which ){
		// With bExit, the toast is shown and the home screen is brought up, and the dialog is not
		// cancelled in that path; otherwise only the dialog is cancelled.
		if( bExit ){
			Toast.makeText( context, message, Toast.LENGTH_LONG ).show();
			Intent intent = new Intent( Intent.ACTION_MAIN );
			intent.addCategory( Intent.CATEGORY_HOME );
			intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
			context.startActivity( intent );
		}
		else {
			dialog.cancel();
		}
	}
	
	/**
	 * Move the file source to the file dest
	 */
	public static void moveFile(String source, String dest)throws IOException{
		// Create the 2 files
		File fSource 	= new File( source );
		// renameTo is tried first, and copy plus delete stands in when it fails, for example
		// across filesystems. A copy failure propagates as IOException.
		File fDest		= new File( dest );
		
		// Rename the source to the target
		if (!fSource.renameTo(fDest)) {
			// Copy the file
			FileUtils.copyFile( fSource, fDest );
			
			// Delete the file
			if( !fSource.delete() ){
				// Cannot delete the file so reset changes
				fDest.delete();
				
				// Reached when the copy succeeded but the source could not be deleted. The copy is
				// deleted first so the move does not leave two files, and then the failure is
				// reported.
				throw new IOException( new StringBuilder()
							.append("Cannot remove the file '").append( fSource.getAbsolutePath() ).append("'")
						.toString() );
			}
		}
	}
	
	/**
	 * Create the file
	 */
	public static void createFile(String file, boolean createFile)throws IOException{
		// Create the file
		File f = new File(file);
		
		// Create directory if necessary
		File parent = f.getParentFile();
		if (parent != null) {
			// The return value of mkdirs is ignored because it is false for a directory that
			// already exists; isDirectory decides success instead.
			parent.mkdirs();
			if (!parent.isDirectory())
				throw new IOException( new StringBuilder()
												.append("Cannot create directory '").append( parent.getAbsolutePath() ).append("'.")
											.toString() );
		}
		
		if( createFile ){
			// createNewFile returns false when the file already exists, so an existing file is
			// reported as an error here.
			if (!f.createNewFile() || !f.isFile())
				throw new IOException( new StringBuilder()
												.append("Cannot create file '").append( f.getAbsolutePath() ).append("'.")
											.toString() );
		}
	}

	/**
	 * Returns a file in the application folder of the external storage, creating the folder if needed.
	 * 
	 * @param appInstance The application
	 * @param sFileName
	 * @return The file handler to mount the correct file path (in external storage folder)
	 */
	public static File getAppDataFile( TApplication appInstance, String sFileName ) throws IOException{
		// Get the external folder and create all directories if needed
		final File fTargetFolder = 
							StorageLocations.getInstance().getExternalFile( 
										appInstance.getProductFolderName() );

		// Same pattern as createFile: an existing folder passes, and only a missing one after
		// mkdirs fails.
		fTargetFolder.mkdirs();
		if( !fTargetFolder.isDirectory() ){
				throw new IOException( 
					appInstance.getString( 
								R.string.commons_message_fileutil_cannot_create_dir, appInstance.getProductFolderName() ) );
		}

		// The returned File is only a path; the file itself is not created.
		return new File( fTargetFolder, sFileName );
	}

	/**
	 * Dialog click handler opening the store page of a file manager app.
	 */
	public static void openFileManagerInStore( Activity activity, DialogInterface dialog, int which ){
		// Opens a fixed store web address with ACTION_VIEW, so any app that handles such links can
		// respond.
		Intent intent = new Intent( Intent.ACTION_VIEW );
		intent.setData( Uri.parse( "https://play.google.com/store/apps/details?id=com.rhmsoft.fm&hl=en" ) );
		activity.startActivity( intent );
	}

	/**
	 * Retrieves the file path stored in the data column for the given Uri.
	 *
	 * @param context       The context
	 * @param uri           The Uri to query
	 * @return Absolute file path in the media storage.
	 */
	private static String getDataColumn(Context context, Uri uri) {
		String result = null;

		try {
			// A null Uri skips the query and gives null.
			if ( uri != null ) {
				final String column = MediaStore.Files.FileColumns.DATA;
				final String[] projection = {column};
				// Only the DATA column is requested, and try-with-resources closes the cursor. A
				// null cursor or an empty result leaves result null.
				try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
					if( cursor != null ) {
						if (cursor.moveToFirst()) {
							// getColumnIndexOrThrow fails if the provider omits the column. The
							// outer catch turns that, and any other exception such as a permission
							// failure, into null.
							final int columnIndex = cursor.getColumnIndexOrThrow(column);
							result = cursor.getString(columnIndex);
						}
					}
				}
			}
		}
		catch( Exception e ){
			// There was an exception, silently eat it!
		}

		return result;
	}
}
