/*
 * ordinal() plus one gives the action number; for example, ACTION_3 has ordinal 2.
 */
package weltatra.superniu.android.sdk.open;

/**
 * 上报行为类型，依次对应行为 1..10
 */
public enum NiuSuperActionType {
    ACTION_1, ACTION_2, ACTION_3, ACTION_4, ACTION_5, ACTION_6, ACTION_7, ACTION_8, ACTION_9, ACTION_10
}
