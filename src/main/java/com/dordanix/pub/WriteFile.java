/*
 * Appends timestamped lines to per-name text logs in a folder on external storage, and prunes log
 * files that are a week old or older. The constructor stores the current day in the static
 * currDay, which every instance shares. deleteFile measures file age against that stored day, not
 * the moment it runs. It gathers candidates from the record folder, an error folder and their
 * parent, deletes them, and reports the counts through writeToFile.
 */
package com.dordanix.pub;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class WriteFile {
	/**
	 * Top-level folder under external storage; it is public and static, so changing it moves the
	 * logs of every instance.
	 */
	public static String logStr="sjyz_dr";
	private static String currDay=null;
	private String fileName;
	public WriteFile(String fileName){
		this.fileName = fileName;
		currDay = JqydDateUtil.getDateDayOne(new Date());
	}
    /**
     * Each call opens the file in append mode, writes one line (local time, a tab, then the
     * content) and closes the file in the finally block. I/O errors are only printed, and the
     * method still returns true.
     */
    public  boolean  writeToFile(String content) { 
    	boolean flag=true;
		String s = JqydDateUtil.getDateSecOne(new Date()) + "\t" + content + "\n";
		File dirfile = new File(Environment.getExternalStorageDirectory().getPath()+"/"+logStr+File.separator+"lxsb_recordLog");
		// mkdirs also creates the logStr parent folder when it is missing.
		if (!dirfile.exists()) {
            System.out.println("创建文件夹"+dirfile.mkdirs());
        }
		File file = new File(Environment.getExternalStorageDirectory().getPath()+"/"+logStr+File.separator+"lxsb_recordLog"+"/"+fileName+".txt");
    	try {  
            FileOutputStream fos = new FileOutputStream(file, true);  
            try {
            byte[] ba = s.getBytes("utf-8");  
            String content1 = new String(ba);
            fos.write(content1.getBytes());  
            fos.flush();  
            } finally {
            fos.close();  
            }
            
        } catch (FileNotFoundException e) {  
            e.printStackTrace();  
        } catch (UnsupportedEncodingException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
        return flag;  
    }
    public void deleteFile(){
    	ArrayList<File> delFileName = new ArrayList<File>();
    	try {
    		File recorDirfile = new File(Environment.getExternalStorageDirectory().getPath()+"/"+logStr+File.separator+"lxsb_recordLog");
    		File errDirfile = new File(Environment.getExternalStorageDirectory().getPath()+"/"+logStr+File.separator+"lxsb_errLog");
    		File errfile = new File(Environment.getExternalStorageDirectory().getPath()+"/"+logStr);
    		File[] recordFileArr = recorDirfile.listFiles();
    		int df=0;
    		// If a folder is absent, listFiles returns null and this loop throws, which lands in
    		// the catch below.
    		for (int i = 0; i < recordFileArr.length; i++) {
    			File file = recordFileArr[i];
    			// Record files are dated by last-modified time in yyyy-MM-dd, the format getQuot
    			// parses.
    			String fileDate = JqydDateUtil.getDateDayOne(new Date(file.lastModified()));							
    			System.out.println("文件名："+file.getName());
    			System.out.println("转换后的日期："+fileDate);
    			long quot = this.getQuot(fileDate, currDay);
    			if(quot>=7){
    				df++;
    				delFileName.add(file);
    			}
    		}
    		System.out.println("删除的记录日志数："+df);
			String log = "操作日期："+JqydDateUtil.getDateSecTwo(new Date())+"---删除的日志记录数："+df;
			File[] errFileArr = errDirfile.listFiles();
    		df=0;
    		for (int i = 0; i < errFileArr.length; i++) {
    			File file = errFileArr[i];
    			// This date string carries a time part. getQuot's parse reads only the leading
    			// yyyy-MM-dd and ignores the rest, so the day comparison still works.
    			String fileDate = JqydDateUtil.getDateSecTwo(new Date(file.lastModified()));							
				System.out.println("错误日志文件名："+file.getName());
    			System.out.println("错误日志转换后的日期："+fileDate);
    			
    			long quot = this.getQuot(fileDate, currDay);
    			
    			if(quot>=7){
    				df++;
    				delFileName.add(file);
    			}
    		}
    		System.out.println("需要删除的错误日志数："+df);
			// Listing the parent folder also returns the two log subfolders themselves, and they
			// are checked by the same age rule.
			File[] errorFileArr = errfile.listFiles();
    		df=0;
    		for (int i = 0; i < errorFileArr.length; i++) {
    			File file = errorFileArr[i];
    			String fileDate = JqydDateUtil.getDateSecTwo(new Date(file.lastModified()));							
				System.out.println("错误日志文件名："+file.getName());
    			System.out.println("错误日志转换后的日期："+fileDate);
    			long quot = this.getQuot(fileDate, currDay);
    			if(quot>=7){
    				df++;
    				delFileName.add(file);
    			}
    		}
    		System.out.println("需要删除的错误日志数："+df);
			int del=0;
			// del counts every attempted deletion from all three folders, whether or not delete
			// succeeds.
			for(File f : delFileName){
				del++;
    			boolean dres = f.delete();
    			System.out.println("第"+del+"个文件，删除结果："+dres);
			}
			log +=",删除的错误日志记录数："+del;
			writeToFile(log);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from the scan or the deletes is handled here.
			writeToFile("没有SD卡，无法获取或写入日志");
		}
    }

	/**
	 * Whole days from time1 to time2, truncated by integer division and negative if time1 is
	 * later. Returns 0 if either string fails to parse. E.g. a file dated seven days before
	 * currDay gives 7, which the callers treat as deletable.
	 */
	public long getQuot(String time1,String time2){
		long quot = 0;
		SimpleDateFormat ft = new SimpleDateFormat ("yyyy-MM-dd");
		try {
			Date date1 = ft.parse(time1);
			Date date2 = ft.parse(time2);
			quot = date2.getTime() - date1.getTime();
			quot = quot / 1000 / 60 / 60 / 24;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return quot;
	}
}
