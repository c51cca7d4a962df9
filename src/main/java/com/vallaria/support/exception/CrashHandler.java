/*
 * Installs itself as the process-wide handler for uncaught exceptions. When a crash reaches it, it
 * writes the stack traces of the throwable and its causes, plus device details, to a log file on
 * external storage, then kills the process. A caller must follow getInstance with init before it
 * takes effect. init saves whatever default handler was set before it.
 */
package com.vallaria.support.exception;

import android.os.Environment;
import android.util.Log;

import com.vallaria.support.utils.SystemUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;  //本类
    //私有变量，原先默认的异常处理器，UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler(){

    }

    /**
     * 获得CrashHandler实例，单例模式
     * @return
     */
    public static CrashHandler getInstance(){
        // The lock is taken only while instance is still null. The second check inside the lock
        // stops two threads that both passed the first check from creating two instances.
        if (instance == null){
            synchronized (CrashHandler.class){
                if (instance == null){
                    instance = new CrashHandler();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     */
    public void init() {
        // 获取系统默认的UncaughtException处理器
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 设置当前实例为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("yoyo", "全局异常：" + throwable.getMessage());
        //没有异常对象时交给系统默认的异常处理器来处理
        if(throwable == null && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, throwable);
            return;
        }


        PrintWriter printWriter = null;
        try {

            FileWriter fileWriter = null;

            StringBuffer infos = new StringBuffer();
            StringWriter writer = new StringWriter();
            printWriter = new PrintWriter(writer);
            // The top-level trace is printed first, then each cause in turn until getCause returns
            // null, all into one in-memory buffer.
            throwable.printStackTrace(printWriter);
            Throwable cause = throwable.getCause();
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            printWriter.flush();
            printWriter.close();
            infos.append(writer.toString());

            String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "mclog.log";
            File file = new File(filePath);
            // A missing file is created and written from the start. An existing file is opened in
            // append mode, so earlier crash reports are kept.
            if (!file.exists()){
                file.createNewFile();
                fileWriter = new FileWriter(file);
            }else{
                fileWriter = new FileWriter(file, true);
            }
            Date date = new Date();
            // Each report starts with a separator line that carries the local time, formatted as
            // year-month-day, then hours:minutes:seconds, then the AM/PM marker.
            fileWriter.write("\n\n ----------------------------------- " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss aa").format(date) + " ----------------------------------- \n\n ");
            fileWriter.write("verison: " + SystemUtils.getSystemVersion() + "\n cup: " + SystemUtils.getCPUType() + "\n product:" + SystemUtils.getProduct() + "\n model:" + SystemUtils.getModel() + "\n");
            fileWriter.write(infos.toString());
            fileWriter.flush();
            fileWriter.close();
            Log.e("yoyo", "异常信息录入完毕:" + filePath + " \n ---->" + infos.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("yoyo", "录入异常:" + ex.getMessage());
        }
        //退出程序
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);

    }
}
