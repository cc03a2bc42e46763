package com.draratro.sfaceplus;

/** 被写体の種類 */
public class FscSubjectType {
	/** 性別は不明だが大人 */
	public static final int FSC_SUBJECT_UNCLEAR = 0;
	/** 大人男性 */
	public static final int FSC_SUBJECT_MAN = 1;
	/** 大人女性 */
	public static final int FSC_SUBJECT_WOMAN = 2;
	/** 子供 */
	public static final int FSC_SUBJECT_CHILD = 3;

	/** 被写体は無し */
	public static final int FSC_SUBJECT_NONE = 0x00010000;
	/** 被写体は景色のみ */
	public static final int FSC_SUBJECT_SCENERY = 0x00010001;
	/** 単独の被写体 */
	public static final int FSC_SUBJECT_SOLO = 0x00010002;
	/** 親子 */
	public static final int FSC_SUBJECT_PARENT_CHILD = 0x00010003;
	/** 家族等の集団 */
	public static final int FSC_SUBJECT_FAMILY = 0x00010004;
	/** カップル */
	public static final int FSC_SUBJECT_COUPLE = 0x00010005;
	/** 大人友達関係 */
	public static final int FSC_SUBJECT_FRIENDS_ADULT = 0x00030001;
	/** 子供友達関係 */
	public static final int FSC_SUBJECT_FRIENDS_CHILD = 0x00030002;
	/** 大人複数の集団 */
	public static final int FSC_SUBJECT_FRIENDS_GROUP_ADULT = 0x00030003;
	/** 子供複数の集団 */
	public static final int FSC_SUBJECT_FRIENDS_GROUP_CHILD = 0x00030004;
}
