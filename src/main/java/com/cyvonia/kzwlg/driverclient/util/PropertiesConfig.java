/*
 * Reads and writes one key-value properties file in the app's private files directory, chosen by
 * configPath, and the constants name several such files and two keys. Every read override and
 * every write reloads the whole file first, so values always come from disk and not from entries
 * held in this Properties object. Each write replaces the file with the reloaded set plus the
 * change.
 */
package com.cyvonia.kzwlg.driverclient.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class PropertiesConfig extends Properties {

    private static final long serialVersionUID = 8162429668051451889L;
    private Context context;
    private String configPath;
    public static final String SPLASHSCREEN_PATH = "JQSJYZ_splashscreen.properties";
    public static final String AUTHENCATION_PATH = "JQSJYZ_DR_authencation.properties";
    /**
     * 认证对话框是否显示
     */
    public static final String ISSHOWAUTH_DIALOG = "isShowAuthDialog";
    /**
     * 上传文件的Url
     */
    public static final String FILEUPLOAD_PATH = "JQSJYZ_fileupload.properties";
    public static final String KEY_FILEUPLOAD = "fileupload";
    /**
     * 轮播图片信息
     */
    public static final String LOOP_PLAY_PIC_PATH = "JQSJYZ_loopPlayPic.properties";


    public PropertiesConfig(Context context, String configPath) {
        this.context = context;
        this.configPath = configPath;
    }

    /**
     * 读取配置文件，读取失败时返回空的 Properties
     */
    public Properties loadConfig() {
        // Any failure, including a file that does not exist yet, is printed and leaves the
        // returned set empty, so getProperty gives null or the default instead of throwing.
        Properties properties = new Properties();
        try {
            FileInputStream s = context.openFileInput(configPath);
            properties.load(s);
            s.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return properties;
    }

    /**
     * 接收一个key参数，读取配置文件，返回对应属性的值
     */
    @Override
    public String getProperty(String key) {
        Properties properties = loadConfig();
        return properties.getProperty(key);
    }

    /**
     * 接收一个key参数，读取配置文件，返回对应属性的值，不存在时返回默认值
     */
    @Override
    public String getProperty(String key, String defaultValue) {
        Properties properties = loadConfig();
        return properties.getProperty(key, defaultValue);
    }

    /**
     * 存储一个属性到 properties 文件
     */
    public void saveProperty(String key, String value) {
        // Because loadConfig yields an empty set on failure, saving into a missing or unreadable
        // file produces a file that holds only this one key.
        Properties properties = loadConfig();
        properties.setProperty(key, value);
        try {
            // MODE_PRIVATE truncates the existing file, which is why the full reloaded set is
            // written back and not just the new entry.
            FileOutputStream s = context.openFileOutput(configPath, Context.MODE_PRIVATE);
            properties.store(s, "");
            s.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空 properties 文件内容
     */
    public void clearProperties() {
        // Writing the emptied set back leaves a file with no entries instead of deleting it.
        Properties properties = loadConfig();
        properties.clear();
        try {
            FileOutputStream s = context.openFileOutput(configPath, Context.MODE_PRIVATE);
            properties.store(s, "");
            s.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
