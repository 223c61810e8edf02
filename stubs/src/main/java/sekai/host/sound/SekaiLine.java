// Stand-in for the machine's microphone and speaker (this machine has no sound card), written for
// this project. What the stand-in mic and speaker lines share: open/close/start/stop, the format
// and buffer, and a device clock that runs at the format's frame rate while the line
// is started, so reads and writes block as they would on a real sound device.
package sekai.host.sound;

import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;

/** All state is guarded by the line's own monitor; blocked reads and writes wait on it. */
abstract class SekaiLine implements DataLine, PlainLine {

    private final SekaiMixer mixer;
    private final DataLine.Info info;

    protected AudioFormat format;
    protected int frameSize;
    protected long bufferFrames;
    protected boolean open;
    protected boolean running;
    /** Bumped by stop, flush and close: a blocked read or write then returns what it moved so far. */
    protected int interruptions;
    /** Bumped by flush only (drain must not end on a plain stop). */
    protected int flushes;

    // Device clock: anchorFrames at anchorNanos, advancing at the frame rate while running.
    private long anchorFrames;
    private long anchorNanos;

    SekaiLine(SekaiMixer mixer, DataLine.Info info, AudioFormat defaultFormat) {
        this.mixer = mixer;
        this.info = info;
        this.format = defaultFormat;
    }

    /** Opens the file behind the line (the system property is read now). */
    protected abstract void openDevice() throws IOException;

    protected abstract void closeDevice();

    /** The device's frame position now (frames captured / played), with the line's limits applied. */
    protected abstract long deviceFrames();

    // ---- clock ----

    protected final long clockFrames() {
        if (!running) return anchorFrames;
        double elapsed = (System.nanoTime() - anchorNanos) / 1e9;
        return anchorFrames + (long) (elapsed * format.getFrameRate());
    }

    protected final void setClock(long frames) {
        anchorFrames = frames;
        anchorNanos = System.nanoTime();
    }

    /** Waits (on this monitor) until the running clock reaches the given frame; at most until woken. */
    protected final void waitForFrame(long frame) throws InterruptedException {
        if (!running) {
            wait();
            return;
        }
        long due = anchorNanos + (long) Math.ceil((frame - anchorFrames) * 1e9 / format.getFrameRate());
        long nanos = Math.max(1, due - System.nanoTime());
        wait(nanos / 1_000_000L, (int) (nanos % 1_000_000L));
    }

    // ---- open / close / start / stop ----

    /** SourceDataLine / TargetDataLine open(format, bufferSize); bufferSize in bytes, NOT_SPECIFIED = half a second. */
    public void open(AudioFormat fmt, int bufferSize) throws LineUnavailableException {
        synchronized (this) {
            if (open) {
                if (!fmt.matches(format)) throw new IllegalStateException("line already open with " + format);
                return;
            }
            if (!SekaiMixer.accepts(fmt)) {
                throw new IllegalArgumentException(SekaiMixer.NAME + " supports 16-bit signed little-endian"
                        + " PCM, mono or stereo, not " + fmt);
            }
            format = fmt;
            frameSize = fmt.getFrameSize();
            // Unspecified buffer: half a second.
            long frames = bufferSize > 0 ? bufferSize / frameSize : (long) (fmt.getFrameRate() / 2);
            bufferFrames = Math.max(1, frames);
            try {
                openDevice();
            } catch (IOException e) {
                System.err.println("[sekai-sound] cannot open " + getClass().getSimpleName() + ": " + e);
                LineUnavailableException lue = new LineUnavailableException(e.toString());
                lue.initCause(e);
                throw lue;
            }
            open = true;
            running = false;
            setClock(0);
        }
        mixer.opened(this);
    }

    /** SourceDataLine / TargetDataLine open(format). */
    public void open(AudioFormat fmt) throws LineUnavailableException {
        open(fmt, AudioSystem.NOT_SPECIFIED);
    }

    @Override
    public void open() throws LineUnavailableException {
        open(format, AudioSystem.NOT_SPECIFIED);
    }

    @Override
    public void close() {
        synchronized (this) {
            if (!open) return;
            if (running) setClock(deviceFrames());
            running = false;
            open = false;
            interruptions++;
            closeDevice();
            notifyAll();
        }
        mixer.closed(this);
    }

    @Override
    public void start() {
        synchronized (this) {
            if (!open || running) return;
            setClock(clockFrames()); // resume the frozen clock from now
            running = true;
            notifyAll();
        }
    }

    @Override
    public void stop() {
        synchronized (this) {
            if (!running) return;
            long frames = deviceFrames();
            running = false;
            setClock(frames); // frozen until start()
            interruptions++;
            notifyAll();
        }
    }

    // ---- state ----

    @Override
    public synchronized boolean isOpen() {
        return open;
    }

    @Override
    public synchronized boolean isRunning() {
        return running;
    }

    @Override
    public synchronized AudioFormat getFormat() {
        return format;
    }

    @Override
    public synchronized int getBufferSize() {
        return (int) (bufferFrames * frameSize);
    }

    @Override
    public synchronized long getLongFramePosition() {
        return open ? deviceFrames() : anchorFrames;
    }

    @Override
    public int getFramePosition() {
        return (int) getLongFramePosition();
    }

    @Override
    public long getMicrosecondPosition() {
        return (long) (getLongFramePosition() * 1_000_000.0 / getFormat().getFrameRate());
    }

    @Override
    public float getLevel() {
        return AudioSystem.NOT_SPECIFIED;
    }

    @Override
    public Line.Info getLineInfo() {
        return info;
    }

    protected final void checkFrames(int len) {
        if (len < 0 || len % frameSize != 0) {
            throw new IllegalArgumentException(len + " bytes is not a whole number of " + frameSize + "-byte frames");
        }
    }
}
