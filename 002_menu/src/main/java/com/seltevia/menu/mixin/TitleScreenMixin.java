package com.seltevia.menu.mixin;

import com.seltevia.menu.SekaiMenuClient;
import com.seltevia.menu.SekaiSplashes;

import net.minecraft.client.gui.components.SplashRenderer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 타이틀(첫) 화면 polish — 스플래시 교체.
 *
 * init 끝에서 splash 필드를 SekaiSplashes 풀의 라인으로 한 번 치환한다.
 * 나머지 화면 요소는 건드리지 않는다.
 */
@Mixin(TitleScreen.class)
public abstract class TitleScreenMixin extends Screen {
	protected TitleScreenMixin(Component title) { super(title); }

	/** 스플래시를 이미 교체했는지 여부 (교체는 한 번만). */
	@Unique private boolean sekai$splashSwapped;

	/** 바닐라 스플래시 필드 — 교체 대상. */
	@Shadow private SplashRenderer splash;

	/**
	 * TAIL runs after the rest of init, so this assignment is the last write to splash during
	 * init.
	 */
	@Inject(method = "init", at = @At("TAIL"))
	private void sekai$polishTitle(CallbackInfo ci) {
		sekai$swapSplash();
	}

	private void sekai$swapSplash() {
		// The flag is per screen instance, so re-inits keep the same splash. A new TitleScreen
		// picks again.
		if (sekai$splashSwapped) return;
		try {
			splash = new SplashRenderer(Component.literal(SekaiSplashes.pick()));
			sekai$splashSwapped = true;
		} catch (Throwable t) {
			// The flag stays false on failure, so the next init retries the swap.
			SekaiMenuClient.LOGGER.warn("[sekai-menu] splashText swap 실패: {}", t.toString());
		}
	}
}
