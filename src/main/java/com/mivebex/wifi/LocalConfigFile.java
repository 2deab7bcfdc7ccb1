/*
 * Keeps a small Config with UserName and Passworld as JSON in a file named "LocalConfig", placed
 * in the parent of the app's files directory. The constructor reads and parses that file, and
 * falls back to an empty Config when the file is missing, empty or malformed, so config is never
 * null after construction. Callers change its fields and then call save() to write them back,
 * which replaces the file by deleting it and writing the new JSON.
 */
package com.mivebex.wifi;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LocalConfigFile {
	private Context context;
	public Config config;
	private final String localFileName="LocalConfig";
	public LocalConfigFile(Context context){
		this.context=context;
		
		String fileFullName=this.context.getFilesDir().getParentFile().getPath()+"/"+localFileName;
		String fileJsonStr =ReadFileByFullPathName(fileFullName);
		if (fileJsonStr!=null && fileJsonStr.length()>0){
			Gson gson = new Gson();
			try {
				this.config=gson.fromJson(fileJsonStr, Config.class);
			} catch (JsonParseException e) {
				// a malformed file (e.g. a save cut short) leaves config null: the defaults below
			}
		}
		if (this.config==null){
			this.config=new Config();
		}
	}
	public class Config{
		public String UserName;
		public String Passworld;
		
	}
	public void save(){
		Gson gson = new Gson();
		// Builds the same path as the constructor, so the next load finds what is written here.
		String fileFullName=this.context.getFilesDir().getParentFile().getPath()+"/"+localFileName;
		String fileJsonStr =gson.toJson(this.config);
		
		// The old file is removed before writing; if the write then fails, the next construction
		// finds no file and starts from an empty Config.
		deleteFile(fileFullName);
		saveFileInFullPath(fileFullName,fileJsonStr);
	}
	private void deleteFile(String fileName){
		File file=new File(fileName);
		if (file.exists()){
			file.delete();
		}
	}
	private void saveFileInFullPath(String pathAndName,String fileContent){
		
	    try {  
	        File file=new File(pathAndName);
	        FileOutputStream outStream = new FileOutputStream(file);  
	        // getBytes() uses the platform default charset, which the InputStreamReader in
	        // ReadFileByFullPathName also uses, so text written here reads back the same.
	        outStream.write(fileContent.getBytes());  
	        outStream.close();  
	    }catch (IOException e) {  
	        e.printStackTrace();  
	    }  
	
	}
	/**
	 * Returns the file's text with every line, the last one included, ending in "\n". It returns
	 * "" when the path is a directory or cannot be opened, and after a read error it returns the
	 * lines read so far; the constructor treats "" as no saved config.
	 */
	public static String ReadFileByFullPathName(String fileFullName){
	        String str = "";
	        File file = new File(fileFullName);
	        if(file.isDirectory()){
	            Log.d("ReadFileByFullPathName", "ReadTxtFile  :  The File doesn't not exist.");
	        }else{
	            try {  
	                InputStream instream = new FileInputStream(file);  
	                if (instream != null) {
	                    InputStreamReader inputreader = new InputStreamReader(instream);
	                    BufferedReader buffreader = new BufferedReader(inputreader);
	                    String line = "";
	                    //分行读取
	                    while (( line= buffreader.readLine()) != null) {  
	                        str += line + "\n";
	                    }

	                    instream.close();
	                }
	            }
	            catch (FileNotFoundException e)  {
	                Log.d("ReadFileByFullPathName", "ReadTxtFile  :  The File doesn't not exist.");
	            }
	            catch (IOException e) {
	                Log.d("ReadFileByFullPathName", "ReadTxtFile  :   " + e.getMessage());
	            }
	        }
	        return str;
	}
}
