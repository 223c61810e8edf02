/*
 * Shows a three-tab RPG screen (class advancement, a job skill tree with a four-slot bind bar, and
 * per-profession life skill trees) and forwards every player action to a backend through the relay
 * instead of changing state locally. On open it wires the widget callbacks, then fetches the
 * catalog and, once that returns, the player state. Each response is queued onto the client thread
 * with Minecraft.execute before any field is touched. applyCatalog keeps the raw skill arrays so
 * that applyState can rebuild both trees whenever class, level or learned skills change. Actions
 * are posted as intents, and on success the state is fetched again. A left press inside a tree
 * viewport starts a pan-or-click sequence that extractRenderState and mouseReleased finish.
 */
package com.seltevia.ui;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seltevia.ui.widget.SekaiButton;
import com.seltevia.ui.widget.SekaiClassTabPanel;
import com.seltevia.ui.widget.SekaiPanel;
import com.seltevia.ui.widget.SekaiRadialSkillTree;
import com.seltevia.ui.widget.SekaiRoundPanel;
import com.seltevia.ui.widget.SekaiRpgHeaderBanner;
import com.seltevia.ui.widget.SekaiRpgLayout;
import com.seltevia.ui.widget.SekaiSkillBindBar;
import com.seltevia.ui.widget.SekaiSkillNode;
import com.seltevia.ui.widget.SekaiSkillNodeSprite;
import com.seltevia.ui.widget.SekaiWidgetColors;
import com.seltevia.uikit.SekaiPalette;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 세카이 RPG 전용 화면입니다.
 * <p>
 * 직업 선택·전직(1차/2차/3차), 직업 스킬트리와 스킬 바인딩, 생활 직업(광부·나무꾼·낚시꾼·농사꾼)별 스킬트리를
 * 표시합니다. 이 화면은 표시와 의도 전송만 하며, 데이터는 {@link SekaiHudRelay} 런처 세션 경로로 주고받습니다.
 */
public final class SekaiRpgScreen extends Screen {
    private static final Logger LOGGER = LoggerFactory.getLogger("sekai-ui/rpg");

    /**
     * May be null; init and sendIntent check it and the session before any request. fetchState has
     * no check of its own because it is only reached after one of those checks passed.
     */
    private final SekaiHudRelay relay;

    /** 상단 3탭: 전직(직업 선택·전직) / 스킬(직업 스킬트리) / 생활(생활스킬 투자). */
    private enum Tab {
        CLASS,
        SKILL,
        LIFE
    }

    /**
     * The tab also feeds SekaiRpgLayout.of, so a change must go through switchTab, which
     * recomputes the layout and reapplies the tree and button bounds.
     */
    private Tab tab = Tab.CLASS;
    /**
     * The three buttons are created in init, so applyTabBounds and rendering need init to have run
     * first.
     */
    private SekaiButton classTabBtn;
    private SekaiButton skillTabBtn;
    private SekaiButton lifeTabBtn;
    /**
     * Reports a chosen id together with its stage; init maps FIRST, ADVANCED and TERTIARY to the
     * three matching intents.
     */
    private final SekaiClassTabPanel classPanel = new SekaiClassTabPanel();

    /** 스킬 탭 방사형 스킬트리(직업 스킬). */
    private final SekaiRadialSkillTree skillTree = new SekaiRadialSkillTree();
    /** 스킬 하단 1~4번 스킬 바인딩 바 + 스킬 선택 피커. */
    private final SekaiSkillBindBar bindBar = new SekaiSkillBindBar();
    /** 생활 탭 방사형 스킬트리(professionSkills에서 로드, 선택된 전문직업의 스킬만 표시). */
    private final SekaiRadialSkillTree lifeTree = new SekaiRadialSkillTree();

    /**
     * Null until init; extractRenderState also rebuilds it whenever the stored width or height no
     * longer matches the screen.
     */
    private SekaiRpgLayout layout;
    /**
     * True from a left press inside a tree viewport until the matching left release; while true,
     * each frame measures mouse movement for panning.
     */
    private boolean panning = false;
    private double lastDragX;
    private double lastDragY;
    // 노드 클릭(=스킬 배우기)과 패닝을 한 마우스 시퀀스에서 구분한다.
    // 누름~뗌 사이 이동량이 DRAG_THRESHOLD를 넘으면 패닝, 아니면 클릭으로 판정한다.
    private double pressX;
    private double pressY;
    /**
     * Set once the mouse leaves the DRAG_THRESHOLD box around the press point, and it stays set
     * until release. Moving back near the press point does not turn the drag into a click again.
     */
    private boolean dragMoved = false;
    /**
     * Compared per axis with a strict greater-than. Pressing at (100,100) and moving to (104,103)
     * is still a click, while moving to (105,100) becomes a drag.
     */
    private static final double DRAG_THRESHOLD = 4.0;
    /**
     * Kept as one instance so the object cleared in removed() is the same one registered in
     * init().
     */
    private final BiConsumer<String, String> pushConsumer = this::onPush;

    /**
     * Drawn at the bottom every frame and overwritten by fetch failures, intent progress and
     * results, and parse errors.
     */
    private String statusLine = "RPG 정보를 불러오는 중…";

    // --- 서버(/api/minecraft/launcher/hud/rpg/catalog · /api/minecraft/launcher/hud/rpg) 데이터 ---

    /** 1차→전직 해금 레벨(카탈로그 advanceUnlockLevel). */
    private int advanceUnlockLevel = 45;
    /** 전직→3차 전직 해금 레벨(카탈로그 tertiaryUnlockLevel). */
    private int tertiaryUnlockLevel = 70;
    /**
     * Insertion order follows the catalog's classes array; the map is passed to the class panel
     * and also backs classLabel.
     */
    private final Map<String, String> classCatalog = new LinkedHashMap<>(); // id → 1차직업명
    /** 상위(2차) 직업 전체 카탈로그 — id/표시명/기반 1차. */
    private final List<AdvancedDef> advancedCatalog = new ArrayList<>();
    /** 3차 직업 전체 카탈로그 — id/표시명/기반 직업. */
    private final List<TertiaryDef> tertiaryCatalog = new ArrayList<>();

