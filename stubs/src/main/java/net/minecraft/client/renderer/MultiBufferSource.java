/* Stand-in for the host (Minecraft / Fabric), written for this project from what the sekai mods call; not the real class. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.renderer.rendertype.RenderType;

import org.joml.Vector3f;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** Records every four vertices as one quad line: its world-space corners and colour. */
    class BufferSource implements MultiBufferSource {
        private final List<String> quads = new ArrayList<>();

        public List<String> quads() {
            return quads;
        }

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return new VertexConsumer() {
                private final List<Vector3f> corners = new ArrayList<>();

                @Override
                public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
                    corners.add(pose.pose().transformPosition(new Vector3f(x, y, z)));
                    return this;
                }

                // Unlike the real consumer, which sets the current vertex's colour, this only
                // writes a line once four corners are held; earlier colours and every light value
                // are dropped.
                @Override
                public VertexConsumer setColor(int argb) {
                    if (corners.size() == 4) {
                        StringBuilder line = new StringBuilder("quad " + type.name());
                        for (Vector3f c : corners) line.append(String.format(Locale.ROOT, " %.2f,%.2f,%.2f", c.x, c.y, c.z));
                        quads.add(line.append(String.format(" #%08X", argb)).toString());
                        corners.clear();
                    }
                    return this;
                }

                @Override
                public VertexConsumer setLight(int packedLight) {
                    return this;
                }
            };
        }
    }
}
