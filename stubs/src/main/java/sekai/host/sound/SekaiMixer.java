// Stand-in for the machine's microphone and speaker (this machine has no sound card), written for
// this project. The one mixer of the stand-in sound devices: it hands out mic lines
// (TargetDataLine, MicLine) and speaker lines (SourceDataLine, SpeakerLine) for 16-bit signed
// little-endian PCM, mono or stereo, at any sample rate.
package sekai.host.sound;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

public final class SekaiMixer implements Mixer, PlainLine {

    /** System property: raw PCM file the mic line reads (silence when unset or past its end). */
    public static final String MIC_FILE_PROPERTY = "sekai.sound.micFile";
    /** System property: file the speaker line appends raw PCM to (discarded when unset). */
    public static final String SPEAKER_FILE_PROPERTY = "sekai.sound.speakerFile";

    /** The device name AudioSystem.getMixerInfo() lists (and a mic setting can name). */
    public static final String NAME = "Sekai stand-in sound device";

    static final Mixer.Info INFO = new Info();
    static final SekaiMixer INSTANCE = new SekaiMixer();

    /** 16-bit signed little-endian PCM, 1 or 2 channels; the rate is whatever the caller opens. */
    private static final AudioFormat[] FORMATS = {
            new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 16, 1, 2,
                    AudioSystem.NOT_SPECIFIED, false),
            new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 16, 2, 4,
                    AudioSystem.NOT_SPECIFIED, false),
    };
    static final DataLine.Info MIC_INFO = new DataLine.Info(TargetDataLine.class, FORMATS,
            AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);
    static final DataLine.Info SPEAKER_INFO = new DataLine.Info(SourceDataLine.class, FORMATS,
            AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);

    private final List<SekaiLine> openLines = new CopyOnWriteArrayList<>();
    private volatile boolean open;

    private SekaiMixer() {
    }

    private static final class Info extends Mixer.Info {
        Info() {
            super(NAME, "sekai stand-in", "mic reads -D" + MIC_FILE_PROPERTY + ", speaker writes -D"
                    + SPEAKER_FILE_PROPERTY, "1.0");
        }
    }

    /** Whether a line can be opened with this exact format. */
    static boolean accepts(AudioFormat f) {
        int ch = f.getChannels();
        return AudioFormat.Encoding.PCM_SIGNED.equals(f.getEncoding())
                && f.getSampleSizeInBits() == 16 && (ch == 1 || ch == 2)
                && f.getFrameSize() == 2 * ch && !f.isBigEndian()
                && f.getSampleRate() > 0 && f.getFrameRate() == f.getSampleRate();
    }

    /** The format open() without arguments uses: the first openable one the request names, else 16 kHz mono. */
    private static AudioFormat defaultFormat(Line.Info wanted) {
        if (wanted instanceof DataLine.Info d) {
            for (AudioFormat f : d.getFormats()) if (accepts(f)) return f;
        }
        return new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 16000f, 16, 1, 2, 16000f, false);
    }

    void opened(SekaiLine line) {
        openLines.add(line);
    }

    void closed(SekaiLine line) {
        openLines.remove(line);
    }

    // ---- Mixer ----

    @Override
    public Mixer.Info getMixerInfo() {
        return INFO;
    }

    @Override
    public Line.Info[] getSourceLineInfo() {
        return new Line.Info[] {SPEAKER_INFO};
    }

    @Override
    public Line.Info[] getTargetLineInfo() {
        return new Line.Info[] {MIC_INFO};
    }

    @Override
    public Line.Info[] getSourceLineInfo(Line.Info info) {
        return info.matches(SPEAKER_INFO) ? getSourceLineInfo() : new Line.Info[0];
    }

    @Override
    public Line.Info[] getTargetLineInfo(Line.Info info) {
        return info.matches(MIC_INFO) ? getTargetLineInfo() : new Line.Info[0];
    }

    @Override
    public boolean isLineSupported(Line.Info info) {
        // wanted.matches(ours): line class assignable and every wanted format among ours.
        return info.matches(SPEAKER_INFO) || info.matches(MIC_INFO);
    }

    @Override
    public Line getLine(Line.Info info) {
        if (info.matches(SPEAKER_INFO)) return new SpeakerLine(this, SPEAKER_INFO, defaultFormat(info));
        if (info.matches(MIC_INFO)) return new MicLine(this, MIC_INFO, defaultFormat(info));
        throw new IllegalArgumentException("line not supported by " + NAME + ": " + info);
    }

    @Override
    public int getMaxLines(Line.Info info) {
        // NOT_SPECIFIED = any number of lines, which AudioSystem.getLine wants for speaker lines.
        return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
    }

    @Override
    public Line[] getSourceLines() {
        return openLines.stream().filter(l -> l instanceof SpeakerLine).toArray(Line[]::new);
    }

    @Override
    public Line[] getTargetLines() {
        return openLines.stream().filter(l -> l instanceof MicLine).toArray(Line[]::new);
    }

    @Override
    public void synchronize(Line[] lines, boolean maintainSync) {
        throw new IllegalArgumentException("line synchronization is not supported");
    }

    @Override
    public void unsynchronize(Line[] lines) {
        throw new IllegalArgumentException("line synchronization is not supported");
    }

    @Override
    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
        return false;
    }

    // ---- Line (the mixer itself) ----

    @Override
    public Line.Info getLineInfo() {
        return new Line.Info(Mixer.class);
    }

    @Override
    public void open() {
        open = true;
    }

    @Override
    public void close() {
        open = false;
        for (SekaiLine l : openLines) l.close();
    }

    @Override
    public boolean isOpen() {
        return open;
    }
}