    /**
     * Set from each state response, and a missing field means false. When false, applyState stops
     * early after clearing learned skills, so the class and level fields keep their earlier
     * values.
     */
    private boolean hasMcLink = false;
    /**
     * Null means no class is chosen; the skill tab, bind bar clicks, tree scrolling and the class
     * filter in applySkillCatalog all check it.
     */
    private String rpgClass;
    private String advancedClass;
    /** 3차 직업. null=미전직. */
    private String tertiaryClass;
    /**
     * Level, points and experience are replaced on every linked state response, and each is reset
     * to these same defaults when the response lacks it.
     */
    private int level = 1;
    private int statPoints = 0;
    private int skillPoints = 0;
    private long expInLevel = 0;
    /**
     * applyState keeps this at least 1, even when the response sends 0 or a negative number.
     */
    private long expForLevel = 1;
    /** 습득한 스킬 — 스킬ID → 레벨(1~maxLevel). */
    private final Map<String, Integer> learnedSkills = new HashMap<>();

    // 백엔드 /catalog의 skills + /state 갱신 시 rebuild용 원본
    private JsonArray rawSkills;

    /**
     * Keys follow the order in which professions first occur in the catalog's professionSkills
     * array; this order drives the profession bar and the default activeProfession.
     */
    private final Map<String, String> professionLabels = new LinkedHashMap<>(); // 전문직업ID → 표시명
    /**
     * Set to the first profession only while still null, so a selection made earlier survives
     * catalog reloads; profession bar clicks change it.
     */
    private String activeProfession;                                            // 현재 선택된 전문직업ID
    private final Map<String, Integer> professionLevels = new HashMap<>();      // 전문직업ID → 레벨
    private final Map<String, Integer> professionSp = new HashMap<>();          // 전문직업ID → 스킬포인트
    /**
     * Keys join the profession and the skill id with a pipe. applyProfessionTreeState strips the
     * prefix, so with MINING active the key "MINING|x" becomes "x" and other professions' keys are
     * skipped.
     */
    private final Map<String, Integer> learnedProfessionSkills = new HashMap<>(); // "PROF|skillId" → level

    // 3차 직업 한 건: id/표시명/기반 직업
    private record TertiaryDef(String id, String displayName, String base) {}

    // 2차 직업 한 건: id, 표시명, 기반 1차 직업
    private record AdvancedDef(String id, String displayName, String base) {}

    // 전문직업 ID → 한글 라벨(광부·나무꾼·낚시꾼·농사꾼). 없는 ID는 그대로 표시한다.
    private static final Map<String, String> PROFESSION_KO = Map.of(
            "MINING", "광부",
            "FORAGING", "나무꾼",
            "FISHING", "낚시꾼",
            "FARMING", "농사꾼");

    /**
     * Height reserved above the life tree for the profession bar. Its 18-pixel buttons start 2
     * pixels below contentTop, which leaves a 2-pixel gap above the tree.
     */
    private static final int PROFESSION_BAR_H = 22;

    /**
     * The relay may be null; in that case init only sets a status message.
     */
    public SekaiRpgScreen(SekaiHudRelay relay) {
        super(Component.literal("2D세카이 RPG"));
        this.relay = relay;
    }

    /**
     * Returning false keeps the game running while the screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return true;
    }

    /**
     * The layout is computed before the buttons so their bounds can be applied right after they
     * exist, and the tree click, panel select and bind callbacks all turn into intents. The state
     * fetch is chained after the catalog response whether or not it succeeded. The state is
     * therefore applied after the catalog is parsed, and a failed catalog still lets the state
     * show.
     */
    @Override
    protected void init() {
        recomputeLayout();
        classTabBtn = new SekaiButton(Component.literal("전직"), () -> switchTab(Tab.CLASS));
        skillTabBtn = new SekaiButton(Component.literal("스킬"), () -> switchTab(Tab.SKILL));
        lifeTabBtn = new SekaiButton(Component.literal("생활"), () -> switchTab(Tab.LIFE));
        applyTabBounds();
        applySkillTreeBounds();
        skillTree.onClick(node -> learnSkill(node.id));
        lifeTree.onClick(node -> learnProfessionSkill(node.id));
        classPanel.onSelect((id, stage) -> {
            switch (stage) {
                case FIRST -> selectClass(id);
                case ADVANCED -> advanceClass(id);
                case TERTIARY -> transferTertiary(id);
            }
        });
        bindBar.onBind(this::bindSkillToSlot);
        SekaiHudPush.setConsumer(pushConsumer);

        if (relay != null && relay.hasSession()) {
            // The callback's work is queued with Minecraft.execute so that fields change and
            // follow-up requests start on the client thread.
            relay.fetchJson("/api/minecraft/launcher/hud/rpg/catalog", (ok, body) ->
                    Minecraft.getInstance().execute(() -> {
                        if (ok) applyCatalog(body);
                        fetchState();
                    }));
        } else {
            // No request is sent in this case, so the screen keeps its defaults and shows only
            // this message.
            statusLine = "런처 세션이 없어 RPG 정보를 표시할 수 없습니다. (dev/런처 미경유)";
        }
    }

    /** 화면 크기와 현재 탭으로 레이아웃을 다시 계산한다. */
    private void recomputeLayout() {
        // The third argument is true only on the skill tab, so the layout must be rebuilt on every
        // tab switch as well as on resize.
        layout = SekaiRpgLayout.of(width, height, tab == Tab.SKILL);
    }

    /** 콘텐츠 영역에 맞춰 직업/생활 스킬트리 뷰포트를 갱신한다. 생활 트리는 전문직업 상단바 아래에서 시작한다. */
    private void applySkillTreeBounds() {
        // The job tree fills the whole content area.
        skillTree.bounds(layout.contentX1(), layout.contentTop(),
                layout.contentW(), layout.contentBottom() - layout.contentTop());
        // The life tree starts below the profession bar. With contentTop 40 and contentBottom 200
        // it begins at 62 with height 138; with contentBottom 70 the height would be 8, so it is
        // raised to 20.
        int lifeTop = layout.contentTop() + PROFESSION_BAR_H;
        lifeTree.bounds(layout.contentX1(), lifeTop, layout.contentW(),
                Math.max(20, layout.contentBottom() - lifeTop));
    }

    /** 탭 버튼 3개의 위치를 레이아웃에 맞춘다. */
    private void applyTabBounds() {
        // Each segTabRect call returns x, y, width and height. Indexes 0, 1 and 2 match tabIndex,
        // so the underline lands on the right button.
        int[] cr = layout.segTabRect(0);
        classTabBtn.bounds(cr[0], cr[1], cr[2], cr[3]);
        int[] sr = layout.segTabRect(1);
        skillTabBtn.bounds(sr[0], sr[1], sr[2], sr[3]);
        int[] lr = layout.segTabRect(2);
        lifeTabBtn.bounds(lr[0], lr[1], lr[2], lr[3]);
    }

