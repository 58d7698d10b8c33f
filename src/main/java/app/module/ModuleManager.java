/*
 * Keeps one active LogSink per ModuleType in a static map: startModule creates a new sink for the
 * type and calls begin, runAction forwards events to it, and finishOutOfTime asks it to finish
 * and, once it reports done, notifies the listeners, removes it and drops its ModuleRecord. Map
 * reads and writes happen under moduleLock, but sink methods run outside the lock. startModule,
 * runAction and finishOutOfTime catch and print any exception, so callers never see failures.
 */
package app.module;

import java.util.ArrayList;
import java.util.HashMap;

import logging.Logger;
import app.report.DefaultModuleListener;
import app.report.ModuleListener;
import logging.BindLog;
import logging.InitLog;
import logging.LogSink;
import logging.LoginLog;
import logging.PlaybackLog;
import logging.RealplayModule;

public class ModuleManager {

    /**
     * Listeners told when a module finishes; iterated under the list's own monitor, and
     * DefaultModuleListener is added when the class loads.
     */
    private static ArrayList<ModuleListener> handlers = new ArrayList<>();

    static {
        handlers.add(new DefaultModuleListener());
    }

    /**
     * Starting a type again replaces its sink, so the earlier one can no longer receive events or
     * be finished.
     */
    private static HashMap<ModuleType, LogSink> activeModules = new HashMap<>();
    private static final Object moduleLock = new Object();

    private static void notifyHandlers(ModuleType type, LogSink logSink){
        try{
            synchronized(handlers){
                for(ModuleListener item:handlers){
                    item.onModuleFinished(type, logSink);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static void startModule(ModuleType type, StringPair ... args ){
        try{
            synchronized(moduleLock){
                // CloudPlayback has no case, so nothing is stored, the lookup below returns null
                // and begin is skipped.
                switch(type){
                    case Login:
                        activeModules.put(type, new LoginLog());
                        break;
                    case Realplay:
                        activeModules.put(type, new RealplayModule());
                        break;
                    case Playback:
                        activeModules.put(type, new PlaybackLog());
                        break;
                    case AddDev:
                        activeModules.put(type, new BindLog());
                        break;
                    case Init:
                        activeModules.put(type, new InitLog());
                        break;
                }
            }
            LogSink logSink = null;
            synchronized(moduleLock){
                logSink = activeModules.get(type);
            }
            if(logSink != null){
                logSink.begin(args);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static void stopModule(ModuleType type, StringPair... args){

    }

    public static void finishOutOfTime(ModuleType type, boolean isOutOfTime, StringPair... args) {
        Logger.d("LoginDetect", "-----logOutOfTimeAction--logFinish--- " + type);
        try{

            LogSink logSink = null;

            synchronized(moduleLock){
                logSink = activeModules.get(type);
            }



            if(logSink != null){
                // When finish returns false the sink stays in the map, so a later call can finish
                // it.
                boolean isFinished = logSink.finish(isOutOfTime, args);
                if (isFinished) {

                    notifyHandlers(type, logSink);

                    synchronized(moduleLock){
                        activeModules.remove(type);
                    }
                    synchronized (recordLock){
                        // Matched by reference; breaking right after the remove keeps the
                        // iteration from hitting a ConcurrentModificationException.
                        for(ModuleRecord item : pendingRecords){
                            if(item.module == logSink){
                                pendingRecords.remove(item);
                                break;
                            }
                        }
                    }
                }

            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    public static void runAction(ModuleType type, StringPair... args){
        try{

            LogSink logSink = null;
            synchronized(moduleLock){
                logSink = activeModules.get(type);
            }
            if(logSink != null){
                logSink.onEvent(args);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static class ModuleRecord{
        LogSink module;
    }

    private static ArrayList<ModuleRecord> pendingRecords = new ArrayList<>();
    private static final Object recordLock = new Object();
}
