package com.seltevia.ui.widget;

/**
 * 2D세카이 스킬트리 노드 정의 — 필요 레벨 · 부모 스킬 최소 레벨 같은 계층적 제약을 담습니다.
 *
 * <p>불변 정보만 여기 — currentLevel 은 세션 내 가변.
 */
public final class SekaiSkillNode {

    /** 고유 스킬 id. */
    public final String id;
    /** 화면에 표시되는 이름. */
    public final String displayName;
    /** 가지 라벨. */
    public final String branch;
    /** 계층 위치. */
    public final int tier;
    /** 최대 레벨. */
    public final int maxLevel;
    /** 필요한 RPG 레벨. */
    public final int requiredLevel;
    /** 부모 스킬 id ({@code null} = root). */
    public final String prerequisiteId;
    /** 부모 스킬 최소 레벨. 부모가 없으면 무시. */
    public final int prerequisiteLevel;
    /** 스킬 종류 — active/passive/ultimate. */
    public final String skillType;
    /** 한 줄 설명. */
    public final String description;

    /** 현재 학습 레벨. 기본 0 (미배움). */
    int currentLevel = 0;

    /**
     * Only of() creates nodes. The public fields are final, and only currentLevel
     * (package-private, starting at 0) changes afterward.
     */
    private SekaiSkillNode(String id, String displayName, String branch, int tier,
                           int maxLevel, int requiredLevel,
                           String prerequisiteId, int prerequisiteLevel,
                           String skillType, String description) {
        this.id = id;
        this.displayName = displayName;
        this.branch = branch;
        this.tier = tier;
        this.maxLevel = maxLevel;
        this.requiredLevel = requiredLevel;
        this.prerequisiteId = prerequisiteId;
        this.prerequisiteLevel = prerequisiteLevel;
        this.skillType = skillType;
        this.description = description;
    }

    /** 새 노드 생성 팩토리. */
    public static SekaiSkillNode of(String id, String displayName, String branch, int tier,
                                    int maxLevel, int requiredLevel,
                                    String prerequisiteId, int prerequisiteLevel,
                                    String skillType, String description) {
        // No field is checked here. A null prerequisiteId marks a root, and prerequisiteLevel is
        // then ignored.
        return new SekaiSkillNode(id, displayName, branch, tier, maxLevel, requiredLevel,
                prerequisiteId, prerequisiteLevel, skillType, description);
    }
}