    private void switchTab(Tab next) {
        tab = next;
        bindBar.closePicker(); // 탭 전환 시 열린 스킬 피커를 닫는다.
        // The layout comes first because both bounds methods read it.
        recomputeLayout();
        applySkillTreeBounds();
        applyTabBounds();
    }

    /**
     * Called only after a session check; on failure the response body itself becomes the status
     * line.
     */
    private void fetchState() {
        relay.fetchJson("/api/minecraft/launcher/hud/rpg", (ok, body) ->
                Minecraft.getInstance().execute(() -> {
                    if (ok) applyState(body);
                    else statusLine = body;
                }));
    }

    @Override
    public void removed() {
        // The push consumer is cleared before super.removed(), and SekaiSkillNodeSprite.close()
        // runs on every removal.
        SekaiHudPush.clearConsumer(pushConsumer);
        SekaiSkillNodeSprite.close();
        super.removed();
    }

    /**
     * All three catalogs are cleared first, so a parse failure leaves whatever was read before the
     * error. The unlock levels fall back to 45 and 70. The classes, advancedClasses and skills
     * arrays are required, and a missing one ends parsing in the catch; tertiaryClasses and
     * professionSkills are optional.
     */
    private void applyCatalog(String json) {
        classCatalog.clear();
        advancedCatalog.clear();
        tertiaryCatalog.clear();
        try {
            JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
            this.advanceUnlockLevel = obj.has("advanceUnlockLevel") ? obj.get("advanceUnlockLevel").getAsInt() : 45;
            this.tertiaryUnlockLevel = obj.has("tertiaryUnlockLevel") ? obj.get("tertiaryUnlockLevel").getAsInt() : 70;
            for (JsonElement el : obj.getAsJsonArray("classes")) {
                JsonObject c = el.getAsJsonObject();
                classCatalog.put(c.get("id").getAsString(), c.get("displayName").getAsString());
            }
            for (JsonElement el : obj.getAsJsonArray("advancedClasses")) {
                JsonObject a = el.getAsJsonObject();
                advancedCatalog.add(new AdvancedDef(a.get("id").getAsString(), a.get("displayName").getAsString(),
                        a.get("base").getAsString()));
            }
            if (obj.has("tertiaryClasses")) {
                for (JsonElement el : obj.getAsJsonArray("tertiaryClasses")) {
                    JsonObject t = el.getAsJsonObject();
                    tertiaryCatalog.add(new TertiaryDef(t.get("id").getAsString(), t.get("displayName").getAsString(),
                            t.get("base").getAsString()));
                }
            }
            // Kept for applyState, which rebuilds the tree from it after every state change. When
            // the screen first opens, rpgClass is still null here, so the class filter lets every
            // skill through while skills needing an advanced or third class are dropped.
            this.rawSkills = obj.getAsJsonArray("skills");
            applySkillCatalog(rawSkills);

            // 생활 탭 전문직업 스킬 카탈로그 — 전문직업별 라벨을 모으고 첫 직업을 기본 선택
            professionLabels.clear();
            // Without a professionSkills array the labels stay empty, so the life tab shows its
            // placeholder and ignores scrolling.
            if (obj.has("professionSkills") && obj.get("professionSkills").isJsonArray()) {
                this.rawProfessionSkills = obj.getAsJsonArray("professionSkills");
                for (JsonElement el : rawProfessionSkills) {
                    JsonObject s = el.getAsJsonObject();
                    String prof = s.get("profession").getAsString();
                    // Only the first occurrence of each profession adds a label; ids missing from
                    // PROFESSION_KO are shown unchanged.
                    professionLabels.computeIfAbsent(prof, p -> PROFESSION_KO.getOrDefault(p, p));
                }
                if (activeProfession == null && !professionLabels.isEmpty()) {
                    activeProfession = professionLabels.keySet().iterator().next();
                }
                // Builds the life tree for the selected profession right away.
                applyProfessionCatalog();
            }
        } catch (Exception e) {
            LOGGER.warn("[sekai-ui] RPG 카탈로그 파싱 실패: {}", e.toString());
            statusLine = "RPG 카탈로그를 해석하지 못했습니다.";
        }
    }

    /**
     * Null until a catalog carrying professionSkills is parsed; applyProfessionCatalog returns
     * without change while it is null.
     */
    private JsonArray rawProfessionSkills;

    /** 선택된 전문직업의 스킬만 골라 생활 트리 카탈로그를 구성한다. */
    private void applyProfessionCatalog() {
        // Needs both the raw array and a selected profession; if either is null, the life tree
        // stays as it was.
        if (rawProfessionSkills == null || activeProfession == null) return;
        List<SekaiSkillNode> nodes = new ArrayList<>();
        for (JsonElement el : rawProfessionSkills) {
            JsonObject s = el.getAsJsonObject();
            // Only skills of the active profession are kept.
            if (!activeProfession.equals(s.get("profession").getAsString())) continue;
            String branch = s.has("branch") && !s.get("branch").isJsonNull()
                    ? s.get("branch").getAsString() : null;
            String prereq = s.has("prerequisiteId") && !s.get("prerequisiteId").isJsonNull()
                    ? s.get("prerequisiteId").getAsString() : null;
            // Defaults differ from job skills: maxLevel falls back to 1 rather than 5, and every
            // life skill is typed PASSIVE whatever the catalog says.
            nodes.add(SekaiSkillNode.of(
                    s.get("id").getAsString(), s.get("displayName").getAsString(),
                    branch,
                    s.has("tier") ? s.get("tier").getAsInt() : 1,
                    s.has("maxLevel") ? s.get("maxLevel").getAsInt() : 1,
                    s.has("requiredLevel") ? s.get("requiredLevel").getAsInt() : 1,
                    prereq,
                    s.has("prerequisiteLevel") ? s.get("prerequisiteLevel").getAsInt() : 1,
                    "PASSIVE",
                    s.has("description") ? s.get("description").getAsString() : ""));
        }
        // The catalog is set before the state so that levels and SP are applied to the new nodes.
        lifeTree.setCatalog(nodes);
        applyProfessionTreeState();
    }

