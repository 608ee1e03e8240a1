/*
 * Copies resources out of the installed APK's assets into a destination directory, and writes
 * small marker files so later launches can tell whether that copy must be done again.
 * CopyResourceFromApkToDst reads the APK as a zip twice. The first pass counts the asset entries
 * that match the copy prefixes, which gives the progress total. The second pass extracts those
 * entries, collects the paths it could not create, stores them under the key CopyResourceFaileFile
 * and writes Install.dat; RetryUnZipFile then feeds that stored list to upZipSelectedFile.
 * IsNeedCopyResWithNewInstall compares the APK file's modification time with Install.dat, and each
 * IsLastVersionUnzip method checks an int against the marker written by its matching Write method.
 * AssetToSD and AssetToSDNoRecursive copy asset trees through AssetManager instead of the zip.
 */
package com.tq.base;

import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.tq.my.MainActivity;
import com.tq.my.MainActivityBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.util.EncodingUtils;

/**
 * Covers the deprecated org.apache.http EncodingUtils that readFileSdcard uses to decode bytes.
 */
@SuppressWarnings("deprecation")
public class ResourceCopy {
	
	/**
	 * Marker holding the asset pack version as decimal text; WriteUnzipVersionAssetPack writes it
	 * and IsLastVersionUnzipAssetPack reads it.
	 */
	public static final String ASSETPACK_VERSION_FILE = "assetpack.dat";
	/**
	 * Every asset in the APK zip sits under this prefix. Entries without it are skipped, and it is
	 * removed so the remaining path is relative to the destination directory.
	 */
	public static final String STR_ASSETS_PREFIX = "assets/";
	/**
	 * Read as an ini with key "version", both from the APK assets (GetApkVersion) and from the
	 * destination (GetDstVersion); CopyResourceFromApkToDst decides per call whether it joins the
	 * copy list.
	 */
	public static final String VERSION_FILE = "version.dat";
	/**
	 * Prefixes are tested with startsWith against the asset path after "assets/" is removed:
	 * "assets/script/a.lua" becomes "script/a.lua" and matches "script". Plain prefixes also match
	 * longer names, so "ui" matches "uiextra/x.png". Each copy call builds its own ArrayList from
	 * this array, so adding version.dat there leaves the array unchanged.
	 */
	public static final String []strAssetFlagsNoVersion = {"language",
													"tp_autopatch",
													"libs",
													"ani","ini","fonts","script","map",       //如果加了一个不想每次启动都更新的,
													"puzzlesave",													          //先想是否准备在pak提供
													"ui","updatebase",
													"NdChannelId.xml",
													"libs_version.dat",
													"c3_config",
													"c3pack"
												};	//添加需要复制的子目录

	/**
	 * Copies the system font into strDstPath/fonts under the name msyh.ttf. Returns false without
	 * creating anything when the source font is absent; otherwise it returns copyFile's result,
	 * which is true when the two lengths match.
	 */
	public static boolean copySystemFont(String strDstPath) {
		try {
			String strFontDir = strDstPath + "/fonts";
			File systemFontFile=new File("/system/fonts","DroidSansFallback.ttf");  
			if(!systemFontFile.exists())
				return false;
			// createDir returns false for a directory that already exists, so its result is not
			// checked here; if the directory cannot be made, the FileOutputStream inside copyFile
			// throws and the catch below handles it.
			createDir(strFontDir);	
			return copyFile(systemFontFile,new File(strFontDir, "msyh.ttf"));
		} catch (IOException e) {
			e.printStackTrace();
			// The failure report carries the device model and OS release so failures can be
			// grouped by device.
			MainActivity.sendErrorLogToHttp("copySystemFont fail in dev "+MainActivity.getOsBuildModel()+" system "+MainActivity.getOsBuildVersionRelease());
			return false;
		}
	}

	/**
	 * 创建目录
	 */
	public static boolean createDir(String strDirPath) {
		File dir = new File(strDirPath);
		if(dir.exists())
			return false;
		if (!strDirPath.endsWith(File.separator))
			strDirPath = strDirPath + File.separator;
	
		if (dir.mkdirs()) 
			return true;
		
		Log.e("sjmy","createDir mkdirs error: " + strDirPath );
		return false;
	}

	/**
	 * Returns whether both files end up the same length; an IOException reaches the caller, with
	 * both files closed.
	 */
	public static boolean copyFile(File srcFile, File dstFile) throws IOException {

		InputStream fosfrom = new FileInputStream(srcFile);
		OutputStream fosto = new FileOutputStream(dstFile);

		try {
			byte b[] = new byte[1024];
			int c;
			// A FileInputStream with a 1024-byte buffer returns -1 at end of file, which ends this
			// loop.
			while ((c = fosfrom.read(b)) > 0) {
				fosto.write(b, 0, c);
			}
		} finally {
			fosfrom.close();
			fosto.close();
		}
		// Only the lengths are compared; the contents are not checked.
		return srcFile.length() == dstFile.length();
	}

