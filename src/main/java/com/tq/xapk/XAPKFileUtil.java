/*
 * Manages the game's main expansion (OBB) file: checks that it was delivered, starts the download
 * service when it was not, and unpacks its "assets/" entries into a destination folder. The
 * expected version and size come from the activity's meta-data and are read when the class is
 * first used. So MainActivityBase.mActivityInfo must already be filled before any member here is
 * touched. Extraction copies each entry, reports progress through MainActivity.setProgressBar, and
 * then checks the entry's CRC32 against the archive. It stops on the first failure and honours
 * MainActivityBase.m_bCancelValidation.
 */
package com.tq.xapk;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.android.vending.expansion.zipfile.ZipResourceFile.ZipEntryRO;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IStub;
import com.tq.base.Log;
import com.tq.base.MyLog;
import com.tq.my.MainActivity;
import com.tq.my.MainActivityBase;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

public class XAPKFileUtil {
	
	/**
	 * Entry names are cut after this prefix, so "assets/data/a.png" is written as "data/a.png"
	 * under the destination.
	 */
	public static final String STR_ASSETS_PREFIX = "assets/";
	static final String LOG_TAG = "sjmyos";
	
	/**
	 * One expected expansion file: main or patch, the version code used in its file name, and the
	 * byte size it must have to count as delivered.
	 */
	private static class XAPKFile {
		public final boolean mIsMain;
		public final int mFileVersion;
		public final long mFileSize;

		XAPKFile(boolean isMain, int fileVersion, long fileSize) {
			mIsMain = isMain;
			mFileVersion = fileVersion;
			mFileSize = fileSize;
		}

	}

	/**
	 * Holds a single main-file entry; Bundle.getInt gives 0 for a missing meta-data key.
	 */
	private static final XAPKFile[] xAPKS = {
			new XAPKFile(true, MainActivityBase.mActivityInfo.metaData.getInt("xapkFileVersion"), MainActivityBase.mActivityInfo.metaData.getInt("xapkFileSize"))
	};
	
	/**
	 * Returns true only when every listed file exists with its expected size; the length logging
	 * has no effect on the result.
	 */
	public static boolean expansionFilesDelivered(Context context)
	{
		Log.d("sjmyos", "expansionFilesDelivered");
		for( XAPKFile xf : xAPKS)
		{
			Log.d("sjmy", "----------------------------*---------------------------");
			String  fileName = Helpers.getExpansionAPKFileName(context, xf.mIsMain, xf.mFileVersion);
			Log.d("sjmyos", "expansionFilesDelivered fileName " + fileName + " xf.mFileSize = " + xf.mFileSize);
			
			File file = new File(Helpers.generateSaveFileName(context, fileName));
			if(file.exists())
			{
				Log.d("sjmy", "----------------------------*---------------------------" + file.length());
			}
			
			// Returns at the first file that is missing or has the wrong size.
			if(!Helpers.doesFileExist(context, fileName, xf.mFileSize, false)) //先判断文件是否已经下载好
				return false;
		}
		
		return true;
	}
	
	public static String getObbFileName(Context context){
		// Returns "" instead of indexing an empty array.
		if (xAPKS == null || xAPKS.length == 0) {
			return "";
		}
		return Helpers.getExpansionAPKFileName(context, xAPKS[0].mIsMain, xAPKS[0].mFileVersion);
	}
	
	private static final float SMOOTHING_FACTOR = 0.005f;
	
	public static IStub mDownloaderClientStub;