    /** 생활 스킬 트리에 현재 activeProfession의 스킬 레벨/SP 상태를 반영한다. */
    private void applyProfessionTreeState() {
        if (activeProfession == null) return;
        // Builds a map keyed by bare skill id for the active profession; a profession missing from
        // the state gets 0 SP and level 0.
        Map<String, Integer> learned = new HashMap<>();
        String prefix = activeProfession + "|";
        for (Map.Entry<String, Integer> e : learnedProfessionSkills.entrySet()) {
            if (e.getKey().startsWith(prefix)) {
                learned.put(e.getKey().substring(prefix.length()), e.getValue());
            }
        }
        lifeTree.applyState(learned, professionSp.getOrDefault(activeProfession, 0),
                professionLevels.getOrDefault(activeProfession, 0));
    }

    /**
     * 직업(classes 배열) + 전직(requiredAdvanced) + 3차전직(requiredTertiary)으로 필터해
     * 트리 카탈로그 + 바인딩 바 캐시를 구축합니다.
     */
    private void applySkillCatalog(JsonArray skills) {
        // Three filters run in order: class, then advanced class, then third class. A skill
        // without a classes array passes the class filter for any class, and when rpgClass is null
        // that filter is skipped entirely.
        List<SekaiSkillNode> nodes = new ArrayList<>();
        for (JsonElement el : skills) {
            JsonObject s = el.getAsJsonObject();
            // classes 배열로 직업 필터 — 현재 직업이 포함된 스킬만 포함
            if (rpgClass != null && s.has("classes")) {
                boolean match = false;
                for (JsonElement c : s.getAsJsonArray("classes")) {
                    if (rpgClass.equals(c.getAsString())) { match = true; break; }
                }
                if (!match) continue;
            }
            // 전직 게이트 — requiredAdvanced 있으면 해당 전직에서만 표시
            if (s.has("requiredAdvanced") && !s.get("requiredAdvanced").isJsonNull()) {
                String reqAdv = s.get("requiredAdvanced").getAsString();
                // A skill requiring advanced class A is dropped when no advanced class is set or
                // the set one differs, even if it passed the class filter. A JSON null requirement
                // counts as none.
                if (advancedClass == null || !advancedClass.equals(reqAdv)) continue;
            }
            // 3차전직 게이트 — requiredTertiary 있으면 해당 3차전직에서만 표시
            if (s.has("requiredTertiary") && !s.get("requiredTertiary").isJsonNull()) {
                String reqTer = s.get("requiredTertiary").getAsString();
                if (tertiaryClass == null || !tertiaryClass.equals(reqTer)) continue;
            }

            String branch = s.has("branch") && !s.get("branch").isJsonNull()
                    ? s.get("branch").getAsString() : null;
            String prereq = s.has("prerequisiteId") && !s.get("prerequisiteId").isJsonNull()
                    ? s.get("prerequisiteId").getAsString() : null;
            String skillId = s.get("id").getAsString();
            String displayName = s.get("displayName").getAsString();
            String skillType = s.has("skillType") ? s.get("skillType").getAsString() : "ACTIVE";
            // The type and name maps are filled only for skills that pass all filters.
            skillTypeById.put(skillId, skillType);   // 바인딩 바 피커용 메타데이터
            skillNameById.put(skillId, displayName);

            nodes.add(SekaiSkillNode.of(
                    skillId,
                    displayName,
                    branch,
                    s.has("tier") ? s.get("tier").getAsInt() : 1,
                    s.has("maxLevel") ? s.get("maxLevel").getAsInt() : 5,
                    s.has("requiredLevel") ? s.get("requiredLevel").getAsInt() : 1,
                    prereq,
                    s.has("prerequisiteLevel") ? s.get("prerequisiteLevel").getAsInt() : 1,
                    skillType,
                    s.has("description") ? s.get("description").getAsString() : ""
            ));
        }
        // The new catalog is set before the learned levels, SP and level are applied; then the
        // bind bar gets the refreshed maps.
        skillTree.setCatalog(nodes);
        skillTree.applyState(learnedSkills, skillPoints, level);
        syncBindBarData();
    }

    /** 바인딩 바에 배정 정보 + 스킬 정보를 동기화합니다. */
    private void syncBindBarData() {
        // Passes the binding, learned, type and name maps together so the bar and its picker read
        // the same data.
        bindBar.setData(skillBindings, learnedSkills, skillTypeById, skillNameById);
    }

    // 스킬 단축키 바인딩 — 슬롯→스킬ID 맵 + 피커용 스킬 메타데이터
    private final Map<Integer, String> skillBindings = new HashMap<>();
    private final Map<String, String> skillTypeById = new HashMap<>();   // 스킬ID → PASSIVE/BUFF/ACTIVE
    private final Map<String, String> skillNameById = new HashMap<>();   // 스킬ID → 표시명

