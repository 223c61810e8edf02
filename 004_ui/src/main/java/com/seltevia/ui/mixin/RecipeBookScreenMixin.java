package com.seltevia.ui.mixin;

import net.minecraft.client.gui.screens.inventory.AbstractRecipeBookScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 플레이어 인벤토리의 "레시피북" 버튼을 제거한다.
 *
 * <p>비활성이 아니라 제거 — initButton() 을 통째로 막아 버튼을 아예 붙이지 않는다.
 * onRecipeBookButtonClick() 도 같이 막아, 다른 경로로 레시피북이 열리지 않게 한다.
 */
@Mixin(AbstractRecipeBookScreen.class)
public abstract class RecipeBookScreenMixin {

    @Inject(method = "initButton()V", at = @At("HEAD"), cancellable = true)
    private void sekai$noRecipeBookButton(CallbackInfo ci) {
        // 플레이어 인벤토리(InventoryScreen)에서만 레시피북 버튼 제거.
        if (!((Object) this instanceof InventoryScreen)) return;
        // Cancelling at HEAD skips the whole method, so no recipe book button is added; other
        // recipe book screens keep theirs.
        ci.cancel();
    }

    @Inject(method = "onRecipeBookButtonClick()V", at = @At("HEAD"), cancellable = true)
    private void sekai$noRecipeBookToggle(CallbackInfo ci) {
        if (!((Object) this instanceof InventoryScreen)) return;
        // Also blocks toggling the recipe book from any other caller on the player inventory.
        ci.cancel();
    }
}
