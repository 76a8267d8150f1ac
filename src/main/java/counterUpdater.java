/**
 * Runs a clock thread: reset stores the start time, and run, until stop is set, rewrites the
 * parent's label2 every 250 ms with the elapsed time as h:mm:ss while paused is false. The fields
 * are volatile because ShisenCanvas sets paused and reads starter from other threads.
 */
public class counterUpdater implements Runnable {
    Shisen parent;
    volatile boolean stop;
    volatile boolean paused;
    volatile long starter;
    public counterUpdater(Shisen p) {
        parent = p;
        stop = false;
    }

    public void reset() {
        starter = System.currentTimeMillis();
        paused = false;
    }

    public void run() {
        int seconds, minutes,secs, hours, rem;
        String ss, hh, mm, time;
        reset();
        do {
            if (paused == false) {
                // Example: 3725000 ms gives 3725 s, shown as 1:02:05.
                seconds = (int)(System.currentTimeMillis() - starter);
                seconds /= 1000;
                hours = seconds / 3600;
                rem = seconds - hours * 3600;
                minutes = rem / 60;
                secs = rem - minutes * 60;
                hh = Integer.toString(hours);
                mm = Integer.toString(minutes);
                if (minutes < 10) mm = "0" + mm;
                ss = Integer.toString(secs);
                if (secs < 10) ss = "0" + ss;
                time = hh + ":" + mm + ":" + ss;
                parent.label2.setText("Time: " + time);
            }
            try { Thread.sleep(250); }
            catch(Exception e) {}
        } while (stop == false);
    }
}