    /**
     * Learned skills are cleared before parsing, so a parse failure leaves them empty. An unlinked
     * account rebuilds the class panel and returns early. Otherwise every field is re-read,
     * missing numbers reset to defaults, and both trees are rebuilt. The class panel is rebuilt at
     * the end whether parsing succeeded or not.
     */
    private void applyState(String json) {
        learnedSkills.clear();
        try {
            JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
            hasMcLink = obj.has("hasMcLink") && obj.get("hasMcLink").getAsBoolean();
            if (!hasMcLink) {
                statusLine = "MC 계정이 연동되지 않았습니다.";
                rebuildClassPanel();
                return;
            }
            rpgClass = obj.has("rpgClass") && !obj.get("rpgClass").isJsonNull()
                    ? obj.get("rpgClass").getAsString() : null;
            advancedClass = obj.has("advancedClass") && !obj.get("advancedClass").isJsonNull()
                    ? obj.get("advancedClass").getAsString() : null;
            tertiaryClass = obj.has("tertiaryClass") && !obj.get("tertiaryClass").isJsonNull()
                    ? obj.get("tertiaryClass").getAsString() : null;
            level = obj.has("level") ? obj.get("level").getAsInt() : 1;
            statPoints = obj.has("statPoints") ? obj.get("statPoints").getAsInt() : 0;
            skillPoints = obj.has("skillPoints") ? obj.get("skillPoints").getAsInt() : 0;
            expInLevel = obj.has("expInLevel") ? obj.get("expInLevel").getAsLong() : 0;
            // For example, an expForLevel of 0 becomes 1.
            expForLevel = obj.has("expForLevel") ? Math.max(1, obj.get("expForLevel").getAsLong()) : 1;
            if (obj.has("skills")) {
                for (JsonElement el : obj.getAsJsonArray("skills")) {
                    JsonObject s = el.getAsJsonObject();
                    // Each entry needs skillId and level; a repeated skillId keeps the later
                    // level.
                    learnedSkills.put(s.get("skillId").getAsString(), s.get("level").getAsInt());
                }
            }
            // 스킬 단축키 배정 복원(슬롯 1~4)
            skillBindings.clear();
            if (obj.has("skillBindings")) {
                for (JsonElement el : obj.getAsJsonArray("skillBindings")) {
                    JsonObject b = el.getAsJsonObject();
                    int slot = b.get("slot").getAsInt();
                    // Only slots 1 to 4 are kept, so slot 0 or 5 is dropped; a repeated slot keeps
                    // the later skill id.
                    if (slot >= 1 && slot <= 4) {
                        skillBindings.put(slot, b.get("skillId").getAsString());
                    }
                }
            }
            // 전문직업 상태 복원(레벨/SP/배운 스킬)
            professionLevels.clear();
            professionSp.clear();
            if (obj.has("professions")) {
                for (JsonElement el : obj.getAsJsonArray("professions")) {
                    JsonObject p = el.getAsJsonObject();
                    String name = p.get("name").getAsString();
                    // Profession names key both maps; a missing level or skillPoints field counts
                    // as 0.
                    professionLevels.put(name, p.has("level") ? p.get("level").getAsInt() : 0);
                    professionSp.put(name, p.has("skillPoints") ? p.get("skillPoints").getAsInt() : 0);
                }
            }
            learnedProfessionSkills.clear();
            if (obj.has("professionSkills")) {
                for (JsonElement el : obj.getAsJsonArray("professionSkills")) {
                    JsonObject s = el.getAsJsonObject();
                    // Stored under "profession|skillId", the same form that
                    // applyProfessionTreeState splits.
                    learnedProfessionSkills.put(
                            s.get("profession").getAsString() + "|" + s.get("skillId").getAsString(),
                            s.get("level").getAsInt());
                }
            }
            // With class label "L", level 12 and 3 SP, the line reads "L Lv 12 · SP 3"; a class
            // missing from the catalog shows its raw id.
            statusLine = rpgClass == null
                    ? "클래스를 선택하세요 (전직 탭)"
                    : classLabel(rpgClass) + " Lv " + level + " · SP " + skillPoints;

            // The whole job catalog is rebuilt because the class filters depend on the class
            // fields just read.
            if (rawSkills != null) {
                applySkillCatalog(rawSkills);
            } else {
                // 카탈로그 미로드 시 상태만 갱신
                skillTree.applyState(learnedSkills, skillPoints, level);
                syncBindBarData();
            }
            // Rebuilds the life tree so that profession levels, SP and learned skills show at
            // once.
            if (rawProfessionSkills != null) applyProfessionCatalog();
        } catch (Exception e) {
            LOGGER.warn("[sekai-ui] RPG 상태 파싱 실패: {}", e.toString());
            statusLine = "RPG 상태를 해석하지 못했습니다.";
        }
        // Runs after success and after a parse failure alike.
        rebuildClassPanel();
    }

    /** 전직/3차 패널을 현재 상태로 재구성합니다. */
    private void rebuildClassPanel() {
        // Copies the screen's records into the panel's own record types. The three label functions
        // let the panel show names with the same id fallback this screen uses.
        List<SekaiClassTabPanel.AdvancedDef> adv = new ArrayList<>();
        for (AdvancedDef a : advancedCatalog) {
            adv.add(new SekaiClassTabPanel.AdvancedDef(a.id(), a.displayName(), a.base()));
        }
        List<SekaiClassTabPanel.TertiaryDef> ter = new ArrayList<>();
        for (TertiaryDef t : tertiaryCatalog) {
            ter.add(new SekaiClassTabPanel.TertiaryDef(t.id(), t.displayName(), t.base()));
        }
        classPanel.setData(hasMcLink, rpgClass, advancedClass, tertiaryClass, level,
                advanceUnlockLevel, tertiaryUnlockLevel,
                classCatalog, adv, ter,
                this::classLabel, this::advancedLabel, this::tertiaryLabel);
    }

    // --- inbound push ---

    private void onPush(String type, String json) {
        // 푸시 수신 시 별도 처리 없음
    }

    // ============================================================
    // RPG 변경 요청 — 백엔드 /api/minecraft/launcher/hud/rpg/intent
    // ============================================================

    /** intent마다 붙이는 일회용 nonce(시간 + 식별 해시의 16진). */
    private static String nonce() {
        // Joins the hex nanoTime with the hex identity hash of a freshly allocated object, giving
        // a new string on each call.
        return Long.toHexString(System.nanoTime()) + Integer.toHexString(System.identityHashCode(new Object()));
    }

    /** 1차 직업 선택 intent 전송. */
    private void selectClass(String classId) {
        // Each intent helper wraps its single id in a one-key payload and hands it to sendIntent.
        sendIntent("select_class", jsonOf("rpgClass", classId));
    }

    /** 전직(1차→2차) intent 전송. */
    private void advanceClass(String advancedId) {
        sendIntent("advance_class", jsonOf("advancedClass", advancedId));
    }

    /** 3차전직(2차→3차) intent 전송. */
    private void transferTertiary(String tertiaryId) {
        sendIntent("transfer_tertiary", jsonOf("tertiaryClass", tertiaryId));
    }

    /** 스킬 습득/랭크업 intent 전송. */
    private void learnSkill(String skillId) {
        sendIntent("learn_skill", jsonOf("skillId", skillId));
    }

    /** 전문직업 스킬 습득/투자 intent 전송. */
    private void learnProfessionSkill(String skillId) {
        sendIntent("learn_profession_skill", jsonOf("skillId", skillId));
    }

    /** 1~4번 슬롯 스킬 바인딩 — skillId가 null이면 해제. */
    private void bindSkillToSlot(int slot, String skillId) {
        // Unbinding still sends the key, with an explicit JSON null, giving a payload such as
        // {"slot":2,"skillId":null} instead of omitting skillId.
        JsonObject payload = new JsonObject();
        payload.addProperty("slot", slot);
        if (skillId != null) payload.addProperty("skillId", skillId);
        else payload.add("skillId", JsonNull.INSTANCE);
        sendIntent("bind_skill", payload);
    }