	/**
	 * An empty path means no copy is needed. Otherwise any difference between the APK's time and
	 * the stored one counts as a new install, including a missing Install.dat, which reads as 0.
	 * For example, on first launch the stored value is 0 and the APK's time is a positive number,
	 * so this returns true.
	 */
	public static boolean IsNeedCopyResWithNewInstall(String strDstPath) throws PackageManager.NameNotFoundException {
		if ("".equals(strDstPath))
			return false;
		long curinstallTime = GetAppInstallTime();
		long oldInstallTime = GetOldAppInstallTime(strDstPath);
		if (curinstallTime != oldInstallTime) {
			Log.d("sjmy"," IsNeedCopyResWithNewInstall ture");
			return true;
		} else {
			Log.d("sjmy"," IsNeedCopyResWithNewInstall false");
			return false;
		}
	}

	/**
	 * The APK file's last-modified time in milliseconds serves as the install stamp, so replacing
	 * the APK changes it. NameNotFoundException from the package lookup goes to the caller.
	 */
	public static long GetAppInstallTime() throws PackageManager.NameNotFoundException {
		//获取当前安装包的安装时间
		String appFile = MainActivity.GetInstance().getPackageManager().getApplicationInfo(MainActivity.GetInstance().getPackageName(), 0).sourceDir;

		long installed = new File(appFile).lastModified();  //Epoch Time
		Log.d("sjmy"," GetAppInstallTime" + installed + ",appFile:" + appFile);
		return installed;
	}

	/**
	 * True only when ObbUnzip.dat exists and parses to exactly version. A missing, empty or
	 * non-numeric file gives false, so the caller unzips again. For example, "12" with version 12
	 * gives true, but "12\n" fails parseInt and gives false.
	 */
	public static boolean IsLastVersionUnzip(int version, String strDstPath) {
		if (TextUtils.isEmpty(strDstPath))
			return false;

		File file = new File(strDstPath, "ObbUnzip.dat");
		if (!file.exists()) {
			Log.d("sjmy"," IsLastVersionUnzip aa: ObbUnzip.dat not exists");
			return false;
		}

		String sVersion = readFileSdcard(file.getAbsolutePath());
		if (TextUtils.isEmpty(sVersion)) {
			Log.d("sjmy"," IsLastVersionUnzip bb: ObbUnzip.dat empty");
			return false;
		}

		int lastVer = 0;
		try{
			lastVer = Integer.parseInt(sVersion);
			Log.d("sjmy"," IsLastVersionUnzip bb: last obb version:" + lastVer);
			if ( lastVer == version) {
				return true;
			} else {
				return false;
			}
		}catch(Exception e){
			Log.d("sjmy"," IsLastVersionUnzip bb: last obb version is not digital:" + e.getMessage());
			return false;
		}
	}

