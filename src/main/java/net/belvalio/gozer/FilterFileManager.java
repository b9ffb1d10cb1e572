/*
 * Keeps the filters in step with the files on disk. One background thread scans every configured
 * folder, hands each file the FilenameFilter accepts to FilterLoader.putFilter, sleeps, and
 * repeats. The loader decides whether a file is new or changed, so every scan passes every file
 * again.
 */
package net.belvalio.gozer;

import java.io.File;
import java.io.FilenameFilter;

import net.belvalio.gozer.config.GozerCoreConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Polls the configured folders and hands each filter file to the FilterLoader, which compiles new
 * and changed files.
 */
public class FilterFileManager {

    private static final Logger LOG = LoggerFactory.getLogger(FilterFileManager.class);

    private final FilterLoader filterLoader;
    private final FilenameFilter filenameFilter;
    private final GozerCoreConfig config;

    public FilterFileManager(FilterLoader filterLoader, FilenameFilter filenameFilter, GozerCoreConfig config) {
        this.filterLoader = filterLoader;
        this.filenameFilter = filenameFilter;
        this.config = config;
    }

    /**
     * Loads the folders at once, then again every polling interval, on a daemon thread.
     */
    public void startPoller() {
        Thread poller = new Thread(() -> {
            while (true) {
                manageFiles();
                try {
                    // Multiplying by 1000L makes the product a long, so a large interval in
                    // seconds cannot overflow int; the interval is read again on each round.
                    Thread.sleep(config.pollingIntervalSeconds() * 1000L);
                } catch (InterruptedException e) {
                    // An interrupt ends the loop for good, since nothing restarts the thread.
                    return;
                }
            }
        }, "gozer-filter-poller");
        // A daemon thread does not keep the JVM alive once the other threads have ended.
        poller.setDaemon(true);
        poller.start();
    }

    private void manageFiles() {
        for (String dir : config.dirsToLoadFrom()) {
            File[] files = new File(dir).listFiles(filenameFilter);
            // listFiles gives null when the path is missing, is not a folder or cannot be read;
            // the folder is skipped this round and scanned again on the next.
            if (files == null) {
                LOG.warn("cannot read filter folder " + dir);
                continue;
            }
            for (File file : files) {
                try {
                    filterLoader.putFilter(file);
                } catch (Exception e) {
                    LOG.error("cannot load filter " + file, e);
                }
            }
        }
    }
}