    /**
     * Builds a one-property object; for example, jsonOf("skillId", "s") gives {"skillId":"s"}.
     */
    private static JsonObject jsonOf(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    /** intent 전송 — 성공 시 fetchState로 권위 상태를 다시 받아 화면을 갱신한다. */
    private void sendIntent(String type, JsonObject payload) {
        // Without a session nothing is sent and only the status line changes.
        if (relay == null || !relay.hasSession()) {
            statusLine = "런처 세션이 없어 조작을 처리할 수 없습니다.";
            return;
        }
        LOGGER.info("[sekai-ui] RPG intent type={} payload={}", type, payload);
        // The posted body has the form {"type":...,"nonce":...,"payload":{...}}.
        JsonObject intent = new JsonObject();
        intent.addProperty("type", type);
        intent.addProperty("nonce", nonce());
        intent.add("payload", payload);
        // Shown until the response arrives.
        statusLine = "요청 처리 중…";
        relay.postJson("/api/minecraft/launcher/hud/rpg/intent", intent.toString(), (ok, resp) ->
                Minecraft.getInstance().execute(() -> {
                    // On success the screen shows the body's message or a generic text and
                    // refetches state, so it only reflects the server's result. On failure it
                    // shows the response text and keeps the current state.
                    statusLine = ok ? extractMessage(ok, resp) : resp;
                    if (ok) fetchState();
                }));
    }

    private static String extractMessage(boolean ok, String resp) {
        try {
            JsonObject o = JsonParser.parseString(resp).getAsJsonObject();
            // Only success bodies reach this; a failure's server message arrives as plain text from
            // the relay. The generic text is used when the body has no message or is not a JSON object.
            if (o.has("message")) return o.get("message").getAsString();
        } catch (Exception ignored) {
        }
        return ok ? "처리되었습니다." : "요청을 처리하지 못했습니다.";
    }

    // ============================================================
    // 메인 렌더링
    // ============================================================

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        // Also covers the first frame before a layout exists and any resize that changes width or
        // height; both sets of bounds are reapplied.
        if ((layout == null) || (layout.width() != width) || (layout.height() != height)) {
            recomputeLayout();
            applySkillTreeBounds();
            applyTabBounds();
        }

        // 트리 패닝 — 드래그는 임계값을 넘겨야 패닝이 적용된다(미만이면 mouseReleased에서 클릭=학습).
        if (panning && (tab == Tab.SKILL || tab == Tab.LIFE)) {
            // Movement is measured per frame from the mouse position given to rendering, not from
            // drag events.
            double dx = mouseX - lastDragX;
            double dy = mouseY - lastDragY;
            // Distance is checked from the press point. For example, press at x 100 with frames at
            // 102 and 106: at 102 nothing pans, and at 106 the threshold is passed and the tree
            // moves by 4, the distance since the previous frame, so the first 2 pixels are never
            // applied.
            if (!dragMoved && (Math.abs(mouseX - pressX) > DRAG_THRESHOLD || Math.abs(mouseY - pressY) > DRAG_THRESHOLD)) {
                dragMoved = true;
            }
            if (dragMoved && (dx != 0 || dy != 0)) {
                activeTree().panBy(dx, dy);
            }
            // Updated every frame, even before the threshold is passed, which is why the movement
            // before the threshold is dropped.
            lastDragX = mouseX;
            lastDragY = mouseY;
        }

        // 트리 탭(스킬/생활)과 전직 탭은 배경 딤 색이 다르다.
        boolean treeTab = tab == Tab.SKILL || tab == Tab.LIFE;
        // Tree tabs use a fixed ARGB dim, while the class tab uses the palette scrim.
        int bg = treeTab ? 0xD01A140E : SekaiPalette.SCRIM;
        ctx.fill(0, 0, width, height, bg); // 풀스크린 딤

        // 상단 헤더 배너
        SekaiRpgHeaderBanner.render(ctx, font, layout, new SekaiRpgHeaderBanner.State(
                hasMcLink,
                rpgClass,
                rpgClass != null ? classLabel(rpgClass) : null,
                advancedClass != null ? advancedLabel(advancedClass) : null,
                tertiaryClass != null ? tertiaryLabel(tertiaryClass) : null,
                level,
                skillPoints,
                statPoints,
                expInLevel,
                expForLevel));

        // 3개 탭 컨트롤 버튼 + 활성 탭 밑줄
        classTabBtn.render(ctx, font, mouseX, mouseY);
        skillTabBtn.render(ctx, font, mouseX, mouseY);
        lifeTabBtn.render(ctx, font, mouseX, mouseY);
        // Draws a 2-pixel underline at the bottom of the active tab, colored by the current class
        // theme. For a rect [10,20,60,16] it fills x 10 to 70 and y 34 to 36.
        int[] act = layout.segTabRect(tabIndex());
        ctx.fill(act[0], act[1] + act[3] - 2, act[0] + act[2], act[1] + act[3],
                SekaiWidgetColors.classTheme(rpgClass));
        // '?' 도움말 아이콘(호버 시 조작 안내 툴팁)
        renderHelpIcon(ctx, mouseX, mouseY);

        // Only the active tab's content is drawn.
        switch (tab) {
            case CLASS -> classPanel.render(ctx, font, layout, mouseX, mouseY);
            case SKILL -> renderSkillTab(ctx, mouseX, mouseY);
            case LIFE -> renderLifeTab(ctx, mouseX, mouseY);
        }

        // 하단 상태 라인
        ctx.centeredText(font, Component.literal(statusLine),
                width / 2, layout.statusLine1Y(), SekaiWidgetColors.TEXT_MUTED);

        // 도움말 툴팁은 스킬 피커가 닫혀 있을 때만(열린 오버레이 위에 겹쳐 뜨는 것 방지)
        if (!bindBar.isPickerOpen()) {
            // The tooltip is drawn last so it covers the tab content.
            renderHelpTooltip(ctx, mouseX, mouseY);
        }
    }

    // ============================================================
    // 탭 렌더러
    // ============================================================

    private void renderSkillTab(GuiGraphicsExtractor ctx, int mouseX, int mouseY) {
        // Without a class neither the tree nor the bind bar is drawn, which is why the mouse
        // handlers also check rpgClass before routing to them.
        if (rpgClass == null) {
            ctx.centeredText(font, Component.literal("클래스 선택 후 스킬트리가 열립니다."),
                    width / 2, height / 2, SekaiWidgetColors.TEXT_MUTED);
            return;
        }
        // 방사형 스킬트리 — 휠 확대/축소 + 드래그 이동.
        skillTree.render(ctx, font, mouseX, mouseY);
        // The hover tooltip comes after the tree and the picker after the bar, so each overlay
        // sits above what it covers.
        skillTree.renderHoverTooltip(ctx, font, mouseX, mouseY);
        // 하단 1~4번 스킬 바인딩 바
        bindBar.render(ctx, font, layout, mouseX, mouseY);
        // 스킬 선택 피커 오버레이 (열려 있을 때만)
        bindBar.renderPicker(ctx, font, layout, mouseX, mouseY);
    }

