/*
 * Static file helpers on java.io and FileChannel: they create files with their parent directories,
 * write bytes or streams, append UTF-8 text, read a first line or its last comma token, search for
 * text, copy and delete. Writers go through createFile, which makes missing parent directories
 * first. The copy helpers call makeDirs for a missing destination. Readers catch I/O errors and
 * fall back to a default, while writers pass errors to the caller.
 */
package net.daldanor.sdk.util;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.util.Scanner;
import java.util.StringTokenizer;

public final class FileUtils {
  /**
   * Opens srcDir as a file and copies it byte by byte into destDir/fileName. Returns the number of
   * bytes copied, or -1 when the source is missing or fileName is empty; a 3-byte file returns 3.
   */
  private static long copyFile(String srcDir, String destDir, String fileName) throws IOException {
	  if( !exists( srcDir ) || TextUtils.isEmpty(fileName)) return -1;
	  if( !exists( destDir )) makeDirs( destDir );

	  int data;
	  int bytesum = 0;
	  BufferedInputStream inStream = new BufferedInputStream(new FileInputStream(srcDir));
	  BufferedOutputStream outStream = new BufferedOutputStream(
	    new FileOutputStream( new File( destDir, fileName ) ) );
	  while ( (data=inStream.read()) != -1 ) {
	    outStream.write( data );
	    bytesum++;
	  }
	  outStream.flush();
	  inStream.close();
	  outStream.flush();
	  outStream.close();
	  return bytesum;
  }
  /**
   * Parent directories come from the text before the last '/', so path must contain one; without
   * it, substring gets -1 and throws. An existing file is kept as is, because createNewFile then
   * returns false.
   */
  public static File createFile(String path) throws IOException {
	    File file = new File(path);
	    if (!file.exists()) {
	      String dirPath = path.substring(0, path.lastIndexOf("/"));
	      makeDirs(dirPath);
	    }
	    file.createNewFile();
	    return file;
  }
  
  /**
   * Copies in 4096-byte chunks until read returns -1. Only the bytes actually read are written, so
   * a short last read adds no stale buffer data. inputStream is not closed here.
   */
  private static File writeStream(String path, InputStream inputStream) throws IOException {
    File file = createFile(path);
    OutputStream outputStream = new FileOutputStream(file);    
    byte[] buffer = new byte[4096];
    while (true) {
		int length = inputStream.read(buffer);
		if (length == -1) break;
		outputStream.write(buffer, 0, length);
	}
    outputStream.flush();
    outputStream.close();
    return file;
  }
  
  /**
   * Opened without append, so an existing file is overwritten with exactly these bytes.
   */
  public static File writeBytes(String path, byte[] bytes) throws IOException {
    File file = createFile(path);
    OutputStream outputStream = new FileOutputStream(file);    
    outputStream.write(bytes);
    outputStream.flush();
    outputStream.close();
    return file;
  }  
  
  /**
   * Depth first: children are pruned before their parent is checked, so a directory that holds
   * only empty directories is removed too. delete is only called on directories.
   */
  private static void pruneEmptyDirs(File file) {
	    if (file.isDirectory()) {
	      File[] files = file.listFiles();
	      if (files != null && files.length > 0) {
	        for (int i = 0; i < files.length; i++) {
	          if (files[i].isDirectory()) pruneEmptyDirs(files[i]);
	          if (files[i].isDirectory() && files[i].listFiles().length <= 0) {
	            files[i].delete();
	          }
	        }
	      }
	      if (file.isDirectory() && file.listFiles().length == 0) {
	        file.delete();
	      }
	    }
  }
  
  /**
   * Opens the stream with append true, so data is added at the end as UTF-8 after createFile has
   * made the file and its parents. Each failure is rethrown wrapped in a plain Exception.
   */
  public static void appendText (String path, String data, boolean b) throws Exception {
	    BufferedWriter out = null;
	    try {
	      File file = createFile(path);
	      
	      try {
	    	  out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8"));
	      } catch (Exception e) {
	    	  throw new Exception(e);
	      }
	      try {
	    	  out.write(data);
	    	  out.flush();
	      } catch (Exception e) {
	    	  throw new Exception(e);
	      }
	      try {
	    	  out.close();
	      } catch (Exception e) {
	    	  throw new Exception(e);
	      }
	    } finally {
	    	// Runs on every exit, so the writer is closed even when write fails; a second close on
	    	// a closed BufferedWriter does nothing.
	    	if(out != null) {
	    		try {	    			
	    			out.close();
	    		} catch (Exception e) {
	    			throw new Exception(e);
	    		}
	    	}
	    }
  }
  
  /**
   * Scanner.next reads whitespace-separated tokens, so this is true when any one token contains
   * value. A value with a space, such as "a b", never matches. A missing file or any exception
   * gives false.
   */
  public static boolean fileContains(String value, String path) {
	  try {
	    if (exists(path)) {
	      String line = null;
	      File file = new File(path);
	      
	      Scanner in = new Scanner(file);
		      while (in.hasNextLine()) {
		        line = in.next();
		        if (!TextUtils.isEmpty(line)) {
		          if (line.indexOf(value) != -1) {
		            in.close();
		            return true;
		          }
		        }
	      }
	      in.close();
	    }
	  } catch(Exception e) {
	    
	  }
	  return false;
	}  
  
