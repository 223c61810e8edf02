// Stand-in for the machine's speaker (this machine has no sound card), written for this project.
// A SourceDataLine that appends every byte written to it, raw, in the line's format (e.g. 16 kHz
// stereo s16le), to the file named by -Dsekai.sound.speakerFile (discarded when unset). It "plays"
// its buffer at the format's frame rate while started, so write blocks when the buffer is full.
package sekai.host.sound;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

final class SpeakerLine extends SekaiLine implements SourceDataLine {

    private OutputStream out;
    /** Frames accepted by write since open. */
    private long writtenFrames;

    SpeakerLine(SekaiMixer mixer, DataLine.Info info, AudioFormat defaultFormat) {
        super(mixer, info, defaultFormat);
    }

    @Override
    protected void openDevice() throws IOException {
        String file = System.getProperty(SekaiMixer.SPEAKER_FILE_PROPERTY);
        out = (file == null || file.isBlank()) ? null : new FileOutputStream(file, true);
        writtenFrames = 0;
    }

    @Override
    protected void closeDevice() {
        if (out == null) return;
        try {
            out.close();
        } catch (IOException ignored) {
        }
        out = null;
    }

    /** Frames played so far: the clock, which idles (waits for data) when the buffer runs empty. */
    @Override
    protected long deviceFrames() {
        long played = clockFrames();
        if (played >= writtenFrames) {
            played = writtenFrames;
            if (running) setClock(played); // underrun: play on from now, once data comes
        }
        return played;
    }

    @Override
    public int write(byte[] b, int off, int len) {
        int done = 0;
        boolean interrupted = false;
        synchronized (this) {
            if (!open) return 0;
            checkFrames(len);
            int gen = interruptions;
            while (done < len && open && gen == interruptions) {
                long space = bufferFrames - (writtenFrames - deviceFrames());
                if (space > 0) {
                    int n = (int) Math.min(space * frameSize, len - done);
                    emit(b, off + done, n);
                    writtenFrames += n / frameSize;
                    done += n;
                } else {
                    // Full: wait until enough has played for the rest (a stopped line waits for start).
                    long want = Math.min((len - done) / frameSize, bufferFrames);
                    try {
                        waitForFrame(writtenFrames - bufferFrames + want);
                    } catch (InterruptedException e) {
                        interrupted = true; // like a device: keep writing, but keep the flag for the caller
                    }
                }
            }
        }
        if (interrupted) Thread.currentThread().interrupt();
        return done;
    }

    /** The bytes go to the file as soon as the line accepts them (flush does not take them back). */
    private void emit(byte[] b, int off, int n) {
        if (out == null) return;
        try {
            out.write(b, off, n);
        } catch (IOException e) {
            System.err.println("[sekai-sound] speaker file write failed, discarding from now on: " + e);
            closeDevice();
        }
    }

    @Override
    public synchronized int available() {
        return open ? (int) ((bufferFrames - (writtenFrames - deviceFrames())) * frameSize) : 0;
    }

    /** Blocks until the buffer has played out (or the line is flushed or closed). */
    @Override
    public void drain() {
        boolean interrupted = false;
        synchronized (this) {
            int flushed = flushes;
            while (open && flushed == flushes && writtenFrames > deviceFrames()) {
                try {
                    waitForFrame(writtenFrames);
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        }
        if (interrupted) Thread.currentThread().interrupt();
    }

    /** Drops what is queued but not yet played. */
    @Override
    public synchronized void flush() {
        if (!open) return;
        writtenFrames = deviceFrames();
        interruptions++;
        flushes++;
        notifyAll();
    }

    @Override
    public synchronized boolean isActive() {
        return running && writtenFrames > deviceFrames();
    }
}
