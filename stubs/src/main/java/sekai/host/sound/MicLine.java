// Stand-in for the machine's microphone (this machine has no sound card), written for this
// project. A TargetDataLine that "captures" the raw PCM file named by -Dsekai.sound.micFile (read
// from its start each time the line opens, in the line's own format, e.g. 16 kHz mono s16le), then
// silence once the file ends or when the property is unset. Capture runs at the format's frame
// rate while the line is started: a read blocks until that much audio has been captured.
package sekai.host.sound;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.TargetDataLine;

final class MicLine extends SekaiLine implements TargetDataLine {

    private InputStream in;
    /** Frames handed to the reader since open. */
    private long readFrames;

    MicLine(SekaiMixer mixer, DataLine.Info info, AudioFormat defaultFormat) {
        super(mixer, info, defaultFormat);
    }

    @Override
    protected void openDevice() throws IOException {
        String file = System.getProperty(SekaiMixer.MIC_FILE_PROPERTY);
        in = (file == null || file.isBlank()) ? null : new BufferedInputStream(new FileInputStream(file));
        readFrames = 0;
    }

    @Override
    protected void closeDevice() {
        closeFile();
    }

    private void closeFile() {
        if (in == null) return;
        try {
            in.close();
        } catch (IOException ignored) {
        }
        in = null;
    }

    /**
     * Frames captured so far. A real device's buffer never holds more than its size; here, when the
     * reader falls further behind, capture pauses instead of dropping audio, so no file data is lost.
     */
    @Override
    protected long deviceFrames() {
        long captured = clockFrames();
        if (captured - readFrames > bufferFrames) {
            captured = readFrames + bufferFrames;
            setClock(captured);
        }
        return captured;
    }

    /** Next n bytes of "captured" audio: the file, then zeros. */
    private void fill(byte[] b, int off, int n) {
        int got = 0;
        if (in != null) {
            try {
                got = in.readNBytes(b, off, n);
            } catch (IOException e) {
                System.err.println("[sekai-sound] mic file read failed, silence from now on: " + e);
            }
            if (got < n) closeFile(); // end of file: silence from now on
        }
        Arrays.fill(b, off + got, off + n, (byte) 0);
    }

    @Override
    public int read(byte[] b, int off, int len) {
        int done = 0;
        boolean interrupted = false;
        synchronized (this) {
            if (!open) return 0;
            checkFrames(len);
            int gen = interruptions;
            while (done < len && open && gen == interruptions) {
                long backlog = deviceFrames() - readFrames;
                if (backlog > 0) {
                    int n = (int) Math.min(backlog * frameSize, len - done);
                    fill(b, off + done, n);
                    readFrames += n / frameSize;
                    done += n;
                } else if (!running) {
                    break; // stopped and nothing captured: return what there is
                } else {
                    long want = Math.min((len - done) / frameSize, bufferFrames);
                    try {
                        waitForFrame(readFrames + want);
                    } catch (InterruptedException e) {
                        interrupted = true; // like a device: keep reading, but keep the flag for the caller
                    }
                }
            }
        }
        if (interrupted) Thread.currentThread().interrupt();
        return done;
    }

    @Override
    public synchronized int available() {
        return open ? (int) ((deviceFrames() - readFrames) * frameSize) : 0;
    }

    /** A mic keeps capturing while started, so there is nothing to wait for. */
    @Override
    public void drain() {
    }

    /** Discards captured audio not yet read (it is skipped in the file too). */
    @Override
    public synchronized void flush() {
        if (!open) return;
        long backlog = deviceFrames() - readFrames;
        if (backlog > 0) fill(new byte[(int) (backlog * frameSize)], 0, (int) (backlog * frameSize));
        readFrames += backlog;
        interruptions++;
        notifyAll();
    }

    @Override
    public synchronized boolean isActive() {
        return running;
    }
}