	/**
	 * Asks the downloader library to start XAPKDownloaderService if files are still needed. When
	 * it starts, a client stub is kept in mDownloaderClientStub and connected to the activity.
	 * When no download is required, nothing more happens here.
	 */
	public static void downloadXAPKFile(MainActivityBase mainActivity)
	{
		Log.d("sjmyos", "downloadXAPKFile ");
			// Build an intent that we will use to start the requested download:
		Intent notifierIntent;
		try
		{
			notifierIntent = mainActivity.getIntent();
			// The relaunch intent copies the current action and categories, so a tap on the
			// download notification reopens this activity. NEW_TASK with CLEAR_TOP brings an
			// existing instance to the front.
			Intent launchIntent = new Intent(mainActivity,mainActivity.getClass());
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			launchIntent.setAction(notifierIntent.getAction());
			
			if (notifierIntent.getCategories() != null)		
			{
				for (String category : notifierIntent.getCategories())
				{
					launchIntent.addCategory(category);
				}
			}
			// Build PendingIntent used to open this activity when user 
			// taps the notification:
			PendingIntent pendingIntent = PendingIntent.getActivity(mainActivity, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// Request to start the download
			int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(mainActivity,pendingIntent,XAPKDownloaderService.class);
			Log.d("sjmyos", "downloadXAPKFile ++ startResult " + startResult);
			
			if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) 
			{
				// The DownloaderService has started downloading the files.
				Log.d("sjmyos", "downloadXAPKFile started downloading the files");
				
				// Stored in a static field so other code can reach the stub after this method
				// returns.
				mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(mainActivity, XAPKDownloaderService.class);
				mDownloaderClientStub.connect(mainActivity);
				return;
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// Only logged; in this case no stub is created.
			Log.e("sjmyos", "Cannot find own package! MAYDAY!");
			e.printStackTrace();
		}	
	}
	
	/**
	 * Returns false if the file is missing, a CRC check fails or an IOException occurs. It returns
	 * true when every entry is processed, and also when validation is cancelled. Files written
	 * before a failure stay on disk.
	 */
	public static boolean unZipObbFile(Activity activity, String strDstPath){
		 for (XAPKFile xf : xAPKS) {
	         String fileName = Helpers.getExpansionAPKFileName(activity, xf.mIsMain, xf.mFileVersion);
	
	         if (!Helpers.doesFileExist(activity, fileName, xf.mFileSize, false))
	         {
	        	 MainActivity.trackEvent_af_init("unZipObbFile", "error_" + fileName +"not exist");
	        	 
	        	 return false;
	         }
	                                       
	         // Turns the bare expansion file name into its full path in the save folder.
	         fileName = Helpers.generateSaveFileName(activity, fileName);
	         
	         Log.d("sjmyos", "--------- validateXAPKZipFiles fileName " + fileName);
	         Log.d("sjmyos", "--------- validateXAPKZipFiles strDstPath " + strDstPath);
	         
	         ZipResourceFile zipFile;
	         int nEntryCount = 0;
	         
	         // One 256 KiB buffer is reused for both copying and CRC reading of every entry.
	         byte[] readData = new byte[256 * 1024];
	
	         final String assetsFilePrefix = XAPKFileUtil.STR_ASSETS_PREFIX;
	         try 
	         {
	        	 
	        	 zipFile = new ZipResourceFile(fileName);
	        	 
	        	 for (ZipEntryRO entry : zipFile.getAllEntries())
	        	 {
	        		 nEntryCount++;
	        		 
	        		 long compressedSize = entry.mCompressedLength; 
	        	 }

	        	 // The total counts every entry. Directories and skipped entries never advance
	        	 // nDoneEntries, so the reported count can end below the total.
	        	 int nAllEntries = zipFile.getAllEntries().length;
	        	 int nDoneEntries = 0;
	        		 
	        	 for( ZipEntryRO entry : zipFile.getAllEntries())
	             {
	            	 // An entry whose CRC is -1 is neither extracted nor verified.
	            	 if(-1L != entry.mCRC32)
	            	 {
	            		 long uncompressedLength = entry.mUncompressedLength;
	            		 CRC32 crc = new CRC32();
	            		 try
	            		 {
	            			 
	            			 Log.d( "sjmyos"
					     				, "--------- validateXAPKZipFiles entry.mFileName " + entry.mFileName);
	            			 
	            			 String entryName = entry.mFileName;
	            			 int preIndex = entryName.indexOf(assetsFilePrefix);
	            			 entryName = entryName.substring(preIndex + assetsFilePrefix.length());
	            			 // The bare "assets/" directory entry becomes empty and is skipped.
	            			 if( entryName.equals(""))
	            				 continue;
	            			 
	            			 File file  = null;
	            			 // Entries ending in a separator are directories; they are created and
	            			 // skipped before the progress and CRC steps.
	            			 if (entryName.endsWith(File.separator)) { //包含/ 表明是目录 
	                            
	                             String dirName = entryName.substring(0, entryName.length() - 1);
	                             String  strDirPath = strDstPath + File.separator + dirName;	                           
	                             strDirPath.trim();
	                             
	                             // Skips entries whose path resolves outside the destination, for
	                             // example one containing "../".
	                             if (!isInsideFolder(strDstPath, strDirPath))
	                             {
	                            	 Log.d( "sjmyos", "--------- validateXAPKZipFiles " + " dirName outside strDstPath " + entryName);
	                            	 continue;
	                             }
	                             
	                             Log.d( "sjmyos"
	 						     				, "--------- validateXAPKZipFiles " +  "dirName " + strDirPath);
	                             
	                             file = new File(strDirPath);
	                             if (!file.exists())
	                             {
	                              	// A failed mkdirs is only logged; the loop goes on to the next
	                              	// entry.
	                              	if(!file.mkdirs())
	                              	{
		                                 	 Log.d( "sjmyos"
			 						     				, "--------- validateXAPKZipFiles " + "mkdirs false");
	                              	}
	                             }
	                             continue;
	            			 }
	                         else
	            			 {
	                        	 //普通文件
	                        	 Log.d("sjmyos","-----1---- validateXAPKZipFiles " + entryName + " file.isFile");
	                         
	                         	 String strOutFile = strDstPath + File.separator + entryName;
	                         	 Log.d("sjmyos","-----2---- validateXAPKZipFiles strOutFile " + strOutFile);
	                         	 
	                         	 strOutFile.trim();
	                         	 
	                         	 if (!isInsideFolder(strDstPath, strOutFile))
	                         	 {
	                         		 Log.d( "sjmyos", "--------- validateXAPKZipFiles " + " strOutFile outside strDstPath " + entryName);
	                         		 continue;
	                         	 }
	                         	 
	                         	 Log.d("sjmyos","-----3---- validateXAPKZipFiles strOutFile " + strOutFile.lastIndexOf("/"));
	                         	 // The parent folder is everything before the last separator of
	                         	 // the output path.
	                         	 String strOutPath = strOutFile.substring( 0, strOutFile.lastIndexOf(File.separator));
	                         	 Log.d("sjmyos","-----4---- validateXAPKZipFiles strOutPath " + strOutPath);
	                         	 
	                         	 strOutPath.trim();
	                         	 file = new File(strOutPath);
	                         	 
	                         	 Log.d("sjmyos","------5--- validateXAPKZipFiles strOutPath " + strOutPath);
	                         	 
	                         	 if (!file.exists()){
	                         		 
	                             	// Retried once; if the folder still cannot be made, the entry
	                             	// is skipped.
	                             	if(!file.mkdirs())
	                             	{
	                             		// 第二次尝试
	                             		if(!file.mkdirs() ){
	                             			Log.d( "sjmyos", "--------- validateXAPKZipFiles " + " outputFilePath mkdirs false " + entryName);
	                            			continue;
	                             		}
	                             	}
	                             }
	                         	 
	                         	File outputFile = new File(strOutFile);
	                         	
	                         	if(!outputFile.exists()){
	                         		
	                         		Log.d( "sjmyos", "--------- validateXAPKZipFiles " + " outputFile not exist " + entryName);
	                         		
	                         		boolean bRet = false;
	                         		
	                         		try {
										// On IOException, the parent folders are made again and
										// creation is retried once. If bRet is still false, the
										// entry is skipped.
										bRet =  outputFile.createNewFile();
									}  catch (IOException e) {
										
										Log.d("sjmyos", " outputFile createNewFile IOException retry " + entryName);
										
										if(!file.exists() ){
											 file.mkdirs();
										}
										
										if(!outputFile.exists())
										{
											outputFile.getParentFile().mkdirs();
											bRet =  outputFile.createNewFile();
										}
									}
	                         		
	                         		if(!bRet) {
	                         			Log.d("sjmyos", "--------- validateXAPKZipFiles " + " outputFile create fail " + entryName);
	                         			continue;
	                         		}
	                         	
	                         	}	                         	
	                        	 
	                     		Log.d("sjmyos", "--------- validateXAPKZipFiles "
	                     			+ " mFileName " + entry.mFileName 	
	                     			+ " -- outputFile " + outputFile.getName());
	                         	
	                         	FileOutputStream output = null;
	                            InputStream  is = null;
	                            int length;
	                            is = zipFile.getInputStream(entry.mFileName);
	                            // FileOutputStream truncates an existing file, so files already on
	                            // disk are overwritten.
	                            output = new FileOutputStream(outputFile);
	                            
	                            try {
	                                while(true){
	                                	// Copies in buffer-sized chunks until read returns -1 at
	                                	// the end of the entry.
	                                	length = is.read(readData, 0, readData.length);
	                                	if( length != -1){
	                                		output.write(readData, 0, length);
	                                 	}
	                                 	else{
	                                 		break;
	                                 	}
	                                }
	                            
	                                output.flush();
	                            } finally {
	                                // Both streams are closed even when a write throws; that
	                                // IOException then reaches the catch below and aborts with
	                                // false.
	                                output.close();
	                                is.close();
	                            }
	                                                   
	                        }
	                         
	                         nDoneEntries++;

	                         Log.d( "sjmyos"
 						     				, "--------- validateXAPKZipFiles " +  " setProgressBar " + nAllEntries + " / " + nDoneEntries);
	                         
	                         // Arguments are total entries, then done entries.
	                         MainActivity.setProgressBar(nAllEntries, nDoneEntries);

	                         // verify the CRC of the entry
	                         DataInputStream dis = new DataInputStream(zipFile.getInputStream(entry.mFileName));
	                         try
	                         {
	                        	 SystemClock.uptimeMillis();
	                        	 while (uncompressedLength > 0L)
	                        	 {
	                        		 // Reads at most one buffer at a time; 600 KiB is read as 256
	                        		 // + 256 + 88 KiB.
	                        		 int seek = (int) (uncompressedLength > readData.length ? readData.length : uncompressedLength);
	                        		 dis.readFully(readData, 0, seek);
	                        		 crc.update(readData, 0, seek);
	                        		 uncompressedLength -= seek;
	                        		 Log.d("sjmyos", "--------- validateXAPKZipFiles  DataInputStream true");
	                        		 
	                        		 // validation cancelled
	                        		 if (MainActivityBase.m_bCancelValidation)
	                        		 {
	                        			 MainActivity.trackEvent_af_init("unZipObbFile", "error_exit game");
	                        			 return true;
	                        		 }
	                        	 }
	                        	 
	                        	 // A mismatch ends the whole extraction with false.
	                        	 if ((crc.getValue() != entry.mCRC32))
							 	 {	                		
							 		Log.e(LOG_TAG, "CRC does not match for entry: " + entry.mFileName);
							 		Log.e(LOG_TAG, "In file: " + entry.getZipFileName());
							 		
							 		MainActivity.trackEvent_af_init("unZipObbFile", "error_CRC not match_" +  entry.mFileName);
							 		
							 		return false;
							 	 }
	                         }
	                         finally
	                         {
	                        	 dis.close();
	                         }
	     	 			
	            		 }
	            		 catch(IOException ex)
	            		 {
	            			// This catch also covers the IOException that isInsideFolder can throw
	            			// from getCanonicalPath; any of them ends the run with false.
	            			MyLog.LogMyMsg("CopyResourceFromApkToDst 6");
	            			MyLog.LogMyException(ex);
		     	 			Log.d("sjmyos","exception:" + ex);
	            			ex.printStackTrace();
	            			
	            			MainActivity.trackEvent_af_init("unZipObbFile", "error_exception" + ex);
	            			return false;
	            		 }
	            	}
	            }
	         }	         		
	         catch (IOException e) 
			 {
	 				// Reached when the archive itself cannot be opened or read.
	 				Log.d("sjmyos","exception:" + e);
	 				e.printStackTrace();
	 				return false;
			 }
		 }
		 
	     return true;
	}		
	
	/**
	 * Compares canonical paths, so "." and ".." parts and symbolic links are resolved first. With
	 * destination /sdcard/res, the path /sdcard/res/../x becomes /sdcard/x and fails the
	 * "/sdcard/res/" prefix test. The destination folder itself is also accepted.
	 */
	private static boolean isInsideFolder(String strDstPath, String strPath) throws IOException {
		String base = new File(strDstPath + File.separator).getCanonicalPath();
		String target = new File(strPath).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return target.startsWith(base) || (target + File.separator).equals(base);
	}
	
}