    /** 생활 탭 — 전문직업 상단바 + 선택된 전문직업의 스킬트리. */
    private void renderLifeTab(GuiGraphicsExtractor ctx, int mouseX, int mouseY) {
        // Same emptiness check that mouseScrolled uses for the life tab.
        if (professionLabels.isEmpty()) {
            ctx.centeredText(font, Component.literal("생활 직업을 시작하면 직업 스킬트리가 열립니다."),
                    width / 2, height / 2, SekaiWidgetColors.TEXT_MUTED);
            return;
        }
        // 전문직업 상단바 — 클릭으로 표시할 전문직업 전환
        renderProfessionBar(ctx, mouseX, mouseY);
        // Drawn after the bar, but the tree's bounds start below the bar, so the two do not
        // overlap.
        lifeTree.render(ctx, font, mouseX, mouseY);
        lifeTree.renderHoverTooltip(ctx, font, mouseX, mouseY);
    }

    private void renderProfessionBar(GuiGraphicsExtractor ctx, int mouseX, int mouseY) {
        // The button geometry here must match professionBarClicked: label width plus 14, 18 pixels
        // high, 4 pixels apart. With label widths 40 and 50 starting at x0, the buttons span x0 to
        // x0+54 and x0+58 to x0+122.
        int x = layout.contentX1() + 2;
        int y = layout.contentTop() + 2;
        for (Map.Entry<String, String> e : professionLabels.entrySet()) {
            String prof = e.getKey();
            String label = e.getValue() + " Lv." + professionLevels.getOrDefault(prof, 0);
            int w = font.width(label) + 14;
            boolean active = prof.equals(activeProfession);
            boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + 18;
            // The active button shares the hover fill and also gets a 2-pixel gold strip along its
            // bottom.
            int bg = active ? SekaiWidgetColors.BUTTON_HOVER : (hover ? SekaiWidgetColors.BUTTON_HOVER : SekaiWidgetColors.BUTTON_BG);
            ctx.fill(x, y, x + w, y + 18, bg);
            if (active) ctx.fill(x, y + 16, x + w, y + 18, SekaiWidgetColors.FRAME_GOLD);
            SekaiPanel.drawFrame(ctx, x, y, x + w, y + 18);
            ctx.centeredText(font, Component.literal(label), x + w / 2, y + 5,
                    active ? SekaiWidgetColors.TEXT_PRIMARY : SekaiWidgetColors.TEXT_MUTED);
            x += w + 4;
        }
    }

    /** 전문직업 상단바 좌클릭 라우팅 — 클릭된 직업을 activeProfession으로 전환. */
    private boolean professionBarClicked(double mx, double my) {
        // Recomputes the same button rectangles as renderProfessionBar to hit-test. A click on the
        // already active profession is still consumed, without a rebuild.
        if (tab != Tab.LIFE || professionLabels.isEmpty()) return false;
        int x = layout.contentX1() + 2;
        int y = layout.contentTop() + 2;
        for (Map.Entry<String, String> e : professionLabels.entrySet()) {
            String prof = e.getKey();
            int w = font.width(e.getValue() + " Lv." + professionLevels.getOrDefault(prof, 0)) + 14;
            if (mx >= x && mx < x + w && my >= y && my < y + 18) {
                // Switching rebuilds the life tree from the raw catalog for the new profession.
                if (!prof.equals(activeProfession)) {
                    activeProfession = prof;
                    applyProfessionCatalog();
                }
                return true;
            }
            x += w + 4;
        }
        return false;
    }

    // ============================================================
    // 툴팁 / 도움말 렌더러
    // ============================================================

    /** 현재 탭에 해당하는 스킬트리(생활 탭이면 생활 트리, 그 외엔 직업 트리). */
    private SekaiRadialSkillTree activeTree() {
        // Panning and the deferred release click both get their tree through this, so they follow
        // whichever tab is current at that moment.
        return tab == Tab.LIFE ? lifeTree : skillTree;
    }

    /**
     * Indexes match the order in which applyTabBounds lays out the buttons.
     */
    private int tabIndex() {
        return switch (tab) {
            case CLASS -> 0;
            case SKILL -> 1;
            case LIFE -> 2;
        };
    }

    private void renderHelpIcon(GuiGraphicsExtractor ctx, int mouseX, int mouseY) {
        // The hit test is half-open: x runs from hr[0] inclusive to hr[0]+hr[2] exclusive, and
        // likewise for y.
        int[] hr = layout.helpIconRect();
        boolean hover = mouseX >= hr[0] && mouseX < hr[0] + hr[2]
                && mouseY >= hr[1] && mouseY < hr[1] + hr[3];
        ctx.fill(hr[0], hr[1], hr[0] + hr[2], hr[1] + hr[3],
                hover ? SekaiWidgetColors.BUTTON_HOVER : SekaiWidgetColors.BUTTON_BG);
        SekaiPanel.drawFrame(ctx, hr[0], hr[1], hr[0] + hr[2], hr[1] + hr[3]);
        // 아이콘 중앙 '?' 텍스트
        ctx.centeredText(font, Component.literal("?"),
                hr[0] + hr[2] / 2, hr[1] + 2, SekaiWidgetColors.FRAME_GOLD);
    }

