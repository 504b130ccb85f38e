/*
 * The dialogs shown here act on position alone, ignoring t and type.
 */
package io.dcloud.uniplugin.listener;

/**
 * 列表条目点击/变化回调
 */
public interface AdapterListener {
    void onItemClick(int position, Object t, int type);
}
