// Stand-in for the machine's microphone and speaker (this machine has no sound card), written for
// this project. Registered in META-INF/services/javax.sound.sampled.spi.MixerProvider, so
// javax.sound's AudioSystem finds the one stand-in mixer (SekaiMixer): its mic line reads raw PCM
// from -Dsekai.sound.micFile, its speaker line appends raw PCM to -Dsekai.sound.speakerFile.
package sekai.host.sound;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/** Offers the single stand-in mixer to AudioSystem. */
public final class SekaiMixerProvider extends MixerProvider {

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {SekaiMixer.INFO};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        // null asks for this provider's default mixer, which is the only one.
        if (info == null || info == SekaiMixer.INFO) return SekaiMixer.INSTANCE;
        throw new IllegalArgumentException("not a mixer of the stand-in sound provider: " + info);
    }
}
