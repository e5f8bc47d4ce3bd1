/*
 * Stand-in for the JUnique library (it.sauronsoftware.junique), which no
 * registry here serves. Only the calls Nordadex makes are provided: a lock per
 * application id, held across processes with a file lock in java.io.tmpdir.
 */
package it.sauronsoftware.junique;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.HashMap;
import java.util.Map;

public class JUnique {

    private static final Map<String, FileLock> locks = new HashMap<>();

    /**
     * Takes the lock for an application id.
     * @param id application id
     * @throws AlreadyLockedException while another process (or this one) holds it
     */
    public static synchronized void acquireLock(String id) throws AlreadyLockedException {
        FileLock lock = null;
        try {
            File file = new File(System.getProperty("java.io.tmpdir"), "junique-" + id + ".lock");
            lock = new RandomAccessFile(file, "rw").getChannel().tryLock();
        } catch (OverlappingFileLockException ex) {
            lock = null;
        } catch (IOException ex) {
            throw new IllegalStateException("Cannot create the lock file for " + id, ex);
        }
        if (lock == null) {
            throw new AlreadyLockedException(id);
        }
        locks.put(id, lock);
    }

    /**
     * Lets the lock for an application id go.
     * @param id application id
     */
    public static synchronized void releaseLock(String id) {
        FileLock lock = locks.remove(id);
        if (lock != null) {
            try {
                lock.release();
                lock.channel().close();
            } catch (IOException ex) {
                // the lock goes with the process in any case
            }
        }
    }
}
