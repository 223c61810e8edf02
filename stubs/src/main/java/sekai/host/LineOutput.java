/* Part of the stand-in client, written for this project: splits what is written into lines. */
package sekai.host;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

final class LineOutput extends OutputStream {
    private final Consumer<String> lines;
    private final ByteArrayOutputStream buf = new ByteArrayOutputStream();

    LineOutput(Consumer<String> lines) {
        this.lines = lines;
    }

    @Override
    public synchronized void write(int b) {
        if (b == '\n') {
            lines.accept(buf.toString(StandardCharsets.UTF_8));
            buf.reset();
        } else if (b != '\r') {
            buf.write(b);
        }
    }
}
