/*
 * Runs environment checks and ends the process when they fail. On first use of the class, the
 * native library is loaded unless a debugger is already attached. verifyEnvironment calls native
 * init, then kills the process if a debugger is attached, the app is built debuggable, or either
 * root test passes. It then starts a guard thread that checks every second and exits if a debugger
 * or a nonzero TracerPid is found.
 */
package com.dallavan.hlwyy.pub.helper;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 应用运行环境安全检测：调试检测、Root检测及调试器跟踪监控
 */
public final class SignatureCheckHelper {

    static {
        // The static block runs once, when the class is first used.
        if (!isDebuggerAttached()) {
            System.loadLibrary("appsignature");// 加载本地签名校验库
        }
    }

    public static void verifyEnvironment(Application context) {
        // The native init runs before the checks, and its returned string is not used.
        init();
        //环境验证
        boolean isDebuggerAttached = isDebuggerAttached();
        boolean isDebuggable = isAppDebuggable(context);
        boolean isRooted = isRooted();
        // Any one of the three checks is enough to kill the process.
        if (isDebuggerAttached || isDebuggable || isRooted) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        //监控线程启动
        startGuardThread(context);
    }

    /**
     * 判断调试状态
     */
    private static boolean isDebuggerAttached() {
        return Debug.isDebuggerConnected();
    }

    /**
     * 判断是否为debug包
     */
    private static boolean isAppDebuggable(Application context) {
        // A nonzero result of masking the flags with FLAG_DEBUGGABLE means the package is
        // debuggable.
        int result = context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE;
        return (result != 0);
    }

    /*
     * 判断是否Root权限
     */
    private static boolean isRooted() {
        // Either test returning true counts as rooted.
        return hasSuBinary() || hasWhichBinary();
    }

    /**
     * 判断常见bin目录是否存在
     */
    private static boolean hasSuBinary() {
        String[] paths = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};
        File file;
        try {
            // Returns true as soon as any listed directory exists.
            for (String path : paths) {
                file = new File(path + "");
                if (file.exists()) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断是否有which命令
     */
    private static boolean hasWhichBinary() {
        // execAndReadLines returns null only when the command cannot start, so this is true
        // whenever it starts, whatever it prints.
        return execAndReadLines(new String[]{"/system/xbin/which", ""}) != null;
    }

    /**
     * 执行命令并逐行读取输出，命令无法执行时返回null
     */
    private static ArrayList<String> execAndReadLines(String[] cmd) {
        Process process;
        ArrayList<String> lines = new ArrayList<>();
        try {
            process = Runtime.getRuntime().exec(cmd);
        } catch (Exception e) {
            // Null means the command could not be started, which is different from an empty output
            // list.
            return null;
        }
        // Only standard output is read; stderr is ignored.
        BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        try {
            while ((line = br.readLine()) != null) {
                lines.add(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If reading fails partway, returns the lines read so far.
        return lines;
    }


    /**
     * 是否为调试版本
     */
    public static boolean isDebuggable(Context context) {
        // Stays false if reading the application info throws.
        boolean debuggable = false;
        try {
            ApplicationInfo appinfo = context.getApplicationInfo();
            debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
        }
        return debuggable;
    }

    private static native String init();

    // ==================== 监控线程逻辑 ====================
    // 启动安全检测监控线程
    public static void startGuardThread(Context context) {
        // A debuggable build exits before the guard thread starts.
        if (isDebuggable(context)) {
            System.exit(0);
        }
        Thread guardThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Loops forever, checking once a second.
                while (true) {
                    try {
                        Thread.sleep(1000);
                        // 检测调试器是否附加
                        if (Debug.isDebuggerConnected()) {
                            System.exit(0);
                        }
                        // 检测是否被tracer附加（通过解析/proc/<pid>/status中的TracerPid）
                        if (isTracerAttached()) {
                            System.exit(0);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "SafeGuardThread");
        guardThread.start();
        // 同时在启动时立即检查一次
        if (isTracerAttached()) {
            System.exit(0);
        }
    }

    /**
     * 检测是否有tracer附加（通过解析/proc/pid/status中的TracerPid）
     *
     * @return true表示被附加，false表示未附加
     */
    private static boolean isTracerAttached() {
        // Builds the status path for this process; for example, pid 1234 gives /proc/1234/status.
        String pid = String.format(Locale.US, "/proc/%d/status", android.os.Process.myPid());
        File statusFile = new File(pid);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(statusFile));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains("TracerPid")) {
                    // A line such as "TracerPid:\t0" splits into two parts. The trimmed number 0
                    // means not traced, and any other value returns true.
                    String[] parts = line.split(":");
                    if (parts.length == 2) {
                        int tracerPid = Integer.parseInt(parts[1].trim());
                        if (tracerPid != 0) { // 0表示无tracer
                            return true;
                        }
                    }
                }
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also false when the file cannot be read or the number fails to parse.
        return false;
    }
}
