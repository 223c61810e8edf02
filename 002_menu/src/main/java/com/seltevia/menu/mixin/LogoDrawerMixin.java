package com.seltevia.menu.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.LogoRenderer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * [MINECRAFT 로고] → [2D세카이 로고] 치환.
 *
 * assets/minecraft/textures/gui/title/sekai_logo.png (512x128)를 256x44 크기로 그린다.
 *
 * Fail-soft: 텍스처가 없거나 확인에 실패하면 바닐라 로고 렌더 그대로 진행.
 */
@Mixin(LogoRenderer.class)
public abstract class LogoDrawerMixin {

	/** 치환할 로고 텍스처. */
	private static final Identifier SEKAI_LOGO_ID = Identifier.fromNamespaceAndPath(
			"minecraft", "textures/gui/title/sekai_logo.png");

	/** 로고 텍스처 픽셀 크기와 화면 렌더 크기. */
	private static final int LOGO_TEX_W = 512;
	private static final int LOGO_TEX_H = 128;
	private static final int LOGO_RENDER_W = 256;
	private static final int LOGO_RENDER_H = 44;

	/** true면 페이드와 무관하게 로고를 불투명하게 그린다. */
	@Shadow @Final private boolean keepLogoThroughFade;

	/**
	 * extractRenderState HEAD @Inject.
	 * 로고 텍스처가 있으면 직접 블릿하고 원본 렌더를 취소한다.
	 * 없으면 원본 렌더 그대로 진행.
	 */
	@Inject(method = "extractRenderState("
			+ "Lnet/minecraft/client/gui/GuiGraphicsExtractor;"
			+ "IFI)V",
			at = @At("HEAD"),
			cancellable = true)
	private void sekai$replaceLogo(
			final GuiGraphicsExtractor ctx,
			final int screenWidth,
			final float fadeAlpha,
			final int yOffset,
			final CallbackInfo ci) {

		// 리소스 부재/확인 실패 시 fail-soft (원본 동작 폴백).
		if (!sekai$logoAvailable()) {
			// Returning without cancel lets the vanilla logo draw as usual.
			return;
		}

		// 폭 256 로고를 화면 가운데 정렬.
		final int x = screenWidth / 2 - 128;
		// fadeAlpha acts as the alpha unless keepLogoThroughFade forces full opacity.
		final float alpha = this.keepLogoThroughFade ? 1f : fadeAlpha;

		ctx.blit(
				RenderPipelines.GUI_TEXTURED,
				SEKAI_LOGO_ID,
				x,           // x
				yOffset,     // y (원본 yOffset 그대로)
				0,           // u
				0,           // v
				LOGO_RENDER_W,   // renderW (256)
				LOGO_RENDER_H,   // renderH (44)
				LOGO_TEX_W,      // regionW (텍스처 전체 512px)
				LOGO_TEX_H,      // regionH (텍스처 전체 128px)
				LOGO_TEX_W,      // texW (512px)
				LOGO_TEX_H,      // texH (128px)
				ARGB.white(alpha));

		// Cancelled only after the blit, so vanilla drawing is skipped only when the custom logo
		// was drawn.
		ci.cancel(); // 원본 로고 렌더 스킵
	}

	/**
	 * 로고 텍스처(assets/minecraft/textures/gui/title/sekai_logo.png) 존재 여부 판정.
	 * 클라이언트 미초기화나 예외 시 false (원본 폴백).
	 */
	@Unique
	private static boolean sekai$logoAvailable() {
		try {
			Minecraft mc = Minecraft.getInstance();
			// Null when called before the client instance exists.
			if (mc == null) return false;
			// This lookup runs on every logo render, not once.
			return mc.getResourceManager().getResource(SEKAI_LOGO_ID).isPresent();
		} catch (Exception e) {
			return false; // 어떤 예외든 폴백 (원본 렌더 보장)
		}
	}
}
