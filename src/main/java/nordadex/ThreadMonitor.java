package nordadex;

/**
 * Interrupts the thread that started it once a time has passed, unless it is
 * stopped first. The interrupt ends the read loops of the command executors.
 */
public class ThreadMonitor implements Runnable {

    private final Thread target;
    private final int timeout;

    private ThreadMonitor(Thread target, int timeout) {
        this.target = target;
        this.timeout = timeout;
    }

    /**
     * Starts a monitor for the calling thread.
     * @param ms milliseconds before the calling thread is interrupted
     * @return the monitor's thread, or null when ms is not above zero (no timeout)
     */
    public static Thread start(int ms) {
        if (ms <= 0) {
            return null;
        }
        Thread monitor = new Thread(new ThreadMonitor(Thread.currentThread(), ms), "ThreadMonitor");
        monitor.setDaemon(true);
        monitor.start();
        return monitor;
    }

    /**
     * Stops a monitor before it interrupts its thread.
     * @param monitor the thread returned by start
     */
    public static void stop(Thread monitor) {
        if (monitor != null) {
            monitor.interrupt();
        }
    }

    @Override
    public void run() {
        try {
            Thread.sleep(timeout);
        } catch (InterruptedException ex) {
            return;     // stopped in time
        }
        if (!Thread.currentThread().isInterrupted()) {
            target.interrupt();
        }
    }
}