	/**
	 * Overwrites assetpack.dat with the version as decimal text in the platform's default charset.
	 * An IOException is only printed, so a failed write shows up next time as
	 * IsLastVersionUnzipAssetPack returning false.
	 */
	public static void WriteUnzipVersionAssetPack(int version, String strDstPath) {
		try {
			if (TextUtils.isEmpty(strDstPath))
				return;

			File file = new File(strDstPath, ASSETPACK_VERSION_FILE);
			String content = String.valueOf(version);
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(content.getBytes());
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same rules as IsLastVersionUnzip, applied to assetpack.dat: a missing, empty or non-numeric
	 * file, or a different number, gives false.
	 */
	public static boolean IsLastVersionUnzipAssetPack(int version, String strDstPath) {
		if (TextUtils.isEmpty(strDstPath))
			return false;

		File file = new File(strDstPath, ASSETPACK_VERSION_FILE);
		//如果文件不存在，则直接解压
		if (!file.exists()) {
			Log.d("sjmy"," IsLastVersionUnzipAssetPack aa: " + ASSETPACK_VERSION_FILE+" not exists");
			return false;
		}

		String sVersion = readFileSdcard(file.getAbsolutePath());
		if (TextUtils.isEmpty(sVersion)) {
			Log.d("sjmy"," IsLastVersionUnzipAssetPack bb: "+ ASSETPACK_VERSION_FILE + " empty");
			return false;
		}

		int lastVer = 0;
		try{
			lastVer = Integer.parseInt(sVersion);
			Log.d("sjmy"," IsLastVersionUnzipAssetPack bb: last assetPack version:" + lastVer);
			if (lastVer == version) {
				return true;
			} else {
				return false;
			}
		}catch(Exception e){
			Log.d("sjmy"," IsLastVersionUnzipAssetPack bb: last assetPack version is not digital:" + e.getMessage());
			return false;
		}
	}

	/**
	 * Counterpart of IsLastVersionUnzip; it writes the number IsLastVersionUnzip compares against.
	 * IOExceptions are ignored without any log.
	 */
	public static void WriteObbUnzipVersion(int version, String strDstPath) {
		try {
			if (TextUtils.isEmpty(strDstPath))
				return;

			File file = new File(strDstPath, "ObbUnzip.dat");
			String content = String.valueOf(version);
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(content.getBytes());
			fos.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Install.dat is what IsNeedCopyResWithNewInstall compares against. Both copy methods write it
	 * only after their extraction loop, so a copy cut off earlier leaves the old stamp and is
	 * repeated next time. Only IOException is caught, so NameNotFoundException from
	 * GetAppInstallTime reaches the caller.
	 */
	public static void WriteAppInstallTime(String strDstPath) throws PackageManager.NameNotFoundException {
		try {
			if (TextUtils.isEmpty(strDstPath))
				return;

			File file = new File(strDstPath, "Install.dat");
			String content = String.valueOf(GetAppInstallTime());
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(content.getBytes());
			fos.close();
		} catch (IOException e) {
		}
	}

	/**
	 * A missing or empty Install.dat gives 0, which never equals a real APK time. Otherwise the
	 * text goes straight to Long.parseLong, so any character that is not a digit, trailing newline
	 * included, throws NumberFormatException to the caller.
	 */
	public static long GetOldAppInstallTime(String strDstPath) {
		long curtime = 0;
		if (!strDstPath.endsWith(File.separator))
			strDstPath = strDstPath + File.separator;
		String filePath = strDstPath + "Install.dat";
		File file = new File(filePath);
		if (!file.exists()) {
			Log.d("sjmy", " GetOldAppInstallTime aa:" + curtime);
			return 0;
		}

		String strSv = readFileSdcard(filePath);
		if (strSv == null || strSv.isEmpty()) {
			Log.d("sjmy", " GetOldAppInstallTime bb:" + curtime);
			return 0;
		}

		curtime = Long.parseLong(strSv);
		Log.d("sjmy", " GetOldAppInstallTime cc:" + curtime);
		return curtime;
	}

	/**
	 * 从sd卡读取数据
	 * 
	 * @param filePath
	 */
	public static String readFileSdcard(String filePath) {
		String fileContent = "";
		String result = "";
		FileInputStream in;
		try {
			in = new FileInputStream(filePath);
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			fileContent = EncodingUtils.getString(buffer, "UTF-8");
			result += fileContent;
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 * Falls back to "1000" when version.dat is missing, its "version" key is absent or empty, or
	 * Ini throws IOException. The caller compares the result as a string with GetApkVersion.
	 */
	public static String GetDstVersion(String strDstPath)
	{
		if (!strDstPath.endsWith(File.separator))
			strDstPath = strDstPath + File.separator;
		
		String dstVersionFileName = strDstPath + VERSION_FILE;
		final String DEFAULT_VERSION = "1000";		
		File file = new File(dstVersionFileName);
		if (!file.exists())
			return DEFAULT_VERSION;
	
		
		try
		{
			Ini ini = new Ini(dstVersionFileName);
			String strV = ini.getValue("version");
			if (strV != null && !strV.isEmpty())
				return strV;
			return DEFAULT_VERSION;
		}
		catch (IOException e) 
		{
			return DEFAULT_VERSION;
		}
	}
	
	/**
	 * Returns the raw text of libs_version.dat, with no trimming. "1.0.0" is returned when the
	 * file is missing or unreadable, since readFileSdcard then yields an empty string.
	 */
	public static String GetLibVersion(String strDstPath)
	{
		if (!strDstPath.endsWith(File.separator))
			strDstPath = strDstPath + File.separator;
				
		String libVersionFileName = strDstPath + "libs_version.dat";
	
		
		String strV = readFileSdcard(libVersionFileName);
		if (strV == null || strV.isEmpty() ) {
			Log.e("sjmy"," GetLibVersion null");
			return "1.0.0";
		}
		return strV;		
	}
	
	
	/**
	 * Reads "version" from the version.dat bundled in the APK assets. AssetManager.open throws for
	 * a missing asset, which lands in the catch and returns "0"; otherwise whatever getValue
	 * returns is passed through.
	 */
	public static String GetApkVersion()
	{
		String strApkVersion = "0";
		try 
		{
			InputStream  input = MainActivity.GetInstance().getAssets().open(VERSION_FILE);
			
			if(input == null)
				return "0";

			Ini ini= new Ini(input);
			strApkVersion = ini.getValue("version");

			return strApkVersion;
		}
		catch (IOException e) 
		{
			return strApkVersion;
		}
		
	}
	
	
	/**
	 * Returns false only on IOException or NameNotFoundException. Files that could not be created
	 * do not make it fail; they are stored for the retry that runs at the end.
	 */
	public static boolean CopyResourceFromApkToDst(String strApkPath,String strDstPath) {
		try {
			ArrayList<String> strAssetFlags = new ArrayList<String>();
			strAssetFlags.addAll(Arrays.asList(strAssetFlagsNoVersion));
			
			
			List<String> unzipErrorFileNameList = new ArrayList<String>();
			 
			
			// With install type 1, version.dat is copied only when the APK's version string sorts
			// after the destination's. With any other type it is always copied, overwriting the
			// destination's version.
			if (MainActivity.m_eCurInstallPackageType == 1)
			{
				String strDstVesion = GetDstVersion(strDstPath);
				String strApkVersion = GetApkVersion();
				// Versions are compared as strings, not numbers: "1000".compareTo("999") is
				// negative because '1' sorts before '9'. So version.dat joins the copy list
				// whenever the APK's version string sorts after the destination's.
				if (strApkVersion.compareTo(strDstVesion) > 0)
					strAssetFlags.add(VERSION_FILE);
			}
			else
			{
				strAssetFlags.add(VERSION_FILE);
			}
					
			
			// One 32 KB buffer is reused for every entry that is extracted.
			final int BUFFER = 32768;
			int iCount = 0;
			int buflen = 0;
			int curCount = 0;
			byte data[] = new byte[BUFFER];
			Log.d("sjmy", " CopyResourceFromApkToDst strApkPath="+strApkPath+" strDstPath="+strDstPath);

			ZipFile zipFile = new ZipFile(strApkPath);
			Enumeration<?> enumeration = zipFile.entries();
			Log.d("sjmy", " CopyResourceFromApkToDst 2 c");

			// 获取zip包内容数量
			while (enumeration.hasMoreElements()) {
				ZipEntry zipEntryCount = (ZipEntry) enumeration.nextElement();
				String strEntry = zipEntryCount.getName();
				if (!strEntry.startsWith(STR_ASSETS_PREFIX))
					continue;
				// startsWith already held, so indexOf is 0 and the substring removes exactly the
				// prefix: "assets/ui/a.png" becomes "ui/a.png".
				int i = strEntry.indexOf(STR_ASSETS_PREFIX);
				if (i != -1)
					strEntry = strEntry.substring(i + STR_ASSETS_PREFIX.length());
								
				i = 0;
				boolean fFindSame = false;
				while (i < strAssetFlags.size())
				{					
					if (strEntry.startsWith(strAssetFlags.get(i)) )
					{
						fFindSame = true;
						break;
					}
					i++;
				}
					
				if (fFindSame)
					iCount++;
			}
			Log.d("sjmy", " CopyResourceFromApkToDst 3");

			// The first Enumeration is used up by the counting pass, so a fresh one is needed for
			// extraction.
			enumeration = zipFile.entries();
			MainActivity.setProgressBar(iCount, curCount);

			while (enumeration.hasMoreElements()) {

				ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();
				String strEntry = zipEntry.getName();
				
				if (!strEntry.startsWith(STR_ASSETS_PREFIX))
					continue;
				int i = strEntry.indexOf(STR_ASSETS_PREFIX);
				if (i != -1)
					strEntry = strEntry.substring(i + STR_ASSETS_PREFIX.length());
					
				i = 0;
				boolean fFindSame = false;
				while (i < strAssetFlags.size()) {

					String strFlag = strAssetFlags.get(i);
					if (strEntry.startsWith(strFlag) ) {
						fFindSame = true;
						break;
					}
					i++;
				}

				if (!fFindSame) {
					continue;
				}	

				strEntry.trim();

				// 如果是目录类型
				if (zipEntry.isDirectory()) {
					String strFolderPath = strEntry.substring(0,strEntry.length() - 1);
					strFolderPath = strDstPath + File.separator + strFolderPath;
					strFolderPath.trim();
	
					File folder = new File(strFolderPath);
					if (!folder.exists()) {
						if (!folder.mkdirs())
						{
							Log.e("sjmy", "CopyResourceFromApkToDst aaa mkdirs error: " + strFolderPath);

							MyLog.LogMyMsg("CopyResourceFromApkToDst aaa mkdirs error: " + strFolderPath);
							MainActivityBase.GetInstance().sendErrorLogToHttp("CopyResourceFromApkToDst aaa mkdirs error: " + strFolderPath);
						}
							
					}
	
					continue;
				}
	
				// Zip entries use "/" and so does File.separator on Android, so lastIndexOf finds
				// the parent. For example, destination "/d" and entry "ui/a.png" give the file
				// "/d/ui/a.png" and the parent "/d/ui/".
				strEntry = strDstPath + File.separator + strEntry;
				strEntry.trim();
	
				// 转化文件路径
				String originEntry = strEntry;
				strEntry = strEntry.substring(0, strEntry.lastIndexOf(File.separator) + 1);
				strEntry.trim();
				File file = new File(strEntry);
	
				if (!file.exists()) 
				{
					// When the parent cannot be created, the entry is reported and skipped, and it
					// is not added to the retry list.
					if ( !file.mkdirs())
					{
						Log.e("sjmy", "CopyResourceFromApkToDst bbb mkdirs error: " + strEntry);

						MyLog.LogMyMsg("CopyResourceFromApkToDst bbb mkdirs error: " + strEntry);
						MainActivityBase.GetInstance().sendErrorLogToHttp("CopyResourceFromApkToDst bbb mkdirs error: " + strEntry);
						continue;
					}
				}
	
				File outputFile = new File(originEntry);
	
				boolean createSuccess = false;
	
				// 如果不存在
				if (!outputFile.exists()) {
					try {
						createSuccess = outputFile.createNewFile();
					} catch (IOException e) {
						if (!file.exists()) {
							file.mkdirs();
						}
						if (!outputFile.exists()) {
							// 以及上级文件夹
							outputFile.getParentFile().mkdirs();// 创建文件夹
							createSuccess = outputFile.createNewFile();
						}
					}
	
					if (!createSuccess) {
						Log.v("sjmy", " outputFile create fail");
						// Paths that still cannot be created are collected instead of aborting,
						// and are later stored for RetryUnZipFile.
						if (!RetryCreateFile(outputFile)) {
							Log.v("sjmy", " outputFile RetryCreateFile fail " + outputFile.getAbsolutePath() );
							unzipErrorFileNameList.add(outputFile.getAbsolutePath());
							continue;
						}
					}
				}

				// 获取压缩中的FileInputStream
				InputStream input = zipFile.getInputStream(zipEntry);
				// 根据目录+文件名建立目标文件
				FileOutputStream output = new FileOutputStream(outputFile);
	
				while ((buflen = input.read(data, 0, BUFFER)) != -1) {
	
					output.write(data, 0, buflen);
				}
	
				output.flush();
				output.close();
				input.close();
	
				curCount++;
				MainActivity.setProgressBar(iCount, curCount);
			}
	
			zipFile.close();
			// The list is stored under the same key that RetryUnZipFile reads right after this
			// method's try block.
			if (unzipErrorFileNameList.size() > 0) {
				PreferenceData.setData(MainActivity.GetInstance().getApplicationContext(), unzipErrorFileNameList, "CopyResourceFaileFile");
				MainActivityBase.GetInstance().sendErrorLogToHttp("CopyResourceFaileFile "+unzipErrorFileNameList.size());
			}
			Log.d("sjmy", " CopyResourceFromApkToDst 4");
			// Writing the stamp here makes the next IsNeedCopyResWithNewInstall return false for
			// this APK.
			WriteAppInstallTime(strDstPath);
		} catch (IOException e) {
			MyLog.LogMyMsg("CopyResourceFromApkToDst 6");
			MyLog.LogMyException(e);
			System.out.println("exception:" + e);
			e.printStackTrace();
			return false;
		} catch (PackageManager.NameNotFoundException e) {
			MyLog.LogMyMsg("CopyResourceFromApkToDst 5");
			MyLog.LogMyException(e);
			e.printStackTrace();
			return false;
		}
		// Runs after the stamp is written and outside the try block; its result does not change
		// this method's true.
		RetryUnZipFile(strApkPath,strDstPath);
		return true; // 不管有没有拷贝，只要走到这里就表明成功了，没有异常
	}

	/**
	 * True when the file already exists or createNewFile creates it now. An IOException is logged
	 * and gives false.
	 */
	public static boolean RetryCreateFile(File outputFile) {
		try {
			return outputFile.exists()||outputFile.createNewFile();
		} catch (IOException e) {
			MyLog.LogMyMsg("CopyResourceFromApkToDst 7");
			MyLog.LogMyException(e);
			System.out.println("exception:" + e);
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Retries only the paths stored by the last copy. The stored list is deleted before the
	 * attempt, which stores the paths that fail again.
	 */
	public static void RetryUnZipFile(String strApkPath,String strDstPath)
	{
		List<String> unzipErrorFileNameList;
		try {
			// A failure to read the stored list, whether a reflection exception or a
			// NullPointerException, is treated as having no list, so nothing is retried.
			unzipErrorFileNameList =	PreferenceData.getData(MainActivity.GetInstance().getApplicationContext(), "CopyResourceFaileFile");
		} catch (IllegalAccessException e1) {
			unzipErrorFileNameList = null;
			e1.printStackTrace();
			Log.d("sjmy","outputFile cache IllegalAccessException "+e1.getMessage());
		} catch (InstantiationException e1) {
			unzipErrorFileNameList = null;
			e1.printStackTrace();
			Log.d("sjmy","outputFile cache InstantiationException "+e1.getMessage());
		} catch (NullPointerException e) {
			unzipErrorFileNameList = null;
			e.printStackTrace();
			Log.d("sjmy","outputFile cache NullPointerException "+e.getMessage());
		}

		if(unzipErrorFileNameList != null){
			PreferenceData.deleteFilesByDirectory(MainActivity.GetInstance().getApplicationContext(),"CopyResourceFaileFile");
			// The boolean result is only logged. Progress and failures are reported inside
			// upZipSelectedFile.
			if(upZipSelectedFile(strApkPath,strDstPath , unzipErrorFileNameList))
			{
				Log.d("sjmy","Handler run BeginCopyRes ok");
			}
		}
	}


	/**
	 * Deletes depth-first. Any child that cannot be deleted makes this return false and leaves the
	 * directory itself in place. A null, missing or non-directory path gives false; a null listing
	 * goes straight to deleting the directory.
	 */
	public static boolean deleteDirectory(String sPath) {
		if (sPath == null)
			return false;
		// 如果sPath不以文件分隔符结尾，自动添加文件分隔符
		if (!sPath.endsWith(File.separator)) {
			sPath = sPath + File.separator;
		}
		File dirFile = new File(sPath);
		// 如果dir对应的文件不存在，或者不是一个目录，则退出
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}
		boolean flag = true;
		// 删除文件夹下的所有文件(包括子目录)
		File[] files = dirFile.listFiles();
		if (files == null)
			return dirFile.delete();
		for (int i = 0; i < files.length; i++) {
			if (files[i] == null)
				continue;
			// 删除子文件
			if (files[i].isFile()) {
				if (!files[i].delete())
					flag = false;
			}
			// 删除子目录
			else {
				if (!deleteDirectory(files[i].getAbsolutePath()))
					flag = false;
			}
		}
		if (!flag)
			return false;
		// 删除当前目录
		return dirFile.delete();
	}

	//只是解压文件到目的地,完全覆盖
	public static boolean upZipSelectedFile(String  strApkPath, String outputDir, List<String> needUnzipFileList){
		final int BUFFER = 32768;
		int buflen = 0;
		byte data[] = new byte[BUFFER];

		try{
			List<String> unzipErrorFileNameList = new ArrayList<String>();
			ZipFile zipfile = new ZipFile(strApkPath);

			zipfile.entries();
			int iCount = needUnzipFileList.size();
			int curCount = 0;//进度
			Enumeration enumeration = zipfile.entries();
			MainActivity.setProgressBar( iCount, curCount);

			while(enumeration.hasMoreElements()) {
				// Allows the catch below to make the parents and retry createNewFile once for each
				// entry.
				int reCreateCount = 1;
				ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();
				String zipEntryName = zipEntry.getName();

				if (!zipEntryName.startsWith(STR_ASSETS_PREFIX))
					continue;
				int i = zipEntryName.indexOf(STR_ASSETS_PREFIX);
				if (i != -1)
					zipEntryName = zipEntryName.substring(i + STR_ASSETS_PREFIX.length());
				zipEntryName.trim();
				// Directory entries are created for every asset directory in the zip, not only for
				// those that hold listed files.
				if (zipEntry.isDirectory()) {

					String dirName = outputDir+File.separator+zipEntryName.substring(0,zipEntryName.length()-1);
					dirName.trim();
					Log.v("sjmy", " dirName="+dirName);

					File f = new File(dirName);
					if (!f.exists())
					{
						if ( !f.mkdirs())
						{
							Log.e("sjmy", "upZipSelectedFile ReCopyResourceFromApkToDst aaa mkdirs error: " + dirName);

							MyLog.LogMyMsg("upZipSelectedFile ReCopyResourceFromApkToDst aaa mkdirs error: " + dirName);
							MainActivityBase.GetInstance().sendErrorLogToHttp("upZipSelectedFile ReCopyResourceFromApkToDst aaa mkdirs error: " +  dirName);
						}
					}
					continue;
				}

				String originEntry = outputDir+File.separator+zipEntryName;
				String strEntry = originEntry;
				// The parent of every asset file in the zip is created when missing, even when
				// that file is not in the list.
				strEntry = strEntry.substring(0, strEntry.lastIndexOf(File.separator) + 1);
				strEntry.trim();
				File file = new File(strEntry);

				if(!file.exists()) {
					if ( !file.mkdirs()) {
						Log.e("sjmy", "upZipSelectedFile ReCopyResourceFromApkToDst bbb mkdirs error: " + strEntry);

						MyLog.LogMyMsg("upZipSelectedFile ReCopyResourceFromApkToDst bbb mkdirs error: " + strEntry);
						MainActivityBase.GetInstance().sendErrorLogToHttp("upZipSelectedFile ReCopyResourceFromApkToDst bbb mkdirs error: " + strEntry);
						continue;
					}
				}

				boolean isCreateSuccess = false;
				// Every zip entry is checked against the whole list. Once a listed file has been
				// written it exists, so later entries skip it.
				for (String fileName:
						needUnzipFileList) {
					File outputFile = new File(fileName);
					if(outputFile.exists()){//非目录文件,如果存在了,肯定解压成功了
						continue;
					}

					// An entry matches a listed path when its destination is that same file.
					if(new File(originEntry).getAbsolutePath().equals(outputFile.getAbsolutePath()))
					{
						Log.e("sjmy", "upZipSelectedFile ReCopyResourceFromApkToDst outputFile.getName(): " + outputFile.getName());

						try {
							isCreateSuccess = outputFile.createNewFile();
						} catch (IOException e) {
							// If the second createNewFile throws, the exception reaches the outer
							// catch and the whole retry returns false; by then the stored list has
							// already been deleted.
							if (reCreateCount > 0) {
								reCreateCount--;
								if(!file.exists()){
									file.mkdirs();
								}
								if(!outputFile.exists()){
									//以及上级文件夹
									outputFile.getParentFile().mkdirs();//创建文件夹
									isCreateSuccess = outputFile.createNewFile();
								}
							}
						}

						if(!isCreateSuccess){
							Log.v("sjmy","upZipSelectedFile outputFile create fail");
							if(!RetryCreateFile(outputFile)){
								Log.v("sjmy","upZipSelectedFile outputFile RetryCreateFile fail");
								// This continue moves on to the next listed path, not to the next
								// zip entry.
								unzipErrorFileNameList.add(outputFile.getAbsolutePath());
								continue;
							}
						}

						InputStream input = zipfile.getInputStream(zipEntry);
						FileOutputStream output = new FileOutputStream(outputFile);
						while((buflen=input.read(data, 0, BUFFER))!=-1)
						{
							output.write(data, 0, buflen);
						}

						output.flush();
						output.close();
						input.close();

						curCount ++;
						MainActivity.setProgressBar(iCount, curCount);
					}
				}

			}
			zipfile.close();
			if(unzipErrorFileNameList.size()>0){
				PreferenceData.setData(MainActivity.GetInstance().getApplicationContext(), unzipErrorFileNameList,"CopyResourceFaileFile");
				MainActivityBase.GetInstance().sendErrorLogToHttp("retry CopyResourceFaileFile "+unzipErrorFileNameList.size());
			}

			// The stamp is rewritten after the retry, with the same value CopyResourceFromApkToDst
			// stored.
			WriteAppInstallTime(outputDir);

		}
		catch (IOException e)
		{
			MyLog.LogMyMsg("upZipSelectedFile ReCopyResourceFromApkToDst 6");
			MyLog.LogMyException(e);
			System.out.println("exception:" + e);
			e.printStackTrace();
			return false;
		} catch (PackageManager.NameNotFoundException e) {
			MyLog.LogMyMsg("upZipSelectedFile ReCopyResourceFromApkToDst 5");
			MyLog.LogMyException(e);
			e.printStackTrace();
			return false;
		}

		return true; // 不管有没有拷贝，只要走到这里就表明成功了，没有异常
	}




	/**
	 * Copies recursively. AssetManager.list returns children for a directory and an empty array
	 * for a file, so an empty listing is treated as a file to copy. Each call closes only its own
	 * streams in finally; IOExceptions are logged and nothing is returned.
	 */
	public static void AssetToSD(String strAssetFilePath,String strDstPath) {  
        AssetManager am = MainActivity.mInstance.getApplicationContext().getAssets();     
        InputStream  in = null;  
        FileOutputStream out = null;  
        try {  
            String[] strFileArray = am.list(strAssetFilePath);  
              
            if( strFileArray.length > 0 ) {  
                  
                for ( String strFile : strFileArray ) {  
                    AssetToSD( strAssetFilePath + "/" + strFile, strDstPath + "/" + strFile);  
                }  
            }  
            else {  
                // strDstPath must contain "/"; otherwise lastIndexOf returns -1 and substring
                // throws StringIndexOutOfBoundsException.
                String strPath = strDstPath.substring(0,strDstPath.lastIndexOf("/"));  
                String strFileName = strDstPath.substring(strDstPath.lastIndexOf("/")+1,strDstPath.length());  
                Log.i("AssetToSD2", strDstPath);  
                  
                File file = new File(strPath,strFileName);  
                Log.i("CopyFile","SDPath: "+strPath);  
                  
                if(!file.exists()){  
                      
                    file.getParentFile().mkdirs();  
                    // A false result here is only logged; the FileOutputStream below still creates
                    // or truncates the file.
                    if(!file.createNewFile()){  
                        Log.i("WriteFileError",strPath + strFileName+"SDFile Create Failure");    
                    }  
                }  
                in = am.open(strAssetFilePath);  
                out = new FileOutputStream(file);  
      
                byte[] buffer = new byte[1024];  
                int byteCount ;  
                  
                while( ( byteCount = in.read(buffer) ) != -1) {  
                    out.write(buffer,0,byteCount); // 循环从输入流读取 buffer字节  
                }  
                out.flush();  
            }  
        }  
        catch (IOException e) {  
            Log.i("WriteFileError","IO Exception Error Copy");   
            e.printStackTrace();  
        }  
        finally {  
            try {  
                if(out!=null)  
                    out.close();  
                if(in!=null)  
                    in.close();  
            }   
            catch (IOException e) {  
                e.printStackTrace();  
            }  
        }  
    }  

	/**
	 * Walks the assets breadth-first with a queue instead of recursion. Any entry whose listing is
	 * empty is copied as a file. One IOException from list or copyAssetFile ends the whole walk
	 * with false.
	 */
	public static boolean AssetToSDNoRecursive(String path,String dstPath) {
		AssetManager am = MainActivity.mInstance.getApplicationContext().getAssets();
		Queue<String> queue = new LinkedList<String>();
		try {
   			String[] strFileArray  = am.list(path);
			for (String strFile:strFileArray) {
				// With an empty path, list returns top-level asset names, which are queued without
				// a prefix.
				if (!path.isEmpty()) {
					strFile = path + "/" + strFile;
				}
				queue.offer(strFile);
			}
   			// Progress starts at 100 against a fixed total of 20000, not a file count. After 900
   			// files the bar shows 1000/20000, and it is set to full only after the walk ends.
   			int step = 100;
   			while (!queue.isEmpty()) {//循环遍历asset所有未列目录
   				String strAssetName = queue.poll();
   				strFileArray  = am.list(strAssetName);

   				if (strFileArray.length > 0) {
					for (String assetFileName: strFileArray) {
						queue.offer(strAssetName + "/" +assetFileName);
					}
				}else{//目录列完
					// Drops the first path component: "data/ui/a.png" goes to dstPath +
					// "/ui/a.png". For a top-level name with no "/", indexOf is -1, so the whole
					// name is kept.
					String strDstFileName = dstPath + "/" + strAssetName.substring(strAssetName.indexOf("/") + 1);//去掉一级目录
					final String strFileName = strDstFileName.substring(strDstFileName.lastIndexOf("/") + 1);
					String strDstDirName = strDstFileName.substring(0, strDstFileName.lastIndexOf("/"));
					createDir(strDstDirName);
					// The length check returned by copyAssetFile is not used here.
					copyAssetFile(strAssetName,new File(strDstDirName, strFileName));
					step+=1;
					final int stepCount = 20000;
					MainActivity.setProgressBar(stepCount, step);
					Log.d("AssetToSDNoRecursive", "--------- AssetToSDNoRecursive  setProgressBar "+ stepCount+" / " + step);//拷贝进度;
				}
			}
		}catch (IOException exception){
			exception.printStackTrace();
			return false;
		}
		MainActivity.setProgressBar(20000, 20000);
		return true;
	}

	/**
	 * Returns whether the number of bytes written equals the resulting file's length. Copying
	 * stops once read returns 0 or -1.
	 */
	public static boolean copyAssetFile(String srcAssetfile, File dstFile) throws IOException {

		InputStream fosfrom = MainActivity.mInstance.getApplicationContext().getAssets().open(srcAssetfile);
		OutputStream fosto = new FileOutputStream(dstFile);

		byte b[] = new byte[1024];
		int c;
		long total = 0;
		while ((c = fosfrom.read(b)) > 0) {
			fosto.write(b, 0, c);
			total += c;
		}
		fosfrom.close();
		fosto.close();
		return total == dstFile.length();
	}
}