    /**
     * Uses the same hover test as renderHelpIcon, so the tooltip appears exactly when the icon is
     * highlighted.
     */
    private void renderHelpTooltip(GuiGraphicsExtractor ctx, int mouseX, int mouseY) {
        int[] hr = layout.helpIconRect();
        boolean hover = mouseX >= hr[0] && mouseX < hr[0] + hr[2]
                && mouseY >= hr[1] && mouseY < hr[1] + hr[3];
        if (!hover) return;

        List<String> lines = List.of(
                "조작 안내",
                "1 · 2 · 3   탭 전환 (전직 / 스킬 / 생활)",
                "휠   스킬트리 확대 / 축소",
                "드래그   스킬트리 이동",
                "노드 클릭   스킬 학습",
                "슬롯 클릭   스킬 배치 / 우클릭   해제",
                "생활 탭   직업별 효율 스킬",
                "E   장비·장신구      ESC   닫기"
        );

        // 가장 긴 줄 기준으로 너비를 구하고 아이콘 아래, 화면 안쪽에 배치
        int maxW = 0;
        for (String s : lines) maxW = Math.max(maxW, font.width(s));

        // The eight lines give a height of 8*11+12 = 100.
        int pad = 6;
        int lineH = 11;
        int tw = maxW + pad * 2;
        int th = lines.size() * lineH + pad * 2;
        // Placed at the icon's x, pulled left to stay 4 pixels inside the right edge, and never
        // closer than 4 to the left edge. With width 320, tooltip width 162 and icon x 300, tx
        // becomes 154.
        int tx = Math.min(hr[0], width - tw - 4);
        if (tx < 4) tx = 4;
        // Placed 2 pixels below the icon, moved up when it would cross the bottom edge, but never
        // above y 4.
        int ty = Math.min(hr[1] + hr[3] + 2, height - th - 4);
        if (ty < 4) ty = 4;

        SekaiRoundPanel.render(ctx, tx, ty, tx + tw, ty + th,
                SekaiWidgetColors.TOOLTIP_BG, SekaiWidgetColors.FRAME_GOLD);

        for (int i = 0; i < lines.size(); i++) {
            // The first line is the title and uses the primary color.
            int color = (i == 0) ? SekaiWidgetColors.TEXT_PRIMARY : SekaiWidgetColors.TEXT_MUTED;
            ctx.text(font, Component.literal(lines.get(i)),
                    tx + pad, ty + pad + i * lineH, color, false);
        }
    }

    // ============================================================
    // 조작 라우터
    // ============================================================

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        // Routing order: a right-click on the skill tab goes to the bind bar first, and any other
        // non-left button goes to super. Left clicks then go to an open picker, then the tab
        // buttons, then the active tab's content.
        double mx = event.x();
        double my = event.y();
        // Right-clicks only reach the bar on the skill tab with a class set, matching when the bar
        // is drawn.
        if (event.button() == 1 && tab == Tab.SKILL && rpgClass != null
                && bindBar.mouseClickedRight(layout, mx, my)) {
            return true;
        }
        if (event.button() != 0) return super.mouseClicked(event, doubled);

        // 스킬 피커가 열려 있을 때 최우선 좌클릭 처리
        if (tab == Tab.SKILL && bindBar.isPickerOpen()
                && bindBar.mouseClickedLeft(layout, mx, my)) {
            return true;
        }

        // Checked after the picker, so an open picker gets the first chance at a click even over a
        // tab button.
        if (classTabBtn.mouseClicked(mx, my)) return true;
        if (skillTabBtn.mouseClicked(mx, my)) return true;
        if (lifeTabBtn.mouseClicked(mx, my)) return true;

        switch (tab) {
            case CLASS -> {
                // A click the panel does not take falls through to super.
                if (classPanel.mouseClicked(layout, mx, my)) return true;
            }
            case SKILL -> {
                // 바인딩 바 좌클릭 (클래스가 없으면 바가 그려지지 않으므로 받지 않는다)
                if (rpgClass != null && bindBar.mouseClickedLeft(layout, mx, my)) return true;
                // Pressing inside the viewport never learns a skill here. The learn click is
                // deferred to mouseReleased and only happens if the mouse stayed within
                // DRAG_THRESHOLD. With no class the tree is not drawn, so the press is not taken.
                if (rpgClass != null && skillTree.inViewport(mx, my)) {
                    // All six fields are reset so nothing from an earlier press affects this
                    // sequence.
                    panning = true;
                    dragMoved = false;
                    pressX = mx;
                    pressY = my;
                    lastDragX = mx;
                    lastDragY = my;
                    return true;
                }
            }
            case LIFE -> {
                // The profession bar is tested before the tree viewport; unlike the skill tab, no
                // class is needed here.
                if (professionBarClicked(mx, my)) return true;
                if (lifeTree.inViewport(mx, my)) {
                    panning = true;
                    dragMoved = false;
                    pressX = mx;
                    pressY = my;
                    lastDragX = mx;
                    lastDragY = my;
                    return true;
                }
            }
        }
        return super.mouseClicked(event, doubled);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Only a left release ends the sequence; other buttons go to super.
        if (panning && event.button() == 0) {
            panning = false;
            // 임계값을 넘기지 않은 드래그는 클릭으로 간주해 노드 클릭을 트리에 넘긴다.
            if (!dragMoved) {
                // The click is resolved at the release position, in the tree of the current tab.
                activeTree().mouseClicked(event.x(), event.y());
            }
            // Reset so the next press starts clean.
            dragMoved = false;
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // On the skill tab, zooming needs a class and a closed picker; on the life tab it needs at
        // least one profession.
        if (tab == Tab.SKILL && rpgClass != null && !bindBar.isPickerOpen()) {
            // 방사형 스킬트리 휠 확대/축소 (피커 열림 시 비활성)
            skillTree.scroll(mouseX, mouseY, verticalAmount);
            return true;
        }
        if (tab == Tab.LIFE && !professionLabels.isEmpty()) {
            lifeTree.scroll(mouseX, mouseY, verticalAmount);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Escape first closes an open picker, so a second press is needed to close the screen.
        // Keys 1 to 3 then switch tabs from any tab before other key handling.
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            if (bindBar.isPickerOpen()) { bindBar.closePicker(); return true; }
            onClose();
            return true;
        }
        // 단축키: 1=CLASS 2=SKILL 3=LIFE
        if (event.key() == GLFW.GLFW_KEY_1) { switchTab(Tab.CLASS); return true; }
        if (event.key() == GLFW.GLFW_KEY_2) { switchTab(Tab.SKILL); return true; }
        if (event.key() == GLFW.GLFW_KEY_3) { switchTab(Tab.LIFE); return true; }
        return super.keyPressed(event);
    }

    // ============================================================
    // 유틸
    // ============================================================

    private String classLabel(String id) {
        // Falls back to the id when the class is not in the catalog, for example before the
        // catalog loads.
        return classCatalog.getOrDefault(id, id);
    }

    private String advancedLabel(String id) {
        // A linear scan returns the first match's name, or the id itself when none matches.
        for (AdvancedDef a : advancedCatalog) if (a.id().equals(id)) return a.displayName();
        return id;
    }

    private String tertiaryLabel(String id) {
        // Same lookup over the third-class catalog.
        for (TertiaryDef t : tertiaryCatalog) if (t.id().equals(id)) return t.displayName();
        return id;
    }
}
