package com.seltevia.ui;

import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 키바인드 override 를 강제한다.
 *
 * 3가지 작업:
 *   1) {@code options.narratorHotkey} = false (Ctrl+B 봉인)
 *   2) {@code options.keyDrop} = UNKNOWN (Q 봉인)
 *   3) {@code options.keyInventory} 가 unbound 면 1회 → Key {@code E} 로 복원
 *
 * 멱등성/보호:
 *   marker file ({@value #MIGRATION_MARKER}) 가 config/sekai-ui/ 밑에 없으면
 *   복원 후 marker 생성. marker 가 있으면 즉시 no-op — 이후 사용자가
 *   의도적으로 E 를 unbound 해도 풀어주지 않음.
 */
final class SekaiKeyOverride {

    private static final Logger LOGGER = LoggerFactory.getLogger("sekai-ui/key-override");
    private static final String MIGRATION_MARKER = "inventory-key-restored.flag";

    private SekaiKeyOverride() {}

    /** 호출될 때마다 원상복구. */
    static void enforce(Minecraft mc) {
        if (mc == null) return;
        Options opt = mc.options;
        if (opt == null) return;
        // Ctrl+B
        if (Boolean.TRUE.equals(opt.narratorHotkey().get())) {
            opt.narratorHotkey().set(false);
        }
        // Q
        if (!opt.keyDrop.isUnbound()) {
            // UNKNOWN is what isUnbound tests for, so repeated calls after the first are no-ops.
            opt.keyDrop.setKey(InputConstants.UNKNOWN);
        }
    }

    /**
     * keyInventory 가 unknown 으로 저장돼 있으면 1회 복원. 표준 기본값 KEYSYM(69) = E 로 되돌린다.
     *
     * 마이그레이션은 "keyInventory 가 현재 unbound" 인 경우에만 적용하고, 이후 실행에서는
     * 의도적으로 unbound 로 만들어도 풀어주지 않는다 — marker 파일 존재 여부로 판단.
     */
    static void migrateKeyInventoryOnce(Minecraft mc) {
        if (mc == null) return;
        Options opt = mc.options;
        if (opt == null) return;
        Path marker = markerPath();
        // If markerPath returned null the check never succeeds, so an unbound inventory key is
        // restored on every launch.
        if (marker != null && Files.exists(marker)) {
            return; // 이미 1회 마이그레이션 수행
        }
        if (opt.keyInventory.isUnbound()) {
            // 표준 기본값 (KEYSYM 69) 로 복원
            opt.keyInventory.setKey(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_E));
            // Saved immediately so the restored key persists even if writing the marker below
            // fails.
            opt.save();
            LOGGER.info("[sekai-ui] 과거 stale keyInventory(UNKNOWN) → E 1회 복원 완료");
        }
        // The marker is written whether or not a restore happened, so a first launch with E
        // already bound also retires the migration.
        if (marker != null) {
            try {
                Files.createDirectories(marker.getParent());
                Files.createFile(marker);
            } catch (FileAlreadyExistsException ignored) {
                // 이미 존재 (정상)
            } catch (Exception e) {
                LOGGER.warn("[sekai-ui] keyInventory 마이그레이션 마커 생성 실패(다음 실행 재검사): {}", e.toString());
            }
        }
    }

    private static Path markerPath() {
        try {
            return FabricLoader.getInstance().getConfigDir()
                    .resolve("sekai-ui")
                    .resolve(MIGRATION_MARKER);
        } catch (Exception e) {
            return null;
        }
    }
}