  /**
   * Same contract as copyFile, but the bytes move with FileChannel.transferTo, and the result is
   * the source size read before the transfer.
   */
  private static long transferFile(String srcDir, String destDir, String fileName) throws IOException {
	  if( !exists( srcDir ) || TextUtils.isEmpty(fileName)) return -1;
	  if( !exists( destDir )) makeDirs( destDir );
    long bytesum = 0;
    FileInputStream fis = new FileInputStream(srcDir);
    FileChannel src = fis.getChannel();
    FileChannel dest = new FileOutputStream(new File(destDir, fileName)).getChannel();
    bytesum = src.size();
    src.transferTo(0, src.size(), dest);
    src.close();
    dest.close();
    return bytesum;
  }  

  /**
   * Deletes a plain file, or an empty directory outright. In a non-empty directory, only entries
   * whose whole name ends in _h, _v or _r are removed, directories recursively. For example,
   * "img_h" goes and "img_x" stays. Deleting the directory itself then fails while other entries
   * remain.
   */
  public static void deleteRecursively(String path) {
    File f = new File(path);
    if( f.exists() && f.isDirectory() ) {
        if( f.listFiles().length == 0 ) {f.delete(); return;}
        File[] dirs = f.listFiles(regexFilter("^.*_(h|v|r)"));
        for( int i = 0, len = dirs.length; i < len; i++ ) {
         if( dirs[i].isDirectory() ) deleteRecursively( dirs[i].getAbsolutePath() );
         else dirs[i].delete();
      }
      f.delete();
    } else if( f.exists() && f.isFile() ) f.delete();
  }
  
  /**
   * Rebuilds srcDir under destDir: files are copied with transferTo, and each subdirectory
   * recurses with both paths extended by the child's name.
   */
  private static void copyDirectory(String srcDir, String destDir) throws IOException {
	if( !exists( destDir )) {
		makeDirs( destDir );
	}
    File[] file = new File(srcDir).listFiles();
    for (int i=0; i < file.length; i++) {
    	File src = file[i];
      if(file[i].isFile()){
    	  String src_path = src.getAbsolutePath();
    	  String dst_name = src.getName();
    	  if( !exists( src_path ) || TextUtils.isEmpty(dst_name)) continue;
    	  if( !exists( destDir ) ) makeDirs( destDir );
        FileInputStream fis = new FileInputStream(src_path);
        FileChannel  sc = fis.getChannel();
        FileChannel  dc = new FileOutputStream(new File(destDir, dst_name)).getChannel();
        sc.transferTo(0, sc.size(), dc);
        sc.close();
        dc.close();
      }
      if(file[i].isDirectory()){
       copyDirectory(srcDir+ "/" +file[i].getName(),destDir+"/"+file[i].getName());
      }
    }
  }  

  public static boolean exists(String path) {
	    File f = new File(path);
	    return f.exists();
 }
	  
  /**
   * Returns the first line without its terminator, "" when the file is missing or opening fails,
   * and null for an empty file, because readLine gives null at end of stream.
   */
  public static String readFirstLine(String path) {
	    String line = "";
	    try {

	      if(exists(path)) {
	        FileReader fr = new FileReader(path);
	        BufferedReader br = new BufferedReader(fr);
	        line = br.readLine();
	        br.close();
	      }
	    } catch (FileNotFoundException e) {

	    } catch (IOException e) {

	    }
	    return line;
	  }
  
  /**
   * Reads only the first line, removes ASCII spaces and U+3000 ideographic spaces, and returns the
   * last comma-separated token. "a, b ,c" becomes "a,b,c" and yields "c". StringTokenizer skips
   * empty tokens, so "x," yields "x".
   */
  public static String readLastToken(String path) {
	  String token = "";
	  String line = "";
	  try {

	    if(exists(path)) {
	      FileReader fr = new FileReader(path);
	      BufferedReader br = new BufferedReader(fr);
	      line = br.readLine();
	      br.close();
	      fr.close();
	      // An empty file has no first line and gives "".
	      if (line == null) line = "";
	      
	      line = line.replace(" ", "");
	      line = line.replace("\u3000", "");
	      
	      StringTokenizer st = new StringTokenizer(line, ",");
	      while(st.hasMoreTokens()) {
	    	  token = st.nextToken();
	      }
	    }
	  } catch (FileNotFoundException e) {

	  } catch (IOException e) {

	  }
	  return token;
	}  
  
  /**
   * Unlike createFile, makes no parent directories, so createNewFile throws when they are missing.
   */
  private static File touchFile(String path) throws IOException {
	    File f = new File(path);
	    f.createNewFile();
	    return f;
  }
  
  private static File makeDirs(String path) {
	    File d = new File(path);
	    d.mkdirs();
	    return d;
  }
  
  private static boolean deleteFile(String path) {
	    File fd = new File(path);
	    boolean result = fd.delete();
	    return result;
  }
  private static FilenameFilter regexFilter(String re) {
	    return new RegexFilenameFilter(re);
  }  
}
